/*
 * Hosts the main screen: four fragments behind four bottom tabs, with the starting tab chosen from
 * the user's sign value. onTabClicked maps a tab view to an index, hides the fragment at the
 * current index and shows the new one, adding it to the container the first time. The back key
 * needs a second press within two seconds to leave. At that point location-update requests are
 * cancelled and the application closes its activities. Each touch event goes first to the
 * registered MyOnTouchListener objects and then through normal dispatch.
 */
package com.google.lzl.activity.searchhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.T;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.fragment.ReleaseFragment;
import com.google.lzl.fragment.SearchFragment;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.TytLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CarMesterInfoActivity extends BaseActivity implements
		View.OnClickListener, ICurrentTabIndex {

	/**
	 * Static, so once this screen has been created it stays true for the rest of the process.
	 */
	public static boolean logined = false;

	private LinearLayout mButtomBts;
	
	private static final String TAG = "CarMesterInfoActivity";

	private TextView[] textViewBnts;

	private LinearLayout[] linearLayoutButs;

	private int[] mButtomBtsState;

	private Fragment[] fragments;
	private SearchFragment carSearchFmg;
	private CarReleaseFragment carReleaseFmg;
	private ReleaseFragment releaseFragment; // 发布
	private ServerFragment carServerFmg;
	private CarCenterFragment carReleaseCenterFragment;

	private int index;
	private int currentTabIndex;

	private Handler mHandler;

	private TYTApplication application;

	private long exitTime = 0;

	private PersonInfo mPersonInfo;
	
	private long firstTime;
	
	/**
	 * Filled by registerMyOnTouchListener and read by dispatchTouchEvent; the same listener may
	 * appear more than once.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	public interface MyOnTouchListener {
		public boolean dispatchTouchEvent(MotionEvent ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("首页");
		super.onCreate(savedInstanceState);
		application = (TYTApplication) getApplication();
		CarMesterInfoActivity.logined = true;
		mHandler = mHandler;
		application.addActivity(this);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.car_mester_home);
		mButtomBts = (LinearLayout) findViewById(R.id.buttom_bts);
		TYTApplication tyt = (TYTApplication) getApplication();
		tyt.addActivity(this);
		// initData must come before initView, which reads the user's sign from mPersonInfo to pick
		// the first tab.
		initData();
		initView();
	}
	
	private void initData() {
		TYTApplication application = (TYTApplication) getApplication();
		mPersonInfo = application.getPersonInfo();
	}

	public PersonInfo getPersonInfo() {
		return mPersonInfo;
	}

	public void setmPersonInfo(PersonInfo mPerinfo) {
		this.mPersonInfo = mPerinfo;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		TytLog.i(TAG, "onResume startService");
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		if (carSearchFmg == null) {
			carSearchFmg = new SearchFragment();
		}
		if (carReleaseFmg == null) {
			carReleaseFmg = new CarReleaseFragment();
		}
		if (carServerFmg == null) {
			carServerFmg = new ServerFragment();
		}
		if (carReleaseCenterFragment == null) {
			carReleaseCenterFragment = new CarCenterFragment();
		}

		// Array order is the tab index used by onTabClicked: 0 search, 1 release, 2 service, 3
		// person. This order matches linearLayoutButs and textViewBnts.
		fragments = new Fragment[] { carSearchFmg, carReleaseFmg,
				carServerFmg, carReleaseCenterFragment };

		 // Only the search fragment is added to the container here; the others are added when
		 // their tab is first selected.
		 getSupportFragmentManager().beginTransaction()
		 .add(R.id.content, carSearchFmg).show(carReleaseFmg).commitAllowingStateLoss();
		linearLayoutButs = new LinearLayout[4];
		linearLayoutButs[0] = (LinearLayout) findViewById(R.id.search_page_ll);
		linearLayoutButs[1] = (LinearLayout) findViewById(R.id.release_page_ll);
		linearLayoutButs[2] = (LinearLayout) findViewById(R.id.servce_page_ll);
		linearLayoutButs[3] = (LinearLayout) findViewById(R.id.person_page_ll);

		textViewBnts = new TextView[4];
		textViewBnts[0] = (TextView) findViewById(R.id.serchBtmBtn);
		textViewBnts[1] = (TextView) findViewById(R.id.releaseBtmBtn);
		textViewBnts[2] = (TextView) findViewById(R.id.servceBtmBtn);
		textViewBnts[3] = (TextView) findViewById(R.id.personBtmBtn);
		mButtomBtsState = new int[4];

		top_RightBut = new int[] { View.VISIBLE, View.GONE, View.GONE,
				View.GONE, };
		car_state = new int[] { View.GONE, View.VISIBLE, View.GONE, View.GONE };

		title_state = new int[] { View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE };
 		
		// Sign 7 opens the service tab, signs 2 and 3 open the release tab, and anything else
		// opens search. With sign 7, currentTabIndex is still 0, so onTabClicked hides search,
		// adds service and shows it. For search no transaction runs, because the index does not
		// change.
		if(mPersonInfo.getUserSign() == 7){
 			onTabClicked(findViewById(R.id.servce_page_ll));
		}else if (mPersonInfo.getUserSign() == 3
				|| mPersonInfo.getUserSign() == 2) {
			onTabClicked(findViewById(R.id.release_page_ll));
		} else {
			onTabClicked(findViewById(R.id.search_page_ll));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to the release fragment only while it is attached, before the
		// activity's own handling.
		if (carReleaseFmg != null && carReleaseFmg.isAdded()) {
			carReleaseFmg.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onTabClicked(View view) {

		// An unknown view id leaves index unchanged, so the current tab is simply reselected.
		switch (view.getId()) {
		case R.id.search_page_ll:
			index = 0;
			break;

		case R.id.release_page_ll:
			index = 1;
			break;

		case R.id.servce_page_ll:
			index = 2;
			break;
		
		case R.id.person_page_ll:
			index = 3;
			break;
		default:
			break;
		}
		
		// Deselect comes before select, so a tab clicked again while current ends up selected.
		textViewBnts[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		textViewBnts[index].setSelected(true);
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();

			trx.hide(fragments[currentTabIndex]);
			// Adding only when not yet added keeps each fragment attached once; later visits only
			// toggle hide and show.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.content, fragments[index]);
			}
			trx.show(fragments[index]).commitAllowingStateLoss();
		}
		// Updated after the transaction because the hide step above needs the previous index.
		currentTabIndex = index;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 监听手机上的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first press always shows the toast and records the
			// time. A second press 1500 ms later exits, while one 2500 ms later shows the toast
			// again.
			if (System.currentTimeMillis() - exitTime <= 2000) {
				// Cancels the seven tags updateLocationInfo1 through updateLocationInfo7.
				for (int i = 1; i < 8; i++) {
					HttpManager.getInstance(null,mActivity).cancelAll("updateLocationInfo" + i);
				}
				TYTApplication application = (TYTApplication) getApplication();
				application.cleanActivity();
				MobclickAgent.onKillProcess(this);
			} else {
				ImageToast(getApplicationContext(), R.drawable.logo,
						getString(R.string.out_app), Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			}
			// Back key-down events are consumed here and never reach super.onKeyDown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * 3000ms内再次按返回键则退出
	 */
	@Override
	public void onBackPressed() {
		// firstTime starts at 0, so the first call only shows the hint; a second call within 3000
		// ms finishes the activity.
		if (System.currentTimeMillis() - firstTime < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(this, R.string.press_again_exit);
		}
	}

	/**
	 * Builds a toast from the out_app_toast layout, centred on screen, with the given duration.
	 */
	public void ImageToast(Context context, int imageResourceId,
			CharSequence text, int duration) {
		LayoutInflater li = getLayoutInflater();
		View toastRoot = li.inflate(R.layout.out_app_toast, null);

		Toast toast = new Toast(context);

		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// Each listener's return value is ignored, and the event still goes on to normal dispatch.
		// Registering or unregistering inside a callback would make this for-each loop throw
		// ConcurrentModificationException.
		for (MyOnTouchListener onTouchListener : onTouchListeners) {
			onTouchListener.dispatchTouchEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}

	// onTouchListener
	public void registerMyOnTouchListener(MyOnTouchListener onTouchListener) {
		onTouchListeners.add(onTouchListener);
	}

	// onTouchListener
	public void unregisterMyOnTouchListener(MyOnTouchListener onTouchListener) {
		// Removes one occurrence, so a listener registered twice must be unregistered twice.
		onTouchListeners.remove(onTouchListener);
	}

	@Override
	public void onClick(View v) {

	}

	private int[] title_state;
	private int[] car_state;
	private int[] top_RightBut;

	/**
	 * Reports the tab selected last, as recorded at the end of onTabClicked.
	 */
	public int getIndex() {
		return currentTabIndex;
	}
}
