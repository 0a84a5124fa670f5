/*
 * Wraps an AMap location client that reports a position every 2 seconds until stopped. getLocation
 * creates and starts the client and turns each callback into success or failure on the given
 * listener. onDestroyLocation stops and frees the client and sets a flag that silences any
 * callback still arriving, so call it when the owner goes away.
 */
package com.google.lzl.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德连续定位的简单封装
 */
public class SimpleLocationUtil {

	private final Context context;
	private AMapLocationClient mLocationClient;
	/**
	 * Once set it is never cleared, so this instance reports nothing after onDestroyLocation.
	 */
	private boolean isDestoried = false;

	public interface OnLocationListener {
		void onLocationSucceed(AMapLocation aMapLocation);

		void onLocationFail(String error);
	}

	public SimpleLocationUtil(Context context) {
		this.context = context;
	}

	public void getLocation(final OnLocationListener listener) {
		// Each call makes a new client and overwrites the field, so onDestroyLocation stops only
		// the latest one.
		mLocationClient = new AMapLocationClient(context);
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (isDestoried || listener == null) {
					return;
				}
				// Error code 0 means a valid fix; any other code, or a null result, goes to
				// onLocationFail, with the code added when there is one.
				if (amapLocation != null && amapLocation.getErrorCode() == 0) {
					listener.onLocationSucceed(amapLocation);
				} else {
					listener.onLocationFail(amapLocation == null ? "定位失败" : "定位失败，错误码：" + amapLocation.getErrorCode());
				}
			}
		});
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		// In milliseconds; with setOnceLocation(false) the listener fires repeatedly at this pace.
		option.setInterval(2000);
		mLocationClient.setLocationOption(option);
		mLocationClient.startLocation();
	}

	public void onDestroyLocation() {
		isDestoried = true;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}
}
