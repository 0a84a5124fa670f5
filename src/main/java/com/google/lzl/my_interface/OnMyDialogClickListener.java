/*
 * Dialog callback that delivers a name, a checked flag and info text.
 */
package com.google.lzl.my_interface;

/**
 * 自定义dailog 接口
 * 
 */
public interface OnMyDialogClickListener {
	public void onDialogDone(String name,boolean isCheck,CharSequence info);
}
