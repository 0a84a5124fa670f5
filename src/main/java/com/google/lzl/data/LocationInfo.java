/*
 * A node of the region tree that LocationManager builds, holding a name, a latitude and longitude,
 * map coordinates px/py, and a mutable list of child nodes.
 */
package com.google.lzl.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A province, city or county of the region tree; children are not serialized with it.
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private float px;
	private float py;
	private float mLatidude;
	private float mLongitude;
	/**
	 * This list is transient and filled only by field initialisation, so an instance restored by
	 * Java deserialisation has null here, not an empty list.
	 */
	private transient List<LocationInfo> childInfos = new ArrayList<LocationInfo>();

	public LocationInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<LocationInfo> getChildInfos() {
		// The live list is returned, and LocationManager adds children to it directly.
		return childInfos;
	}

	public float getPx() {
		return px;
	}

	public void setPx(float px) {
		this.px = px;
	}

	public float getPy() {
		return py;
	}

	public void setPy(float py) {
		this.py = py;
	}

	public float getmLatidude() {
		return mLatidude;
	}

	public void setmLatidude(float mLatidude) {
		this.mLatidude = mLatidude;
	}

	public float getmLongitude() {
		return mLongitude;
	}

	public void setmLongitude(float mLongitude) {
		this.mLongitude = mLongitude;
	}

	public String getmCoord() {
		// For example, px 116.5 and py 39.9 give "116.5,39.9"; getmLonlat puts the longitude first
		// instead.
		return px + "," + py;
	}

	public String getmLonlat() {
		return mLongitude + "," + mLatidude;
	}
}
