/*
 * Serializable holder for one search-distance option. It stores the distance as a String, the text
 * shown for that range, and an int flag marking whether the option is the default.
 */
package com.google.lzl.data;

import java.io.Serializable;

public class SearchDistanceParam implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 665250229928209946L;

	// 搜索距离
	private String distance;
	// 搜索范围名称
	private String distanceDisplayText;
	// 是否为默认距离
	private int isDefault;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistanceDisplayText() {
		return distanceDisplayText;
	}

	public void setDistanceDisplayText(String DistanceDisplayText) {
		this.distanceDisplayText = DistanceDisplayText;
	}

	/**
	 * The flag is a plain int, and this class does not check its value.
	 */
	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int IsDefault) {
		this.isDefault = IsDefault;
	}

}
