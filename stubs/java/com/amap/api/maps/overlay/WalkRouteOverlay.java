// Stand-in for the AMap SDK: demo overlay, a walking path on the map.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends RouteOverlay {
	public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
		super(amap, start, end, line(path));
	}

	private static List<LatLonPoint> line(WalkPath path) {
		List<LatLonPoint> line = new ArrayList<LatLonPoint>();
		for (WalkStep step : path.getSteps())
			line.addAll(step.getPolyline());
		return line;
	}
}
