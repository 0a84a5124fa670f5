// Stand-in for the AMap SDK: a location fix with its address parts.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String province, city, district, road;

	public AMapLocation(double latitude, double longitude, String province, String city, String district, String road) {
		super("lbs");
		setLatitude(latitude);
		setLongitude(longitude);
		this.province = province;
		this.city = city;
		this.district = district;
		this.road = road;
	}

	/**
	 * Always 0 here; the SDK returns a nonzero code when locating fails.
	 */
	public int getErrorCode() {
		return 0;
	}

	public String getCountry() {
		return "中国";
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public String getAddress() {
		return getCountry() + province + city + district + road;
	}
}
