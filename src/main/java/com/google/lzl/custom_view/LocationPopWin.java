/*
 * A drop-down popup holding the location search layout, sized to about half the screen width,
 * which one call toggles open or closed.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.lzl.R;

public class LocationPopWin extends PopupWindow{
	private View contentView;
	private int width;

	public LocationPopWin(Activity context) {

		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.location_search_view, null);
		WindowManager wm = context.getWindowManager();
		// Screen width in pixels; e.g. 1080 makes the popup 590 wide.
		width = wm.getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(width / 2+50);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置点击弹窗外部时消失
		this.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(dw);
	}

	// 显示弹窗
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Opens 18 pixels below the anchor, shifted right by half the anchor's layout width; a
			// second call while it is open closes it instead.
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);
		} else
			this.dismiss();
	}
}
