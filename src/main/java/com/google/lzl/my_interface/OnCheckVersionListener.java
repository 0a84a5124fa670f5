/*
 * Callback that reports, as one boolean, whether a version check may proceed.
 */
package com.google.lzl.my_interface;

/**
 * 检查版本回调接口
 * @ClassName: OnCheckVersionListener
 */
public interface OnCheckVersionListener {
	public void onCheckVersionListener(boolean canCheck);
}
