/*
 * Orders OrderInfo objects by getCtime ascending, oldest first, returning -1, 0 or 1.
 */
package com.google.lzl.utils;

import com.google.lzl.data.OrderInfo;

import java.util.Comparator;

/**
 * 根据订单创建时间排序
 * 
 */
public class ComparTimeToOrder implements Comparator<OrderInfo> {

	@Override
	public int compare(OrderInfo lhs, OrderInfo rhs) {
		return (lhs.getCtime() > rhs.getCtime()) ? 1 : (lhs.getCtime() == rhs.getCtime() ? 0 : -1);
	}

}
