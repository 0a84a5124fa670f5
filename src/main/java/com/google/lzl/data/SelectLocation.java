/*
 * Holds one picked place as province, city and county LocationInfo entries, plus a range string
 * and x/y coordinates, and is Serializable so the whole object can go through Java serialization.
 * setLocation copies every field from another instance, and the rest are plain accessors.
 */
package com.google.lzl.data;

import android.content.Context;

import java.io.Serializable;

/**
 * A chosen place: province, city and county of the region tree, its coordinates and search range.
 */
public class SelectLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private LocationInfo pro;
	private LocationInfo city;
	private LocationInfo county;
	/**
	 * Starts as the empty string rather than null, so a fresh or cleared place reports an empty
	 * range.
	 */
	private String range = "";
	private float x;
	private float y;

	/**
	 * The context argument is neither stored nor read, and setLocation passes null here.
	 */
	public SelectLocation(Context context) {
	}

	/** Copies another place; null clears this one. */
	public void setLocation(SelectLocation location) {
		// A null source is replaced by a fresh instance, so every field resets to null, "" or 0
		// and nothing throws.
		if (location == null) {
			location = new SelectLocation(null);
		}
		// The LocationInfo references are shared, not copied, so later changes to those objects
		// show through both places.
		pro = location.pro;
		city = location.city;
		county = location.county;
		range = location.range;
		x = location.x;
		y = location.y;
	}

	public LocationInfo getPro() {
		return pro;
	}

	public void setPro(LocationInfo pro) {
		this.pro = pro;
	}

	public LocationInfo getCity() {
		return city;
	}

	public void setCity(LocationInfo city) {
		this.city = city;
	}

	public LocationInfo getCounty() {
		return county;
	}

	public void setCounty(LocationInfo county) {
		this.county = county;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
