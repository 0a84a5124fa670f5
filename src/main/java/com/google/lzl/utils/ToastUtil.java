/*
 * Shows short or long toasts from any thread by doing the work on the main looper. One static
 * Toast is reused, so a new message replaces the one on screen instead of queueing behind it.
 */
package com.google.lzl.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具，可在任意线程调用，在主线程显示，复用同一个 Toast
 */
public class ToastUtil {

	/**
	 * Created with the application context when one exists, so holding it statically does not keep
	 * an Activity alive.
	 */
	private static Toast mToast;

	public static void showShortToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, int resId) {
		// The resource is resolved to text on the calling thread, before any posting.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	private static void show(Context context, final String text, final int duration) {
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Only ever touched on the main thread, since every path runs there, so no locking
				// is needed.
				if (mToast == null) {
					mToast = Toast.makeText(appContext, text, duration);
				} else {
					mToast.setText(text);
					mToast.setDuration(duration);
				}
				mToast.show();
			}
		};
		// On the main thread it shows at once; from other threads it is posted and shows after the
		// current main-thread work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
