/*
 * Callback for a dialog's button clicks, carrying its tag, checkbox state and text.
 */
package com.google.lzl.custom_view;

public interface OnMyDialogClickListener {

	/**
	 * 当点击dialog里的按钮时回调此方法 edittext是dialog上编辑框的值 ischeck是否选中了checkbox
	 */
	public void onDialogDone(String tag, boolean isCheck, CharSequence edittext);
}
