/*
 * Home screen shown before login. It hosts search, release and service fragments in R.id.content
 * and switches between them from a four-slot bottom bar whose fourth slot only shows a login
 * prompt. onCreate registers the activity with the application, builds the tabs and starts a
 * version check unless the IsCheckVersion preference is set. Two back presses within two seconds
 * cancel pending location requests, clear the application's activities and notify the analytics
 * agent. Touch events go to registered MyOnTouchListener objects before normal dispatch, and
 * getIndex reports the selected tab.
 */
package com.google.lzl.activity.beforelogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.google.lzl.activity.searchhome.ICurrentTabIndex;
import com.google.lzl.activity.searchhome.ServerFragment;
import com.google.lzl.common.T;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.fragment.MyOnTouchListener;
import com.google.lzl.fragment.ReleaseFragment;
import com.google.lzl.fragment.SearchFragment;
import com.google.lzl.my_interface.OnCheckVersionListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.VersionManage;
import com.google.lzl.utils.TytLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BeforeLoginActivity extends BaseActivity implements
		ICurrentTabIndex {
	private static final String TAG = "BeforeLoginActivity";
	/**
	 * Bottom-bar views are index-aligned with fragments: slots 0 to 2 map to fragments, and slot 3
	 * never becomes the selected index.
	 */
	private LinearLayout[] linearLayoutButs;
	private TextView[] textViewBnts;
	private Fragment[] fragments;
	private ReleaseFragment releaseFragment;
	/**
	 * Time of the last back press that showed the exit toast; a press within 2000 ms of it exits.
	 */
	private long exitTime = 0;
	private int[] mButtomBtsState;
	private LinearLayout mButtomBts;
	/**
	 * Tab requested by the latest click; currentTabIndex is the tab actually shown.
	 */
	private int index;
	private int currentTabIndex;
	private long firstTime;

	/**
	 * Null when the launching intent has no whereFrom extra.
	 */
	public String whereFrom = "";
	/**
	 * Per-slot visibility values, one for each of the four bottom slots, filled in by initView.
	 */
	private int[] top_RightBut;
	private int[] car_state;
	private int[] title_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("\u672a\u767b\u5f55\u9996\u9875");
		super.onCreate(savedInstanceState);
		mActivity = this;
		TYTApplication tyt = (TYTApplication) getApplication();
		tyt.addActivity(this);
		
		setContentView(R.layout.activtiy_before_login);
		Intent mIntent = getIntent();
		whereFrom = mIntent.getStringExtra("whereFrom");
		mButtomBts = (LinearLayout) findViewById(R.id.buttom_bts);
		TYTApplication application = (TYTApplication) getApplication();

		application.addActivity(this);
		initView();
		// The version check runs only while the IsCheckVersion preference is false or absent.
		if (!mSharedPreferences.getBoolean("IsCheckVersion", false)) {
			checkVersion();
		}

	}

	private void checkVersion() {
		// The listener ignores the outcome, so nothing here depends on the check finishing.
		new VersionManage(mActivity, new OnCheckVersionListener() {
			@Override
			public void onCheckVersionListener(boolean next) {
			}
		}).checkVersion(false);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	};

	@Override
	protected void onResume() {
		TytLog.i(TAG, "onResume startService");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * All three fragments are added in one transaction, with only search shown. The closing
	 * onTabClicked then finds index and currentTabIndex both 0, so it only marks slot 0 selected.
	 */
	private void initView() {
		SearchFragment beforesearchFragment = new SearchFragment();
		BeforeReleaseFragment releaseInfoFragment = new BeforeReleaseFragment();
		ServerFragment serverFragment = new ServerFragment();
		fragments = new Fragment[] { beforesearchFragment,
				releaseInfoFragment, serverFragment };
		// 添加显示第一个fragment
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, beforesearchFragment)
				.add(R.id.content, releaseInfoFragment)
				.add(R.id.content, serverFragment)
				.hide(serverFragment).hide(releaseInfoFragment)
				.show(beforesearchFragment).commitAllowingStateLoss();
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

		top_RightBut = new int[4];
		top_RightBut[0] = View.VISIBLE;
		top_RightBut[1] = View.GONE;
		top_RightBut[2] = View.GONE;
		top_RightBut[3] = View.GONE;
		
		car_state = new int[4];
		car_state[0] = View.GONE;
		car_state[1] = View.VISIBLE;
		car_state[2] = View.GONE;
		car_state[3] = View.GONE;

		title_state = new int[4];
		title_state[0] = View.VISIBLE;
		title_state[1] = View.GONE;
		title_state[2] = View.VISIBLE;
		title_state[3] = View.VISIBLE;
		onTabClicked(findViewById(R.id.search_page_ll));

	}

	/**
	 * Example: with search shown, tapping release sets index 1, hides fragments[0], shows
	 * fragments[1] and stores 1 as currentTabIndex.
	 */
	public void onTabClicked(View view) {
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
			// index keeps its previous value, so the shown tab and its selection stay the same and
			// only the login dialog appears.
			showDialog("\u4e0b\u6b21\u518d\u8bf4", "\u767b\u5f55\u67e5\u770b", "\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55");
			break;

		}
		// Deselecting before selecting keeps a re-tapped tab selected.
		textViewBnts[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		textViewBnts[index].setSelected(true);
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Normally already added by initView; the check avoids adding a fragment twice.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.content, fragments[index]);
			}
			trx.show(fragments[index]).commitAllowingStateLoss();
		}
		currentTabIndex = index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Example: the first press at t=0 shows the toast and sets exitTime, and a second press at
		// t=1500 exits because 1500 <= 2000. Either way, the back key is reported as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) <= 2000) {
				// Cancels requests tagged updateLocationInfo1 through updateLocationInfo7.
				for (int serialNumber = 1; serialNumber <8; serialNumber++) {
					HttpManager instance = HttpManager.getInstance(null, mActivity);
					instance.cancelAll("updateLocationInfo" + serialNumber);
				}
				TYTApplication activitys = (TYTApplication) getApplication();
				activitys.cleanActivity();
				MobclickAgent.onKillProcess(BeforeLoginActivity.this);
			} else {
				this.ImageToast(this.getApplicationContext(),
						R.drawable.logo, getString(R.string.out_app), Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Finishes only when the previous press was under 3000 ms ago; otherwise it records the
		// time and shows the press-again hint.
		if (System.currentTimeMillis() - firstTime < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(this, R.string.press_again_exit);
		}
	}

	/**
	 * Shows the out_app_toast layout as inflated, centered on screen for the given duration.
	 */
	public void ImageToast(final Context context, final int ImageResourceId,
			final CharSequence text, final int duration) {
		LayoutInflater inflater = getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.out_app_toast, null);

		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * Listeners receive raw touch events; a listener registered twice is called twice.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	public BeforeLoginActivity() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each listener sees the event before normal dispatch, and their handling does not change
		// the returned value.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}

	/**
	 * Removes a single matching registration.
	 */
	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	@Override
	public int getIndex() {
		return currentTabIndex;
	}
	
}
