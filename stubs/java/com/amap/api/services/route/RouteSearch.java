// Stand-in for the AMap SDK: plans one straight two-step path between the points (drive 60 km/h, walk 5 km/h).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final int mode;

		/**
		 * Via points, avoid polygons and avoid road are dropped, and the stored mode never changes
		 * the route, while AMap plans around all of them.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;
		final int mode;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint a = query.fromAndTo.from, c = query.fromAndTo.to, b = middle(a, c);
		float d = distance(a, c);
		String[] text = instructions(d);
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(d, Math.round(d / (60000 / 3600.0)),
				Arrays.asList(new DriveStep(text[0], Arrays.asList(a, b)), new DriveStep(text[1], Arrays.asList(b, c)))));
		final DriveRouteResult result = new DriveRouteResult(a, c, paths);
		final OnRouteSearchListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				l.onDriveRouteSearched(result, 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		LatLonPoint a = query.fromAndTo.from, c = query.fromAndTo.to, b = middle(a, c);
		float d = distance(a, c);
		String[] text = instructions(d);
		List<WalkPath> paths = new ArrayList<WalkPath>();
		paths.add(new WalkPath(d, Math.round(d / (5000 / 3600.0)),
				Arrays.asList(new WalkStep(text[0], Arrays.asList(a, b)), new WalkStep(text[1], Arrays.asList(b, c)))));
		final WalkRouteResult result = new WalkRouteResult(a, c, paths);
		final OnRouteSearchListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				l.onWalkRouteSearched(result, 0);
			}
		});
	}

	private static float distance(LatLonPoint a, LatLonPoint b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
	}

	private static LatLonPoint middle(LatLonPoint a, LatLonPoint b) {
		return new LatLonPoint((a.getLatitude() + b.getLatitude()) / 2, (a.getLongitude() + b.getLongitude()) / 2);
	}

	/**
	 * Each step covers half the straight-line distance, where AMap returns the service's own
	 * instructions: 1500 m gives 750米 for each step, and 3000 m gives 1.5千米 for each step.
	 */
	private static String[] instructions(float d) {
		String half = d / 2 < 1000 ? Math.round(d / 2) + "米" : String.format(Locale.US, "%.1f千米", d / 2000);
		return new String[] { "从起点出发，行驶" + half, "继续行驶" + half + "，到达终点" };
	}
}
