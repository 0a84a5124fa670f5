/*
 * Runs the app's startup screen, which chains background work into one of several next screens.
 * onCreate starts initLocationTyt on a worker thread; it loads location data and then runs a
 * version check, whose callback posts CHECKLOGIN to mloginHandler, while a one-shot GPS fix is
 * uploaded in parallel. checklogin waits a second, then either replays a login with the user id
 * and ticket stored in mSharedPreferences or fetches common resources and opens
 * BeforeLoginActivity. A login reply passes through the handler to LoginNomal, which saves fields,
 * loads the phone book and asks for person info. The INIT_PERSON_INFO case hands that data to
 * initPersonNomal, which loads common resources and then the car list before selectPersonPage.
 * Most failures along the chain end on LoginActivity.
 */
package com.google.lzl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.lzl.R;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.CarManager;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.my_interface.GetCarInfoListener;
import com.google.lzl.my_interface.OnCheckVersionListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.VersionManage;
import com.google.lzl.utils.CommonOperate;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	protected static final String TAG = "SplashActivity";
	/**
	 * Read by checklogin and captured by its delayed runnable, so they hold the stored credentials
	 * as they were when the check started.
	 */
	private String userId, ticket;
	protected static final int URL_ERROR = 0x0002;
	protected static final int NETWORK_ERROR = 0x0003;
	protected static final int JSON_ERROR = 0x0004;
	/** 消息类型：跳转登录页、检测登录、初始化个人信息、登录结果 */
	private static final int GOTO_LOGIN = 1;
	private static final int CHECKLOGIN = 6;
	private static final int INIT_PERSON_INFO = 12;
	private static final int LONGIN_INFO = 13;
	private BaseActivity mActivity;
	private VersionManage versionManager;
	private TYTApplication mApp;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there; the isFinishing
	 * guard drops messages that arrive after the splash has closed, for example after a back
	 * press.
	 */
	private Handler mloginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case GOTO_LOGIN:
				gotoLoginActivity();
				break;
			case CHECKLOGIN:
				checklogin();
				break;
			case INIT_PERSON_INFO:
				try {
					// This case expects msg.obj to already be a JSONObject, unlike LONGIN_INFO,
					// which reparses from text.
					JSONObject msgJson = (JSONObject) msg.obj;
					TytLog.i(TAG, "handleMessage INIT_PERSON_INFO msgJson: " + msgJson);
					int code = msgJson.getInt("code");
					// Only code 200 with a data object continues; 200 without data goes to login
					// and any other code shows the server error.
					if (code == 200) {
						if (msgJson.has("data")) {
							initPersonNomal(msgJson.getJSONObject("data"));
						} else {
							gotoLoginActivity();
						}
					} else {
						handleServerErr(msgJson.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					gotoLoginActivity();
				}
				break;
			case LONGIN_INFO:
				try {
					// Reparsing via toString accepts any object whose string form is JSON, such as
					// the JSONObject posted by checklogin.
					JSONObject msgJson = new JSONObject(msg.obj.toString());
					TytLog.i(TAG, "handleMessage loginVolley LONGIN_INFO");
					int code = msgJson.getInt("code");
					// A 200 reply without data leaves no session, so clearTicket wipes the stored
					// credentials and the next launch takes the no-credentials branch of
					// checklogin.
					if (code == 200) {
						if (msgJson.has("data")) {
							TytLog.i(TAG, "handleMessage loginVolley LoginNomal");
							LoginNomal(msgJson.getJSONObject("data"));
						} else {
							clearTicket();
							TytLog.i(TAG, "handleMessage loginVolley handleNomal");
							gotoLoginActivity();
						}
					} else if (code == 500) {
						handleServerErr(msgJson.getString("msg"));
					} else {
						handleServerErr(msgJson.getString("msg"));
					}
				} catch (JSONException e) {
					// Any missing or mistyped field in the reply falls back to the login page.
					gotoLoginActivity();
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setActivityName("\u8fdb\u5165\u7a0b\u5e8f\u7684\u52a0\u8f7d\u9875");
		mApp = (TYTApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_view);
		mActivity = this;
		addActivitys(this);
		// Starts the whole startup chain; nothing else in onCreate leads to login or navigation.
		initLocationTyt();

	}

	@Override
	protected void onResume() {
		super.onResume();
		TytLog.i(TAG, "onResume stopService");
	}

	/**
	 * Without a network connection the chain stops at the network settings screen. Otherwise,
	 * after 1000 ms, it picks one of two paths from the stored credentials.
	 */
	private void checklogin() {
		userId = mSharedPreferences.getString("user_id", "");
		ticket = mSharedPreferences.getString("Ticket", "");
		boolean isNetConnected =HttpManager.isNetWorkConnected(this);
		if(!isNetConnected){
			CommonOperate.gotoNetSet(mActivity);
		}else{
			// checklogin is reached from mloginHandler, so this Handler is bound to the same
			// thread; the delay keeps the splash up at least one second after the version check.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Both values must be non-empty. After clearTicket, user_id is "0" and Ticket
					// is "", so this test fails and the resource path below runs.
					if (!"".equals(ticket) && !"".equals(userId)) {
						HttpManager.getInstance(mloginHandler, mActivity).loginSimulatedVolley(userId, ticket, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if(response == null) {
									gotoLoginActivity();
									clearTicket();
								}else {
									// The reply is passed to the handler, where LONGIN_INFO parses
									// it and decides between login and LoginNomal.
									Message message = mloginHandler.obtainMessage(LONGIN_INFO, response);
									message.sendToTarget();
								}
							}
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								gotoLoginActivity();
							}
						});
						
					} else {
						
						// No stored session: only common resources are loaded before the pre-login
						// screen, and a null handler is passed since no handler message is needed.
						HttpManager.getInstance(null, mActivity).getCustomUlr(new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject json) {
								
								if(isFinishing()||json==null){
									return;
								}
								try {
									// Only code 200 stores CommonResources in the application and
									// moves on; any other code or a parse failure sends the user
									// to network settings.
									if(json.getInt("code")==200){
										JSONArray jas=json.getJSONArray("data");
										CommonResources tCommonResources=CommonResources.obtain(jas);
										((TYTApplication)getApplication()).setCommonResources(tCommonResources);
										startActivity(SplashActivity.this, BeforeLoginActivity.class);
										finish();
										return;
									}
									CommonOperate.gotoNetSet(mActivity);
								} catch (JSONException e) {
									e.printStackTrace();
									CommonOperate.gotoNetSet(mActivity);
								}
								
							}
						
						}, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								if(isFinishing()){
									return;
								}
								CommonOperate.gotoNetSet(mActivity);
							}
						});
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	
	@Override
	protected void LoginNomal(JSONObject response) {
		super.LoginNomal(response);
		TytLog.i(TAG, "activ LoginNomal loginVolley ");
		// 登录成功之后关闭进度框
		dismissProgress();
		try {
			if (response.has("userType"))
				mEdit.putInt("userType", response.getInt("userType"));
			if (response.has("serveDays"))
				mEdit.putInt("ServeDays",
						response.getInt("serveDays"));
			
			if (response.has("phoneServeDays"))
				mEdit.putInt("phoneServeDays",
						response.getInt("phoneServeDays"));
			if (response.has("infoPublishFlag")) {
				mEdit.putInt("infoPublishFlag", response.getInt("infoPublishFlag"));
			}
			if (response.has("phoneOpenFlag")) {
				mEdit.putInt("phoneOpenFlag", response.getInt("phoneOpenFlag"));
			}
			if (response.has("phoneOpenFlag")) {
				mEdit.putInt("phoneOpenFlag", response.getInt("phoneOpenFlag"));
			}
			// The single commit here persists every pending put above together with the
			// credentials. The id is stored as text (123 becomes "123"), and phone book and person
			// info are then requested side by side.
			if (response.has("id") && response.has("ticket")) {
				mEdit.putString("user_id", response.getInt("id") + "");
				mEdit.putString("Ticket", response.getString("ticket"));
				mEdit.commit();
				TytLog.i(TAG, "activ PersonDataInit loginVolley ");
				getPhoneNumbers(response.getInt("id")+"", response.getString("ticket"));
				doInFreeThread(new PersonDataInit(response.getInt("id") + "", response.getString("ticket")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A mistyped id or ticket aborts login with a toast showing the exception.
			gotoLoginActivity();
			Toast.makeText(mActivity, "\u767b\u5f55\u5931\u8d25" + e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches the phone book. On code 200 it decodes the data array with Gson and refills the
	 * application's existing list in place, so holders of that list see the new entries. Failures
	 * are ignored and login continues without it.
	 */
	private void getPhoneNumbers(String userId,String ticket){
		HttpManager.getInstance(null, mActivity).getTelBooks(userId+"", ticket, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// optInt yields 0 when code is absent, so a reply without a code is skipped.
				if(jsonObject.optInt("code")==200){
					try {
						JSONArray ja;
						ja = jsonObject.getJSONArray("data");
						
						Gson gson = new Gson();
						
						List<TelbookActivity.PhoneNumber> telList = gson.fromJson(ja.toString(), new TypeToken<List<TelbookActivity.PhoneNumber>>(){}.getType());
						if(telList!=null&&mApp!=null){
							mApp.getPhoneNumbers().clear();
							mApp.getPhoneNumbers().addAll(telList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TytLog.i(TAG, "onDestroy stopService");

		// versionManager is only assigned on the worker thread after the location data passed its
		// checks, so it can still be null here.
		if (versionManager != null)
			versionManager.closeDownload();
		super.onDestroy();
	}
	

    @Override
	protected void onPause() {
		super.onPause();
		TytLog.i("SplashActivity", "onPause getCurrentTime"+System.currentTimeMillis());
	}

	/**
	 * Worker-thread task that asks for the person info, passing mloginHandler so the reply is
	 * reported back through that handler.
	 */
	class PersonDataInit implements Runnable {
		String mUserId;
		String mTicket;

		public PersonDataInit(String userId, String ticket) {
			mUserId = userId;
			mTicket = ticket;
		}

		@Override
		public void run() {
			HttpManager httpHandler = HttpManager.getInstance(mloginHandler, getApplicationContext());
			TytLog.i(TAG, "activ PersonDataInit loginVolley " + mUserId);
			httpHandler.getPersonInfo(mUserId, mTicket);
		}
	}
	
	
	
	@Override
	public void initLocationTyt() {
		doInFreeThread(new Runnable() {
			
			@Override
			public void run() {
				LocationManager.clearInstance();
				List<LocationInfo> locations=LocationManager.getInstance(getApplicationContext()).initLocationInfo();
				if(LocationManager.getInstance(getApplicationContext()).isReadStop()==true){
					return;
				}
				if(LocationManager.getInstance(getApplicationContext()).isReadResourceFailed()==true){
					ToastUtil.showShortToast(mActivity, "\u8bfb\u53d6\u8d44\u6e90\u6587\u4ef6\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u7a0b\u5e8f");
					finish();
					return;
				}
				if(locations==null||locations.size()<=10){
					ToastUtil.showShortToast(mActivity, "\u8bfb\u53d6\u8d44\u6e90\u6587\u4ef6\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u7a0b\u5e8f");
					finish();
					return;
				}
				// The callback posts CHECKLOGIN whatever isDownload says, so login checking starts
				// once the version check reports back, and it records that the check ran.
				versionManager = new VersionManage(mActivity, new OnCheckVersionListener() {						
					@Override
					public void onCheckVersionListener(boolean isDownload) {
						if (isFinishing()) {
							return;
						}
							mloginHandler.obtainMessage(CHECKLOGIN).sendToTarget();
							mSharedPreferences.edit().putBoolean("IsCheckVersion", true).commit();
						}
					});
					versionManager.checkVersion(false);
				// Runs alongside the version check; its result does not affect navigation.
				updateLocation();
			}
		});
	}
	
	/**
	 * Takes one location fix. The first fix with error code 0 stops updates and uploads the
	 * country, region and road details with op type "1", ignoring the reply. A fix with a non-zero
	 * code leaves updates running. After a back press the next callback stops and destroys the
	 * locator instead. Exceptions are only logged.
	 */
	private void updateLocation(){
		try {
			final RouteActivity.MyLocation myLocation=new RouteActivity.MyLocation(getApplicationContext());
			myLocation.getMyLocation(new AMapLocationListener() {
				
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					try {
						if(isBackPressed){
							myLocation.stopLocation();
							myLocation.destory();
						}else{
							if (amapLocation != null && amapLocation.getErrorCode() == 0) {
								myLocation.stopLocation();
								QueryInfo info = new QueryInfo();
								info.setOpType("1");
								info.setLatitude(amapLocation.getLatitude()+"");
								info.setLongitude(amapLocation.getLongitude()+"");
								info.setCountry(amapLocation.getCountry());
								info.setCity(amapLocation.getCity());
								info.setProvince(amapLocation.getProvince());
								info.setDistrict(amapLocation.getDistrict());
								info.setRoad(amapLocation.getRoad());
								amapLocation.getAddress();
								HttpManager httpHandler = HttpManager.getInstance(
										null, mActivity);
								httpHandler.updateLocationInfo(
										info, new Response.Listener<JSONObject>() {

											@Override
											public void onResponse(
													JSONObject json) {
											}
										});
							}
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			});
			myLocation.startLocation();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns midnight of the current day in the default time zone; for 15:42:10.500 it returns
	 * 00:00:00.000 of the same date.
	 */
	public static long getTodayMorning() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Called from many callbacks; finishing the splash keeps Back from returning to it.
	 */
	private void gotoLoginActivity() {
		startActivity(this, LoginActivity.class);
		// 跳转到登录界面之后finish()掉这个启动页
		finish();
	}

	/**
	 * Set in onBackPressed and read by the location callback to stop the locator.
	 */
	private boolean isBackPressed=false;
	
	@Override
	protected void initPersonNomal(JSONObject msg) {
		TytLog.i(TAG, " initPersonNomal getPersonInfo msg: " + msg);
		((TYTApplication) getApplication()).setPersonInfo(new PersonInfo(msg));
		final PersonInfo personInfo = ((TYTApplication) getApplication()).getPersonInfo();
		HttpManager.getInstance(null, mActivity).getCustomUlr(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				
				if(isFinishing()||json==null){
					return;
				}
				try {
					if(json.getInt("code")==200){
						JSONArray jas=json.getJSONArray("data");
						CommonResources tCommonResources=CommonResources.obtain(jas);
						((TYTApplication)getApplication()).setCommonResources(tCommonResources);
						getCarList(personInfo);
						return;
					}
					gotoLoginActivity();
				} catch (JSONException e) {
					e.printStackTrace();
					gotoLoginActivity();
				}
			}
		
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				gotoLoginActivity();
			}
		});
	}

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		HttpManager.getInstance(null, mActivity).cancelAll("updateLocationInfo1");
		LocationManager.getInstance(getApplicationContext()).setReadStop(true);
		super.onBackPressed();
	}

	@Override
	protected void handleNetErr(String err) {
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
		finish();
		Toast.makeText(this, R.string.err_net, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void handleServerErr(String err) {
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
		finish();
	}
	
	@Override
	public void startActivity(Intent intent) {
		if(isFinishing()){
			return;
		}
		intent.putExtra("whereFrom", this.getClass().getName());
		super.startActivity(intent);
	}

	/**
	 * Reads the credentials that LoginNomal committed. A null car list returns to login through
	 * runOnUiThread; otherwise the cars are stored and selectPersonPage picks the next screen
	 * before the splash closes.
	 */
	private void getCarList(final PersonInfo personInfo) {

		String userId = mSharedPreferences.getString("user_id", "");
		String ticket = mSharedPreferences.getString("Ticket", "");
		QueryInfo mQueryInfo = new QueryInfo();
		mQueryInfo.setUserId(userId + "");
		mQueryInfo.setTicket(ticket);
		CarManager.getInstance().getCarList(mQueryInfo, mActivity, new GetCarInfoListener() {

			@Override
			public void getCarInfo(ArrayList<CarInfo> carInfos) {
				if(isFinishing()) {
					return;
				}
				if(carInfos==null) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							gotoLoginActivity();
						}
					});
					return;
				}
				mApp.setCarInfos(carInfos);
				selectPersonPage(personInfo);
				finish();
			}
		});

	}

	/**
	 * Sets user_id to "0" rather than empty; the empty ticket alone is enough to make checklogin
	 * skip the stored-login path. Nothing happens when mEdit is null.
	 */
	private void clearTicket() {
		if(mEdit != null) {
			mEdit.putString("user_id", "0");
			mEdit.putString("Ticket", "");
			mEdit.commit();
		}
	}
}
