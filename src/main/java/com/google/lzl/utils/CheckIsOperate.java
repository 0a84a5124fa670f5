/*
 * Throttles user actions with SystemClock.elapsedRealtime, which ignores wall-clock changes.
 * isTimeOut gates on one window shared by all callers, checkViewIsClick rejects a second tap on
 * the same view within 1000 ms, and checkPullRefreshTime delegates to one shared CheckIsTimeOut
 * keyed by request type. All state is static, so every screen shares it.
 */
package com.google.lzl.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击与过于频繁的刷新请求
 */
public class CheckIsOperate {

	/**
	 * In milliseconds; used by isTimeOut() and by the per-view tap check.
	 */
	private static final int DEFAULT_INTERVAL = 1000;
	private static long lastTime;
	private static View lastView;
	private static long lastViewTime;
	private static final CheckIsTimeOut PULL_CHECKER = new CheckIsTimeOut();

	public static synchronized boolean isTimeOut(int interval) {
		long now = SystemClock.elapsedRealtime();
		// lastTime starts at 0, so the first call passes, and a true result restarts the window.
		// E.g. with interval 1000, calls at 5000 and 5600 ms give true then false, and a call at
		// 6100 gives true again.
		if (now - lastTime >= interval) {
			lastTime = now;
			return true;
		}
		return false;
	}

	public static boolean isTimeOut() {
		return isTimeOut(DEFAULT_INTERVAL);
	}

	public static synchronized boolean checkViewIsClick(View view, Activity activity) {
		if (activity == null || activity.isFinishing() || view == null || !view.isEnabled()) {
			return false;
		}
		long now = SystemClock.elapsedRealtime();
		// Only the last tapped view is remembered, so tapping another view passes at once and that
		// view becomes the one guarded.
		if (view == lastView && now - lastViewTime < DEFAULT_INTERVAL) {
			return false;
		}
		lastView = view;
		lastViewTime = now;
		return true;
	}

	public static boolean checkPullRefreshTime(int type, int interval) {
		return PULL_CHECKER.checkPullRefreshTime(type, interval);
	}

	/**
	 * 同一类型请求在 interval 秒内重复时拒绝
	 */
	public static class CheckIsTimeOut {
		private int lastType = -1;
		private long lastRequestTime;

		public synchronized boolean checkPullRefreshTime(int type, int interval) {
			long now = SystemClock.elapsedRealtime();
			// Here interval is in seconds, unlike isTimeOut. A different type always passes and
			// replaces the stored one, so types that alternate are never throttled.
			if (type == lastType && now - lastRequestTime < interval * 1000L) {
				return false;
			}
			lastType = type;
			lastRequestTime = now;
			return true;
		}
	}
}
