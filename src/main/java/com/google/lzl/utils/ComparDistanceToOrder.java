/*
 * Sorts OrderInfo items by ascending current range, with the difference truncated to int, and
 * breaks ties by descending id.
 */
package com.google.lzl.utils;

import com.google.lzl.data.OrderInfo;

import java.util.Comparator;

public class ComparDistanceToOrder implements Comparator<OrderInfo> {

	@Override
	public int compare(OrderInfo lhs, OrderInfo rhs) {
		return ((int) (lhs.getCurrentRange() - rhs.getCurrentRange()) != 0) ? (int) (lhs
				.getCurrentRange() - rhs.getCurrentRange()) : (rhs.getId() - lhs.getId());
	}

}
