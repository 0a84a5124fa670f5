/*
 * Singleton that fetches the car list from the server and passes it to a GetCarInfoListener.
 * getCarList stores the listener and runs QueryCarListRun through the activity's doInFreeThread.
 * That run issues the Volley request: a success goes to checkResponse, and an error reports null.
 * checkResponse hands the data array to parse on a new thread. The listener is a single shared
 * field, so a second getCarList before the first reply replaces it, and both results go to the
 * newer listener.
 */
package com.google.lzl.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.my_interface.GetCarInfoListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.TytLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 车辆的管理者类
 *
 */
public class CarManager {
	
	private static CarManager mCarManager;
	private final static String TAG = "CarManager";
	private GetCarInfoListener mGetCarInfoListener;
	
	/**
	 * 呢称排序还是时间排序
	 */
	public boolean nikeNimeOrTime=false;
	
	/**
	 * synchronized ensures that concurrent first calls create only one instance.
	 */
	public static synchronized CarManager getInstance() {
		if (mCarManager == null) {
			TytLog.i(TAG, "OrderManager getInstance ");
			mCarManager = new CarManager();
		}
		return mCarManager;
	}
	
	private CarManager() {
	}

	
	public void getCarList(QueryInfo mQueryInfo,BaseActivity mActivity,GetCarInfoListener getCarInfoListener){
		mGetCarInfoListener = getCarInfoListener;
		// mQueryInfo is passed unchanged to HttpManager.queryCarAttestationInfoList.
		mActivity.doInFreeThread(new QueryCarListRun(mQueryInfo));
	}
	
	private class QueryCarListRun implements Runnable {

		private QueryInfo mQueryInfo ;
		
		public QueryCarListRun(QueryInfo mQueryInfo) {
			this.mQueryInfo = mQueryInfo;
		}

		@Override
		public void run() {
			HttpManager mHttp = HttpManager.getInstance(null,
					TYTApplication.mContext);
			mHttp.queryCarAttestationInfoList(mQueryInfo,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							checkResponse(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure, a non-200 code and a malformed reply all reach
							// the listener as null. An empty list means success with no cars, so
							// callers can tell the two apart.
							mGetCarInfoListener.getCarInfo(null);
						}
					});
		}
	}
	
	/**
	 * 校验服务器的返回值
	 * 
	 * @param response
	 */
	private void checkResponse(JSONObject response) {
		try {
			// Only code 200 counts as success. A missing "code" or "data" key throws and is
			// reported as null below.
			if (response != null && response.getInt("code") == 200) {
				final JSONArray carListJa = response.getJSONArray("data");
				// Parsing runs on its own thread, so a successful result reaches the listener off
				// the main thread, and UI updates there must be posted by the listener.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<CarInfo> parse = parse(carListJa);
						if(parse.size() != 0){
							mGetCarInfoListener.getCarInfo(parse);
						}else // 没有数据时返回一个空列表给上层
							mGetCarInfoListener.getCarInfo(new ArrayList<CarInfo>(0));
					}
				}).start();
			} else {
				mGetCarInfoListener.getCarInfo(null);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mGetCarInfoListener.getCarInfo(null);	
		}
	}
	
	/**
	 * 对服务返回的数据进行解析
	 * @param carListJa
	 * @return 返回数据类表不为空，说明解析成功，否则返回数据列表为空
	 */
	public ArrayList<CarInfo> parse(JSONArray carListJa){
		ArrayList<CarInfo> mCarInfos = new ArrayList<CarInfo>();
		try {
			// Entries are converted in order. If entry i is not an object, cars before i are kept,
			// the rest are dropped, and only a log line records it.
			if (carListJa.length() > 0) {
				for (int i = 0; i < carListJa.length(); i++) {
						CarInfo temp = new CarInfo(carListJa.getJSONObject(i));
						TytLog.i(TAG, "addCarInfo +temp"+temp.toString());
						mCarInfos.add(temp);
					}
				}
		} catch (JSONException e) {
			TytLog.e(TAG, "addCarInfo  JsonException" + e);
		}
		return mCarInfos;
	}
}
