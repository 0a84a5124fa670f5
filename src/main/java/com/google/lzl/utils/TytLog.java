/*
 * Logging wrappers: info and warning reach Logcat only in debug builds, errors always.
 * String.valueOf turns a null message into "null", so Log never gets null.
 */
package com.google.lzl.utils;

import android.util.Log;

import com.google.lzl.BuildConfig;

public class TytLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
