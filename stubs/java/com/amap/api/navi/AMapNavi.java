// Stand-in for the AMap SDK: plans a driving path through the points by great-circle legs at 60 km/h.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	private static AMapNavi instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath naviPath;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The strategy argument is ignored in this stub, while the SDK plans the route by it.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty())
			return false;
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		points.add(from.get(0));
		if (wayPoints != null)
			points.addAll(wayPoints);
		points.add(to.get(0));
		double length = 0;
		for (int i = 1; i < points.size(); i++)
			length += AMapUtils.calculateLineDistance(new LatLng(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude()),
					new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
		naviPath = new AMapNaviPath(points, (int) Math.round(length), (int) Math.round(length / (60000 / 3600.0)));
		handler.post(new Runnable() {
			public void run() {
				for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners))
					l.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	public void destroy() {
		listeners.clear();
		synchronized (AMapNavi.class) {
			if (instance == this)
				instance = null;
		}
	}
}
