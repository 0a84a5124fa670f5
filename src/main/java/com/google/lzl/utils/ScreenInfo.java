/*
 * Reads the display width in pixels once from the activity's resources and keeps it.
 */
package com.google.lzl.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

	private final int width;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
	}

	public int getWidth() {
		return width;
	}
}
