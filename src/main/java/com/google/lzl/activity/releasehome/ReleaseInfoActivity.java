/*
 * Main screen with four bottom tabs, each backed by a fragment in the shared R.id.content
 * container. onCreate must call setContentView before initView, because initView looks up the tab
 * views, pre-adds three of the fragments and selects the first tab. onTabClicked maps a bottom-bar
 * view id to a tab index, marks that tab selected, hides the old fragment, adds the new one if
 * needed and shows it, then records the index in currentTabIndex. The back key exits the app on a
 * second press within two seconds. The screen registers with TYTApplication and reports resume and
 * pause to the analytics agent.
 */
package com.google.lzl.activity.releasehome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.searchhome.CarCenterFragment;
import com.google.lzl.activity.searchhome.CarReleaseFragment;
import com.google.lzl.activity.searchhome.ServerFragment;
import com.google.lzl.common.T;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.fragment.ReleaseFragment;
import com.google.lzl.utils.TytLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布和查询的主界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class ReleaseInfoActivity extends BaseActivity {

	private static final String TAG = "AllInfoActivity";
	private Fragment[] fragments;
	private TextView[] textViewBnts;
	private LinearLayout[] linearLayoutButs;
	/**
	 * Starts at 0, matching the home fragment that initView's first transaction shows.
	 */
	private int currentTabIndex;
	/**
	 * Unchanged when onTabClicked gets an id it does not map, so the previous tab stays selected.
	 */
	private int index;
	private int[] mButtomBtsState;
	private String[] titleStrings;
	private int[] title_state;
	private int[] top_RightBut;
	private int[] car_state;

	private TextView titleTextTv; // 标题
	private View backbefore_tv;
	private LinearLayout mButtomBts;

	private ReleaseFragment releaseFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TYTApplication app = (TYTApplication) getApplication();
		app.addActivity(this);
		
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.release_mester_home);
		
		mButtomBts = (LinearLayout) findViewById(R.id.buttom_bts);
		
		TYTApplication tyt = (TYTApplication) getApplication();
		tyt.addActivity(this);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		TytLog.i(TAG, "onResume startService");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void replaceFragment(View v) {
		onTabClicked(v);
	}

	private void initView() {
		CarReleaseFragment homeFragment = new CarReleaseFragment();
		ServerFragment serveceFmg = new ServerFragment();
		ServerFragment commendFmg = new ServerFragment();
		CarCenterFragment centerFragment = new CarCenterFragment();
		
		fragments = new Fragment[] { homeFragment, serveceFmg,
				commendFmg, centerFragment };
		
		
		// Only three fragments are added here; the fourth, CarCenterFragment, is added by
		// onTabClicked the first time its tab is chosen.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.content, homeFragment)
				.add(R.id.content, serveceFmg)
				.hide(serveceFmg)
				.add(R.id.content, commendFmg)
				.hide(commendFmg)
				.show(homeFragment)// 开始主页面显示首页
				.commitAllowingStateLoss();
		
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
		
		titleStrings = new String[] {
				getString(R.string.home_page),
				getString(R.string.search_good),//搜索车源
				getString(R.string.release), // 发布 
				getString(R.string.personal)// 个人信息 
		};// 顶部中央标题

		mButtomBtsState = new int[] { View.GONE, View.VISIBLE,
				View.VISIBLE, View.VISIBLE };

		top_RightBut = new int[] { View.VISIBLE, View.GONE, View.GONE,
				View.GONE };

		car_state = new int[] { View.GONE, View.VISIBLE, View.GONE,
				View.GONE };

		title_state = new int[] { View.VISIBLE, View.GONE, View.VISIBLE,
				View.VISIBLE, };

		// serchBtmBtn is not among onTabClicked's cases, so index stays 0. That equals
		// currentTabIndex, so only tab 0's selected flag is set and no transaction runs.
		onTabClicked(findViewById(R.id.serchBtmBtn));//默认选中搜索
	}

	/**
	 * button点击事件
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.search_page_ll: {
			index = 0;
		}
			break;
		case R.id.release_page_ll: {
			index = 1;
		}
			break;
		case R.id.servce_page_ll: {
			index = 2;
		}
			break;
		case R.id.person_page_ll: {
			index = 3;
		}
			break;
		default:
			break;
		}
		
			// When index equals currentTabIndex, both calls hit the same view, which ends up
			// selected.
			linearLayoutButs[currentTabIndex].setSelected(false);
			linearLayoutButs[index].setSelected(true);
		
		
		if (currentTabIndex != index) {
			FragmentTransaction fTransaction = getSupportFragmentManager()
					.beginTransaction();
			fTransaction.hide(fragments[currentTabIndex]);
			// Adding a fragment that is already added throws IllegalStateException, so it is added
			// only on its first use and otherwise just shown.
			if (!fragments[index].isAdded()) {
				fTransaction.add(R.id.content, fragments[index]);
			}
			// commitAllowingStateLoss does not throw if state was already saved; the change may
			// then be lost if the activity is restored.
			fTransaction.show(fragments[index]).commitAllowingStateLoss();

		}
		currentTabIndex = index;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * 两次返回退出程序
	 */
	private long exitTime = 0;

	/**
	 * exitTime starts at 0, so the first press always exceeds 2000 ms, shows the toast and records
	 * the time. A second press within 2000 ms clears the tracked activities, tells the analytics
	 * agent the process is ending, and calls System.exit. Returning true marks the key as handled,
	 * so the superclass's back handling does not run for this event.
	 */
	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ImageToast(getApplicationContext(), R.drawable.logo,
						getString(R.string.out_app), Toast.LENGTH_SHORT); 
				exitTime = System.currentTimeMillis();
			} else {
				TYTApplication application = (TYTApplication) this
						.getApplication();
				application.cleanActivity();
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts at 0, so the first back press only shows the hint; a second within 3000 ms finishes
	 * the activity.
	 */
	private long firstTime;

	@Override
	public void onBackPressed() {
		// 双击退出
		if (System.currentTimeMillis() - firstTime < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(this, R.string.press_again_exit);
		}
	}

	public void ImageToast(Context context, int ImageResourceId,
			CharSequence text, int duration) {
		// Inflated with no parent because the toast shows it in its own window, centered on the
		// screen.
		View toastRoot = getLayoutInflater()
				.inflate(R.layout.out_app_toast, null);
		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}
}
