/*
 * Single-method callback that RenewOrderManager invokes on each registered listener.
 */
package com.google.lzl.data;

public interface RenewChangeObserver {
	public void onRenewChange();
}
