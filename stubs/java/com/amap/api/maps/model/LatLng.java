// Stand-in for the AMap SDK: a geographic point; latitude is clamped to [-90, 90], longitude wrapped to [-180, 180).
package com.amap.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the SDK's LatLng, this class does not override equals or hashCode, so two points with
 * equal coordinates compare unequal.
 */
public class LatLng implements Parcelable {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		this.longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude + 180) % 360 + 360) % 360 - 180;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
		public LatLng createFromParcel(Parcel in) {
			return new LatLng(in.readDouble(), in.readDouble());
		}

		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
