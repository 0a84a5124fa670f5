/*
 * Reads the whole region tree on the calling thread and keeps the last complete result for
 * getAllLocationTree. A single lazily created instance holds the application context, and
 * clearInstance drops it so the next getInstance builds a fresh instance that has not read
 * anything yet. Another thread can cut a read short with setReadStop(true), and
 * isReadResourceFailed tells a failed read apart from a stopped one.
 */
package com.google.lzl.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Region tree from assets/locations.txt: a line "level name longitude latitude" per entry (1 province,
 * 2 city, 3 county), each after its parent; the map coordinates px/py are the longitude/latitude.
 */
public class LocationManager {

	private static final String LOCATION_FILE = "locations.txt";
	private static LocationManager mLocationManager;
	private Context mContext;
	private List<LocationInfo> mAllLocationTree;
	/**
	 * initLocationInfo never resets this flag, so after setReadStop(true) every later read returns
	 * null until the flag is set back to false.
	 */
	private volatile boolean mReadStop;
	private volatile boolean mReadResourceFailed;

	public static synchronized LocationManager getInstance(Context context) {
		if (mLocationManager == null) {
			mLocationManager = new LocationManager(context.getApplicationContext());
		}
		return mLocationManager;
	}

	public static synchronized void clearInstance() {
		mLocationManager = null;
	}

	private LocationManager(Context context) {
		mContext = context;
	}

	/** Reads the tree; null when the read was stopped or failed. */
	public synchronized List<LocationInfo> initLocationInfo() {
		List<LocationInfo> provinces = new ArrayList<LocationInfo>();
		// Cleared at the start of each read. A stop leaves it false, while an exception sets it to
		// true.
		mReadResourceFailed = false;
		BufferedReader reader = null;
		try {
			// The asset is decoded as UTF-8.
			reader = new BufferedReader(new InputStreamReader(
					mContext.getAssets().open(LOCATION_FILE), "UTF-8"));
			LocationInfo pro = null;
			LocationInfo city = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (mReadStop) {
					// A stopped read leaves mAllLocationTree at its previous value.
					return null;
				}
				String[] items = line.trim().split(" ");
				// Lines without exactly four space-separated items are skipped, including blank
				// lines and lines with a double space, since split then yields an empty item.
				if (items.length != 4) {
					continue;
				}
				LocationInfo info = new LocationInfo(items[1]);
				// A non-numeric coordinate throws NumberFormatException and fails the whole read.
				float longitude = Float.parseFloat(items[2]);
				float latitude = Float.parseFloat(items[3]);
				info.setmLongitude(longitude);
				info.setmLatidude(latitude);
				info.setPx(longitude);
				info.setPy(latitude);
				if (items[0].equals("1")) {
					pro = info;
					provinces.add(pro);
				} else if (items[0].equals("2")) {
					city = info;
					pro.getChildInfos().add(city);
				} else {
					city.getChildInfos().add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mReadResourceFailed = true;
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The tree is published only after the whole file has been read.
		mAllLocationTree = provinces;
		return provinces;
	}

	public List<LocationInfo> getAllLocationTree() {
		return mAllLocationTree;
	}

	public boolean isReadResourceFailed() {
		return mReadResourceFailed;
	}

	public boolean isReadStop() {
		return mReadStop;
	}

	public void setReadStop(boolean readStop) {
		mReadStop = readStop;
	}
}
