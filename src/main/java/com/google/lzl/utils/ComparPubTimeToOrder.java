/*
 * Sorts OrderInfo items by ascending mtime and returns 1, 0 or -1 from direct comparisons instead
 * of a subtraction.
 */
package com.google.lzl.utils;

import com.google.lzl.data.OrderInfo;

import java.util.Comparator;

/**
 * 根据订单发布时间排序
 * 
 */
public class ComparPubTimeToOrder implements Comparator<OrderInfo> {

	@Override
	public int compare(OrderInfo lhs, OrderInfo rhs) {
		return (lhs.getMtime() > rhs.getMtime()) ? 1 : (lhs.getMtime() == rhs.getMtime() ? 0 : -1);
	}

}
