// Stand-in for the AMap SDK: demo overlay, a driving path on the map.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends RouteOverlay {
	public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		super(amap, start, end, line(path));
	}

	private static List<LatLonPoint> line(DrivePath path) {
		List<LatLonPoint> line = new ArrayList<LatLonPoint>();
		for (DriveStep step : path.getSteps())
			line.addAll(step.getPolyline());
		return line;
	}
}
