/*
 * Holds application-wide state: a static accessor, the list of live activities, two executors, and
 * the in-memory session data (person, configuration, cars, kept orders, read records, phone book).
 * Screens read and change these shared objects directly. The needDownload flags tell later screens
 * whether the cached cars or kept orders must be fetched again. Only the activity-list methods are
 * synchronized; the other fields have no locking.
 */
package com.google.lzl.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.lzl.activity.TelbookActivity.PhoneNumber;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TYTApplication extends Application {

	/**
	 * Both statics are set in onCreate and stay null until Application.onCreate has run.
	 */
	public static Context mContext;
	private static TYTApplication mApp;

	public boolean needDownloadKeepOrders = true;
	/**
	 * True means the cached car list is stale; login sets it to false only after the car fetch
	 * succeeds.
	 */
	public boolean needDownloadmCarInfos = true;

	/**
	 * Ordered from oldest to newest added; getCurrentTopActivity scans from the end.
	 */
	private final List<Activity> mActivities = new ArrayList<Activity>();
	/**
	 * doInThread tasks run one at a time in submission order on the single thread, while
	 * doInFreeThread tasks run concurrently on a pool that creates threads as needed.
	 */
	private final ExecutorService mSerialExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService mFreeExecutor = Executors.newCachedThreadPool();

	private PersonInfo mPersonInfo = new PersonInfo();
	private CommonResources mCommonResources = new CommonResources();
	private ArrayList<CarInfo> mCarInfos = new ArrayList<CarInfo>();
	private ArrayList<OrderInfo> mKeepOrders = new ArrayList<OrderInfo>();
	private Map<Integer, Integer> mReadRecordMap = new HashMap<Integer, Integer>();
	private List<PhoneNumber> mPhoneNumbers = new ArrayList<PhoneNumber>();
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		mContext = this;
		// Fresco is initialised here, before any screen can use it.
		Fresco.initialize(this);
	}

	public static TYTApplication getmApp() {
		return mApp;
	}

	public synchronized void addActivity(Activity activity) {
		// Adding the same activity twice has no effect.
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public synchronized void cleanActivity() {
		// The loop walks a copy, so it is unaffected if the list changes while activities are
		// finishing.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied even for activities that were already finishing.
		mActivities.clear();
	}

	public synchronized Activity getCurrentTopActivity() {
		// Returns the newest activity that is not finishing, or null if there is none.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity activity = mActivities.get(i);
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	public void doInThread(Runnable runnable) {
		mSerialExecutor.execute(runnable);
	}

	public void doInFreeThread(Runnable runnable) {
		mFreeExecutor.execute(runnable);
	}

	public PersonInfo getPersonInfo() {
		return mPersonInfo;
	}

	public void setPersonInfo(PersonInfo personInfo) {
		// mPersonInfo is never null, because null is replaced by an empty PersonInfo here and in
		// the other assignments.
		mPersonInfo = personInfo == null ? new PersonInfo() : personInfo;
	}

	public void removePersonInfo() {
		mPersonInfo = new PersonInfo();
	}

	public CommonResources getCommonResources() {
		return mCommonResources;
	}

	public void setCommonResources(CommonResources commonResources) {
		mCommonResources = commonResources;
	}

	public ArrayList<CarInfo> getCarInfos() {
		return mCarInfos;
	}

	public void setCarInfos(ArrayList<CarInfo> carInfos) {
		// Null becomes an empty list, so getCarInfos never returns null.
		mCarInfos = carInfos == null ? new ArrayList<CarInfo>() : carInfos;
	}

	public ArrayList<OrderInfo> getKeepOrders() {
		return mKeepOrders;
	}

	public Map<Integer, Integer> getReadRecordMap() {
		return mReadRecordMap;
	}

	public List<PhoneNumber> getPhoneNumbers() {
		return mPhoneNumbers;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public void clearTicket() {
		// Writes user_id "0" and an empty Ticket to the "Setting" preferences; commit writes
		// synchronously.
		SharedPreferences.Editor editor = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
		editor.putString("user_id", "0");
		editor.putString("Ticket", "");
		editor.commit();
	}

	/**
	 * The session caches are replaced with new instances, so any caller still holding an old
	 * reference keeps the stale object. Person info and configuration are left untouched.
	 */
	public void resetApplicationConfigInfo() {
		mCarInfos = new ArrayList<CarInfo>();
		mKeepOrders = new ArrayList<OrderInfo>();
		mReadRecordMap = new HashMap<Integer, Integer>();
		mPhoneNumbers = new ArrayList<PhoneNumber>();
		needDownloadKeepOrders = true;
		needDownloadmCarInfos = true;
	}
}
