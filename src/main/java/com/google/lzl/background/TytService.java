/*
 * A started service that only logs its start and destruction and offers no binding.
 */
package com.google.lzl.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.lzl.utils.TytLog;

/**
 * 后台服务，登录后运行，退出登录时由界面停止
 */
public class TytService extends Service {

	private static final String TAG = "TytService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TytLog.i(TAG, "onStartCommand");
		// START_NOT_STICKY means the system does not recreate the service after killing its
		// process.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		TytLog.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
