// Stand-in for the AMap SDK: a marker image, kept as its source (resource id, view or bitmap).
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final Object source;

	BitmapDescriptor(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
