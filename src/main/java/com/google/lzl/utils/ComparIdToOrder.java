/*
 * Sorts OrderInfo items by descending id, because rhs id minus lhs id is returned.
 */
package com.google.lzl.utils;

import com.google.lzl.data.OrderInfo;

import java.util.Comparator;

/**
 * 根据订单id排序
 * 
 */
public class ComparIdToOrder implements Comparator<OrderInfo> {

	@Override
	public int compare(OrderInfo lhs, OrderInfo rhs) {
		return rhs.getId() - lhs.getId();
	}

}
