// Stand-in for the AMap SDK: one drive step, its instruction and its line.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * AMap's step also gives road, distance and duration.
 */
public class DriveStep {
	private String instruction;
	private final List<LatLonPoint> polyline;

	DriveStep(String instruction, List<LatLonPoint> polyline) {
		this.instruction = instruction;
		this.polyline = polyline;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
