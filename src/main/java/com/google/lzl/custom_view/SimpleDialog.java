/*
 * Builds a dialog from the dialog_simple layout that wraps its content and can be closed by Back
 * or by touching outside it.
 */
package com.google.lzl.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.lzl.R;

public class SimpleDialog {

	/**
	 * 
	 * 创建自定义加载对话框
	 * 
	 * @param context	应用上下文
	 * 
	 * @return Dialog
	 */
	public  Dialog CreateLoadingDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null);

		// The loading_dialog style sets the window appearance, and the caller decides when to show
		// or dismiss the dialog.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}

}
