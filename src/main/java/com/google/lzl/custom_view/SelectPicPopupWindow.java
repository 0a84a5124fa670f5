/*
 * Inflates select_pic_popup_window into a full-width, content-high popup. The take-photo and
 * pick-photo buttons both go to the caller's listener, which has to tell them apart by view id.
 * The cancel button only dismisses the popup.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.lzl.R;

/**
 * 选择图片来源的底部弹窗：拍照、相册、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup_window, null);
		view.findViewById(R.id.takePhotoBtn).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.pickPhotoBtn).setOnClickListener(itemsOnClick);
		// Cancel is handled here, so the caller's listener never receives it.
		view.findViewById(R.id.cancelPicBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Outside touch, together with the background drawable set below, lets a tap outside close
		// the popup, and being focusable lets the back key close it too.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
