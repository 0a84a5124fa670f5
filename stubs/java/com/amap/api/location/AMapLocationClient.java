// Stand-in for the AMap SDK: reports the position set by system property "amap.position" ("lat,lng,province,city,district,road").
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			// Falls back to a fixed default position when the property is unset, whereas the real
			// client gets fixes from the device's GPS, Wi-Fi and cell positioning.
			String[] f = System.getProperty("amap.position", "38.8739,115.4646,河北省,保定市,竞秀区,朝阳北大街").split(",");
			if (option.onceLocation)
				started = false;
			else
				handler.postDelayed(this, option.interval);
			if (listener != null)
				listener.onLocationChanged(new AMapLocation(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], f[3], f[4], f[5]));
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (started)
			return;
		started = true;
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
