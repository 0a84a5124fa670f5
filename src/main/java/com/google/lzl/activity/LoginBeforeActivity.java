/*
 * Runs the tabbed screen shown before login: two fragments share the R.id.content container, and
 * four bottom tab layouts drive them through onTabClicked. Per-tab arrays (tab views, titles,
 * title visibility, fragments) are all indexed by the same tab number. The tab number is kept in
 * index and currentTabIndex between clicks. onTabClicked turns a clicked view id into a tab
 * number, falls back to the current tab when no fragment exists for it, and then moves selection,
 * title and fragment visibility. The back key is handled in two places, each with its own
 * press-again-to-exit time window.
 */
package com.google.lzl.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.lzl.R;
import com.google.lzl.activity.releasehome.ReleaseHomeFragment;
import com.google.lzl.activity.releasehome.ReleaseMyInfoFragment;
import com.google.lzl.common.T;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.fragment.ReleaseFragment;
import com.google.lzl.utils.TytLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 未登录时资源基本信息
 */
@SuppressLint("ResourceAsColor")
public class LoginBeforeActivity extends BaseActivity {
	/**
	 * index is the tab chosen by the latest click; currentTabIndex is the tab on screen. Both
	 * index linearLayoutButs, titleStrings, title_state and fragments.
	 */
	private int index;
	private int currentTabIndex;
	private LinearLayout[] linearLayoutButs;
	private TextView titleTv;
	private LinearLayout mButtomBts;
	private String[] titleStrings;
	/**
	 * Holds View visibility constants per tab. Java zero-fills int arrays, and View.VISIBLE is 0,
	 * so only the GONE entries need to be set.
	 */
	private int[] mButtomBtsState;
	private final static String TAG = "AllInfoActivity";
	private Fragment[] fragments;
	private Fragment homeFragment;
	
	private ReleaseFragment releaseFragment;
	private long exitTime = 0;
	private int[] top_RightBut;
	private int[] car_state;
	private int[] title_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TYTApplication application = (TYTApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.all_info);
		RelativeLayout top_layout = (RelativeLayout) findViewById(R.id.title_line);
		titleTv = (TextView) findViewById(R.id.title_tv);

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
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only forwards to onTabClicked, taking a View just as a click handler does.
	 */
	public void replaceFragment(View view) {
		onTabClicked(view);
	}

	private void initView() {
		homeFragment = new ReleaseHomeFragment();
		Fragment personslFragment = new ReleaseMyInfoFragment();
		fragments = new Fragment[] {homeFragment, personslFragment };

		// Both fragments are added at once, with the personal one hidden, so later tab switches
		// usually only hide and show them.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.content, homeFragment)
				.add(R.id.content, personslFragment)
				.hide(personslFragment)
				.show(homeFragment).commit();

		// Four tab views but only two fragments: tabs 2 and 3 have no page of their own.
		linearLayoutButs = new LinearLayout[4];
		linearLayoutButs[0] = (LinearLayout) findViewById(R.id.home_page);
		linearLayoutButs[1] = (LinearLayout) findViewById(R.id.search);
		linearLayoutButs[2] = (LinearLayout) findViewById(R.id.release);
		linearLayoutButs[3] = (LinearLayout) findViewById(R.id.my_personal);
		titleStrings = new String[] {
				getString(R.string.home_page),
				getString(R.string.search_good),
				getString(R.string.release),
				getString(R.string.personal) };
		mButtomBtsState = new int[4];
		mButtomBtsState[0] = View.GONE;
	
		top_RightBut= new int[4];
		top_RightBut[1]=View.GONE;
		top_RightBut[2]=View.GONE;
		top_RightBut[3]=View.GONE;

		car_state=new int[4];
		car_state[0]=View.GONE;
		car_state[2]=View.GONE;
		car_state[3]=View.GONE;
		
		// With the zero default meaning VISIBLE, the title is hidden only for tab 1 (search).
		title_state = new int[4];
		title_state[1]=View.GONE;
		// Selects the home tab at start. Both indices are 0, so it marks home selected and sets
		// the title, and the fragment transaction is skipped.
		onTabClicked(findViewById(R.id.home_page));
	}
	

	public void onTabClicked(View view) {
		// A view id that matches no case leaves index at its previous value.
		switch (view.getId()) {
		case R.id.home_page:
			index = 0;

			break;
		case R.id.search:
			index = 1;

			break;
		case R.id.release:
			index = 2;
			break;
		case R.id.my_personal:
			index = 3;
			break;
		}
		// Only home and search have a page (fragments holds two), so the other tabs keep the
		// current one.
		if (index >= fragments.length) {
			index = currentTabIndex;
		}

		// The old tab is deselected before the new one is selected, so when both are the same view
		// it ends up selected.
		linearLayoutButs[currentTabIndex].setSelected(false);

		linearLayoutButs[index].setSelected(true);

		titleTv.setText(titleStrings[index]);
		titleTv.setVisibility(title_state[index]);
		
		// Worked case: from home (0) to search (1), this hides fragments[0] and shows
		// fragments[1]. Clicking release gives index 2, which the check above resets to 0, so
		// nothing changes.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.content, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		currentTabIndex = index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler = true;
		// exitTime starts at 0, so the first back press always shows the toast. Pressing at 10000
		// ms and again at 11500 ms exits, since the gap of 1500 is not over 2000. A second press
		// at 12500 ms shows the toast again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ImageToast(getApplicationContext(), R.drawable.logo,
						getString(R.string.out_app), Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				TYTApplication application = (TYTApplication) getApplication();
				// The app's tracked activities are closed and Umeng analytics is told the process
				// is being killed before System.exit ends it.
				application.cleanActivity();

				MobclickAgent.onKillProcess(LoginBeforeActivity.this);
				System.exit(0);
			}
		} else {
			// Only back-key down events are handled here; every other key goes to the default
			// handling.
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}

	private long firstTime;

	@Override
	public void onBackPressed() {
		// firstTime starts at 0, so the first call shows the hint; another call within 3000 ms
		// finishes the activity.
		if (System.currentTimeMillis() - firstTime < 3000) {
			finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(this, R.string.press_again_exit);
		}
	}

	/**
	 * Inflates the out_app_toast layout as a custom toast view and shows it centered on screen for
	 * the given duration.
	 */
	public void ImageToast(final Context context, final int ImageResourceId,
			final CharSequence text, final int duration) {
		View toastRoot = getLayoutInflater().inflate(R.layout.out_app_toast,
				null);
		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}

}
