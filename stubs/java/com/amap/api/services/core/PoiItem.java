// Stand-in for the AMap SDK: one place found by a POI search.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String title;
	private final String snippet;
	private final String tel;
	private final LatLonPoint point;
	private final int distance;

	/**
	 * The real PoiItem constructor takes an id, point, title and snippet, and sets tel and
	 * distance through setters.
	 */
	public PoiItem(String title, String snippet, String tel, LatLonPoint point, int distance) {
		this.title = title;
		this.snippet = snippet;
		this.tel = tel;
		this.point = point;
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTel() {
		return tel;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public int getDistance() {
		return distance;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(tel);
		dest.writeDouble(point.getLatitude());
		dest.writeDouble(point.getLongitude());
		dest.writeInt(distance);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		public PoiItem createFromParcel(Parcel in) {
			return new PoiItem(in.readString(), in.readString(), in.readString(), new LatLonPoint(in.readDouble(), in.readDouble()), in.readInt());
		}

		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
