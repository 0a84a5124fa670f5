// Stand-in for the AMap SDK: demo overlay, one marker per POI.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	protected AMap mAMap;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap amap, List<PoiItem> pois) {
		mAMap = amap;
		this.pois = pois;
	}

	public void addToMap() {
		for (int i = 0; i < pois.size(); i++) {
			PoiItem poi = pois.get(i);
			LatLng position = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
			// Unlike the SDK demo overlay, this sets no title or snippet, so each marker carries
			// only a position and an icon.
			markers.add(mAMap.addMarker(new MarkerOptions().position(position).icon(getBitmapDescriptor(i))));
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers)
			marker.remove();
		markers.clear();
	}

	public void zoomToSpan() {
		if (pois.isEmpty())
			return;
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (PoiItem poi : pois)
			builder.include(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
		mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
	}

	public int getPoiIndex(Marker marker) {
		return markers.indexOf(marker);
	}

	/**
	 * Returns null here, whereas the demo overlay supplies a default marker image.
	 */
	protected BitmapDescriptor getBitmapDescriptor(int index) {
		return null;
	}
}
