// Stand-in for the AMap SDK: start and end markers of a navigation path.
package com.amap.api.navi.view;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class RouteOverLay {
	private final AMap aMap;
	private AMapNaviPath path;
	private Bitmap startBitmap, endBitmap;

	public RouteOverLay(AMap aMap, AMapNaviPath path) {
		this.aMap = aMap;
		this.path = path;
	}

	public void setStartPointBitmap(Bitmap bitmap) {
		startBitmap = bitmap;
	}

	public void setEndPointBitmap(Bitmap bitmap) {
		endBitmap = bitmap;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	/**
	 * Adds only markers at the path's first and last points, whereas the SDK overlay also draws
	 * the route line.
	 */
	public void addToMap() {
		List<NaviLatLng> points = path.getCoordList();
		aMap.addMarker(new MarkerOptions().position(latLng(points.get(0))).icon(BitmapDescriptorFactory.fromBitmap(startBitmap)));
		aMap.addMarker(new MarkerOptions().position(latLng(points.get(points.size() - 1))).icon(BitmapDescriptorFactory.fromBitmap(endBitmap)));
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (NaviLatLng p : path.getCoordList())
			builder.include(latLng(p));
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	private static LatLng latLng(NaviLatLng p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
