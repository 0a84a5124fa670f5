/*
 * Callbacks for a pull-down refresh and for loading more items.
 */
package com.google.lzl.my_interface;

public interface OnRefreshListener {
	public void onDownRefresh();
	public void onLoadingMore();
}
