/*
 * Shows a short toast from a string resource by forwarding to ToastUtil.
 */
package com.google.lzl.common;

import android.content.Context;

import com.google.lzl.utils.ToastUtil;

public class T {

	public static void showShort(Context context, int resId) {
		ToastUtil.showShortToast(context, resId);
	}
}
