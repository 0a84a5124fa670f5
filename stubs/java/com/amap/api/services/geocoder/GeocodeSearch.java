// Stand-in for the AMap SDK: looks addresses up in /amap/geocode.txt (city, province, lat, lng; a province's capital first).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the query's locationName is read, and the search runs on the calling thread; AMap's SDK
	 * sends the query to its geocoding service and also limits matches to the query's city.
	 */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String name = query.locationName == null ? "" : query.locationName;
		List<GeocodeAddress> cities = new ArrayList<GeocodeAddress>(), provinces = new ArrayList<GeocodeAddress>();
		List<String> seen = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(GeocodeSearch.class.getResourceAsStream("/amap/geocode.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(",");
				if (f.length < 4 || name.isEmpty())
					continue;
				GeocodeAddress address = new GeocodeAddress(new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])));
				if (name.contains(f[0]) || f[0].contains(name))
					cities.add(address);
				else if (name.contains(f[1]) && !seen.contains(f[1]))
					provinces.add(address);
				seen.add(f[1]);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (cities.isEmpty())
			cities = provinces;
		final GeocodeResult result = new GeocodeResult(cities);
		final OnGeocodeSearchListener l = listener;
		handler.post(new Runnable() {
			public void run() {
				l.onGeocodeSearched(result, 0);
			}
		});
	}
}
