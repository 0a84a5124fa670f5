// Stand-in for the AMap SDK: a source of own-position fixes for the map.
package com.amap.api.maps;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	/**
	 * Empty here; the SDK's declares onLocationChanged(Location).
	 */
	interface OnLocationChangedListener {
	}
}
