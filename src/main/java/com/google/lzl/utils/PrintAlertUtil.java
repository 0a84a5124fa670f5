/*
 * Static helpers that show a ProgressDialog or a short Toast on an Activity and dismiss the dialog
 * later. Both showDialog variants return null when the activity is null, and dismissDialog ignores
 * null, so callers can pass the returned value back without checking it.
 */
package com.google.lzl.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * 对话框与 Toast 工具类
 * 
 */

public class PrintAlertUtil {
	/**
	 * 显示进度对话框
	 */
	public static ProgressDialog showDialog(Activity context, String strContent) {
		ProgressDialog infoDialog = null;
		if (context != null) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setMessage(strContent);
			infoDialog.show();
		}
		return infoDialog;
	}
	
	/**
	 * 显示带进度条的对话框
	 */
	public static ProgressDialog showDialog(Activity context, String strContent, int max) {
		ProgressDialog infoDialog = null;
		if (context != null) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setMessage(strContent);
			// The horizontal style with a max lets the caller move the bar from 0 up to max
			// through setProgress.
			infoDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			infoDialog.setMax(max);
			infoDialog.setProgress(0);
			infoDialog.show();
		}
		return infoDialog;
	}

	/**
	 * 关闭对话框
	 */
	public static void dismissDialog(ProgressDialog infoDialog) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
	}

	/**
	 * 显示 Toast
	 */
	public static void showToast(final Activity ac, final String content) {
		Toast.makeText(ac, content, Toast.LENGTH_SHORT).show();
	}
}
