// Stand-in for the AMap SDK: map control switches, kept as state.
package com.amap.api.maps;

public class UiSettings {
	boolean compassEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
