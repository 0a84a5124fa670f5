/*
 * Turns the "data" array of a server reply into OrderInfo lists and keeps one process-wide cache
 * of goods, in effect keyed by id. Items entering the cache pass through addOrderInfo, which drops
 * blocked ids and replaces an earlier item with the same id. reloadData trims items published
 * before today, and searchInRange filters the cache by status and by distance or name around the
 * chosen counties. The cache methods synchronize on the single instance, while the parsing helpers
 * hold no state.
 */
package com.google.lzl.data;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the goods lists of server replies, and keeps the in-memory goods cache of the older screens.
 */
public class OrderManager {

	private static OrderManager mOrderManager;
	private final List<OrderInfo> mOrders = new ArrayList<OrderInfo>();
	/**
	 * Nothing here removes a blocked id, so it stays blocked for the life of the instance.
	 */
	private final Set<Integer> mBlackIds = new HashSet<Integer>();

	/**
	 * The context argument is not used.
	 */
	public static synchronized OrderManager getInstance(Context context) {
		if (mOrderManager == null) {
			mOrderManager = new OrderManager();
		}
		return mOrderManager;
	}

	private OrderManager() {
	}

	/** The goods of the reply's "data" array; empty when there is none. */
	public ArrayList<OrderInfo> getJSONObject2OrderList(JSONObject reply) {
		ArrayList<OrderInfo> orders = new ArrayList<OrderInfo>();
		JSONArray data = reply.optJSONArray("data");
		// A missing or non-array "data" gives an empty list, and entries that are not objects are
		// skipped.
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject order = data.optJSONObject(i);
			if (order != null) {
				orders.add(new OrderInfo(order));
			}
		}
		return orders;
	}

	/** As getJSONObject2OrderList, with each item's distance (m) from the start county. */
	public List<OrderInfo> getJSONObject2SearchOrderList(JSONObject reply, SelectLocation start) {
		ArrayList<OrderInfo> orders = getJSONObject2OrderList(reply);
		LocationInfo county = start == null ? null : start.getCounty();
		// With no start or no county nothing is measured, and every currentRange keeps its parsed
		// value of 0.
		for (int i = 0; county != null && i < orders.size(); i++) {
			OrderInfo order = orders.get(i);
			float distance = distance(county, order.getStartLatitude(), order.getStartLongitude());
			// A distance of -1 marks missing coordinates and leaves currentRange unchanged.
			if (distance >= 0) {
				order.setCurrentRange(distance);
			}
		}
		return orders;
	}

	/** Removes from current the items that incoming brings again. */
	public void testSameCarInfo(List<OrderInfo> current, List<OrderInfo> incoming) {
		// Collecting the ids first keeps the pass over current linear. For example, current ids
		// 1,2,3 and incoming ids 2,4 leave 1,3. current must support removal through its iterator.
		Set<Integer> ids = new HashSet<Integer>();
		for (OrderInfo order : incoming) {
			ids.add(order.getId());
		}
		Iterator<OrderInfo> it = current.iterator();
		while (it.hasNext()) {
			if (ids.contains(it.next().getId())) {
				it.remove();
			}
		}
	}

	public long getTodayMorning() {
		Calendar cal = Calendar.getInstance();
		// Gives today's local midnight in the default time zone, in epoch milliseconds.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public ArrayList<CarInfo> parse(JSONArray carListJa, ArrayList<CarInfo> cars) {
		if (cars == null) {
			cars = new ArrayList<CarInfo>();
		}
		cars.clear();
		cars.addAll(CarManager.getInstance().parse(carListJa));
		return cars;
	}

	/** Stores the goods of a reply text and returns the largest id held. */
	public synchronized int addOrdersInfo(String json) {
		try {
			for (OrderInfo order : getJSONObject2OrderList(new JSONObject(json))) {
				addOrderInfo(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Malformed text adds nothing, but the maximum is still taken over what the cache already
		// holds, and it is 0 when the cache is empty.
		int maxId = 0;
		for (OrderInfo order : mOrders) {
			maxId = Math.max(maxId, order.getId());
		}
		return maxId;
	}

	public String getKeepOrdersInfo(String json) {
		return json;
	}

	public synchronized void addOrderInfo(OrderInfo order) {
		if (mBlackIds.contains(order.getId())) {
			return;
		}
		// Removing first makes the newest copy win and moves it to the end of the list.
		removeOrder(order.getId());
		mOrders.add(order);
	}

	public synchronized void updateOrderStatus(int id, int status) {
		for (OrderInfo order : mOrders) {
			if (order.getId() == id) {
				order.setStatus(status);
			}
		}
	}

	public synchronized void setRead(OrderInfo info) {
		for (OrderInfo order : mOrders) {
			if (order.getId() == info.getId()) {
				order.setIsRead(true);
			}
		}
	}

	public synchronized void blackOrder(OrderInfo info) {
		mBlackIds.add(info.getId());
		// Later addOrderInfo calls for this id are ignored.
		removeOrder(info.getId());
	}

	/** Drops the goods published before today. */
	public synchronized void reloadData() {
		long todayMorning = getTodayMorning();
		Iterator<OrderInfo> it = mOrders.iterator();
		while (it.hasNext()) {
			// An item without a pubDate has 0 here and is always dropped.
			if (it.next().getPubDate() < todayMorning) {
				it.remove();
			}
		}
	}

	/** Open goods whose start and destination lie within the ranges (km) of the chosen places. */
	public synchronized List<OrderInfo> searchInRange(SelectLocation start, SelectLocation end) {
		List<OrderInfo> result = new ArrayList<OrderInfo>();
		for (OrderInfo order : mOrders) {
			if (order.getStatus() == 1
					&& inRange(start, order.getStartPoint(), order.getStartLatitude(), order.getStartLongitude())
					&& inRange(end, order.getDestPoint(), order.getDestLatitude(), order.getDestLongitude())) {
				result.add(order);
			}
		}
		return result;
	}

	/** No range: the point's name must contain the county's (a leading 全 dropped). */
	private boolean inRange(SelectLocation place, String point, String latitude, String longitude) {
		// A null place, or one without a county, matches everything on that side.
		if (place == null || place.getCounty() == null) {
			return true;
		}
		LocationInfo county = place.getCounty();
		float range;
		try {
			// A null or non-numeric range becomes 0, which selects the name match below.
			range = Float.parseFloat(place.getRange());
		} catch (RuntimeException e) {
			range = 0;
		}
		float distance = distance(county, latitude, longitude);
		if (range <= 0 || distance < 0) {
			// For example, a county named "全X" is looked for as "X" inside the point name.
			String name = county.getName().startsWith("全") ? county.getName().substring(1) : county.getName();
			return point != null && point.contains(name);
		}
		// The range is in kilometres and the distance in metres, so a range of "30" accepts up to
		// 30000 m.
		return distance <= range * 1000;
	}

	/** Metres from the county to the point, -1 when the point has no coordinates. */
	private float distance(LocationInfo county, String latitude, String longitude) {
		float[] distance = new float[1];
		try {
			// A null or unparsable coordinate throws and becomes -1; otherwise distanceBetween
			// writes the metres into distance[0].
			Location.distanceBetween(county.getmLatidude(), county.getmLongitude(),
					Double.parseDouble(latitude), Double.parseDouble(longitude), distance);
		} catch (RuntimeException e) {
			return -1;
		}
		return distance[0];
	}

	public void notifyObservers() {
		// No screen registers an OrderChangeObserver here, so there is nobody to tell.
	}

	private void removeOrder(int id) {
		Iterator<OrderInfo> it = mOrders.iterator();
		while (it.hasNext()) {
			if (it.next().getId() == id) {
				it.remove();
			}
		}
	}
}
