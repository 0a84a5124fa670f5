// Stand-in for the AMap SDK: a planned driving path: its points, length in metres, time in seconds and toll in yuan.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
	private final List<NaviLatLng> points;
	private final int allLength;
	private final int allTime;

	public AMapNaviPath(List<NaviLatLng> points, int allLength, int allTime) {
		this.points = points;
		this.allLength = allLength;
		this.allTime = allTime;
	}

	public List<NaviLatLng> getCoordList() {
		return points;
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return allTime;
	}

	/**
	 * Always 0 here; the SDK gives the route's toll.
	 */
	public int getTollCost() {
		return 0;
	}
}
