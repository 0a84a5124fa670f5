/*
 * Keeps one shared instance that fetches cargo status changes and broadcasts them. loadVaryData
 * starts at most one request at a time, guarded by isLoading. A successful reply is parsed on a
 * new thread into CargoStatus records, the highest id is stored in maxId, and each registered
 * TransportVaryListener receives the list. After a reply is handled, except one with no data
 * array, the over listeners are told the load ended, and isLoading is reset so a later call can
 * start a new request.
 */
package com.google.lzl.net;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.QueryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 货源状态信息管理器，功能有 1，返回货源状态的信息的总表
 * 
 */
public class TransportVaryGetter {
	/**
	 * Created on the first getInstance call, and that call also fetches HttpManager with the
	 * TYTApplication.mContext in effect at that moment.
	 */
	private static TransportVaryGetter instance = null;
	/**
	 * volatile because the reply thread clears it while other threads check it.
	 */
	private volatile boolean isLoading = false;
	/**
	 * Highest CargoStatus id from the last non-empty reply. For example, ids 4, 9 and 6 set it to
	 * 9; empty or failed replies leave it unchanged.
	 */
	private int maxId = 0;
	private List<TransportVaryListener> listenerList = new ArrayList<TransportVaryListener>(
			0);
	private List<TransportVaryOverListener> overListeners = new ArrayList<TransportVaryOverListener>();
	private HttpManager httpManager;

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public int getMaxId() {
		return maxId;
	}

	public void setMaxId(int maxId) {
		this.maxId = maxId;
	}

	public List<TransportVaryOverListener> getOverListener() {
		return overListeners;
	}

	/**
	 * Appends rather than replaces, so several over listeners can be registered, and the same one
	 * more than once.
	 */
	public void setOverListener(TransportVaryOverListener overListener) {
		this.overListeners.add(overListener);
	}

	public void removeOverListeners(TransportVaryOverListener overListener) {
		this.overListeners.remove(overListener);
	}

	public synchronized void addListener(TransportVaryListener listener) {

		listenerList.add(listener);
	}

	public synchronized void removeListener(TransportVaryListener listener) {
		listenerList.remove(listener);
	}

	private TransportVaryGetter() {
		httpManager = HttpManager.getInstance(null, TYTApplication.mContext);
	}

	/**
	 * Creates the instance on the first call and returns that same one afterward.
	 */
	public static TransportVaryGetter getInstance() {
		if (instance == null) {
			instance = new TransportVaryGetter();
		}
		return instance;
	}

	public void loadVaryData(QueryInfo mQueryCarInfo) {
		
		// Checking and setting the flag under one lock means two calls at the same time cannot
		// both start a request; the second just returns.
		synchronized (this) {
			if (isLoading) {
				return;
			}
			isLoading = true;
		}
		
		
		try {
			//查询数据
			httpManager.transportVary(mQueryCarInfo, new Listener<JSONObject>() {
				@Override
				public void onResponse(final JSONObject json) {
					// Parsing and listener calls run on a new thread, so both kinds of listener
					// are called off the thread that delivered the Volley reply.
					new Thread() {
						@Override
						public void run() {
							try {
								int code = json.optInt("code");
								if (code == 200) {
									JSONArray jsonArray = json
											.optJSONArray("data");
									// A 200 reply with no data array returns here, so the over
									// listeners are not notified for it.
									if (jsonArray == null) {
										isLoading = false;
										return;
									}
									Gson gson = new Gson();
									List<CargoStatus> list = gson.fromJson(
											jsonArray.toString(),
											new TypeToken<List<CargoStatus>>() {
											}.getType());
									// An empty list leaves maxId as it is and skips the status
									// listeners, but the over listeners still fire.
									if (list != null && list.size() > 0) {
										maxId = findMaxId(list);
										fireListener(list);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached after a non-200 code, a parse exception or an empty list, so
							// the over listeners hear of each finished reply except the no-data
							// case.
							fireOverListener();
							// Cleared only after the listeners return, so a loadVaryData call made
							// from inside a listener is ignored.
							isLoading = false;
						}
					}.start();
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// A network or parse failure only clears the flag; neither listener list is
					// told.
					isLoading = false;
				}
			});
		} catch (Exception e) {
			// Covers exceptions thrown while building or queueing the request, so the flag does
			// not stay set with no request running.
			e.printStackTrace();
			isLoading = false;
		}
	}

	/**
	 * Shares a lock with addListener and removeListener, so another thread cannot change the list
	 * during the loop.
	 */
	private synchronized void fireListener(List<CargoStatus> list) {
		for (int i = 0; i < listenerList.size(); i++) {
			listenerList.get(i).newStatus(list);
		}
	}

	private synchronized void fireOverListener() {
		for (int i = 0; i < overListeners.size(); i++) {
			overListeners.get(i).over();
		}
	}

	private int findMaxId(List<CargoStatus> list) {
		// Starting from 0 means a list holding only zero or negative ids yields 0.
		int id = 0;
		for (int i = 0; i < list.size(); i++) {
			int tempid = list.get(i).id;
			if (id < tempid) {
				id = tempid;
			}
		}
		return id;
	}

	/**
	 * Gson fills these fields by name from each element of the data array; any field missing from
	 * the JSON stays 0.
	 */
	public static class CargoStatus {
		public int id;
		public int tsId;
		public int status;
		public long updateTime;

	}

	public interface TransportVaryListener {
		public void newStatus(List<CargoStatus> list);
	}

	public interface TransportVaryOverListener {
		public void over();
	}
}
