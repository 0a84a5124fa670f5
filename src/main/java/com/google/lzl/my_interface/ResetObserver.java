/*
 * Observer interface with a single callback method that takes no arguments.
 */
package com.google.lzl.my_interface;

/**
 * Fragment 窗口重新从后台跳到前台的监听器
 *
 */
public interface ResetObserver {
	public void onReset();
}
