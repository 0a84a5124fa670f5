// Stand-in for the AMap SDK: searches the POI table /amap/poi.txt by keyword within a circle, nearest first.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		private final String query;
		private final String ctgr;
		private final String city;
		private int pageSize = 20;
		private int pageNum;
		private boolean limitDiscount, limitGroupbuy;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setLimitDiscount(boolean limitDiscount) {
			this.limitDiscount = limitDiscount;
		}

		public void setLimitGroupbuy(boolean limitGroupbuy) {
			this.limitGroupbuy = limitGroupbuy;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
			this.distanceSort = distanceSort;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(PoiSearch.class.getResourceAsStream("/amap/poi.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\\|", -1);
				// The query's city and its discount and group-buy limits are never read here,
				// while AMap narrows its results by all three.
				if (f.length < 6 || !(matches(f[0], query.query) || matches(f[1], query.query)) || !matches(f[1], query.ctgr))
					continue;
				LatLonPoint point = new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
				int distance = 0;
				if (bound != null) {
					distance = Math.round(AMapUtils.calculateLineDistance(new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
							new LatLng(point.getLatitude(), point.getLongitude())));
					if (distance > bound.radius)
						continue;
				}
				found.add(new PoiItem(f[0], f[2], f[3], point, distance));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (bound != null && bound.distanceSort)
			Collections.sort(found, new Comparator<PoiItem>() {
				public int compare(PoiItem a, PoiItem b) {
					return a.getDistance() - b.getDistance();
				}
			});
		int from = Math.min(found.size(), query.pageNum * query.pageSize);
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
		final OnPoiSearchListener l = listener;
		// The SDK answers after its network round trip: the request goes out once the main looper reaches it, and the answer comes
		// back behind the work the app had queued by then.
		handler.post(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if (l != null)
							l.onPoiSearched(result, 0);
					}
				});
			}
		});
	}

	private static boolean matches(String text, String keyword) {
		return keyword == null || text.contains(keyword);
	}
}
