/*
 * Small static helpers for views and navigation: opening the system wireless settings, finding the
 * deepest view under a screen point, and setting a view background.
 */
package com.google.lzl.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

public class CommonOperate {

	/** 打开系统网络设置 */
	public static void gotoNetSet(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/** 返回屏幕坐标处最内层的可见子 View，不在 root 内时返回 null */
	public static View getViewAtViewGroup(View root, int rawX, int rawY) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		int[] location = new int[2];
		// Screen coordinates are used so rawX and rawY from a MotionEvent compare directly,
		// whatever the offsets of the parents.
		root.getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + root.getWidth(), location[1] + root.getHeight());
		if (!rect.contains(rawX, rawY)) {
			return null;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are tried from last to first, matching drawing order, so the topmost of
			// several overlapping children wins.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = getViewAtViewGroup(group.getChildAt(i), rawX, rawY);
				if (child != null) {
					return child;
				}
			}
		}
		// No child holds the point, or root is not a group, so root itself is the deepest hit.
		return root;
	}

	public static void setBackgroundDrawable(View view, Drawable drawable) {
		// View.setBackground needs API 16 or later.
		view.setBackground(drawable);
	}
}
