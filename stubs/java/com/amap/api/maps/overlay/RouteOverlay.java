// Stand-in for the AMap SDK: demo overlay, start and end markers of a route, with its line points for zooming.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
	protected AMap mAMap;
	private final LatLonPoint start, end;
	private final List<LatLonPoint> line;
	private final List<Marker> markers = new ArrayList<Marker>();

	RouteOverlay(AMap amap, LatLonPoint start, LatLonPoint end, List<LatLonPoint> line) {
		mAMap = amap;
		this.start = start;
		this.end = end;
		this.line = line;
	}

	/**
	 * Adds only the start and end markers, whereas the SDK demo overlays also draw the route's
	 * polyline; this stub uses the line points only in zoomToSpan.
	 */
	public void addToMap() {
		markers.add(mAMap.addMarker(new MarkerOptions().position(latLng(start)).icon(getStartBitmapDescriptor())));
		markers.add(mAMap.addMarker(new MarkerOptions().position(latLng(end)).icon(getEndBitmapDescriptor())));
	}

	public void removeFromMap() {
		for (Marker marker : markers)
			marker.remove();
		markers.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder().include(latLng(start)).include(latLng(end));
		for (LatLonPoint p : line)
			builder.include(latLng(p));
		mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	/**
	 * Returns null here, whereas the demo overlay returns its default start icon.
	 */
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return null;
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return null;
	}

	private static LatLng latLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
