/*
 * Builds the pre-login release screen: a two-page ViewPager holding BeforeReleaseInfoFragment and
 * BeforeReleaseMyInfoFragment, two tab labels, and a sliding indicator line half the screen wide.
 * onAttach records the screen width, and onCreateView builds the view once through initMainView
 * and reuses it afterwards. Page changes flow from the ViewPager into MyFragmentPageAdapter, which
 * forwards them to a PageSelectedLisener that moves the indicator and recolours the labels. The
 * login button opens LoginActivity.
 */
package com.google.lzl.activity.beforelogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.activity.LoginActivity;
import com.google.lzl.background.TytService;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.my_interface.ResetObserver;
import com.google.lzl.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BeforeReleaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, set in onAttach; it supplies the intents' context and the indicator view's
	 * context.
	 */
	private Activity mActivity;

	private ViewPager body;
	private ImageView scrollViewTabLine;// 游标

	private TextView scrollViewItemTabSearch;
	private TextView scrollViewItemTabAsk;
	private RelativeLayout scrollViewTab;
	private View mHomeView;

	/**
	 * Measured in onAttach, which runs before onCreateView, so initMainView can size the indicator
	 * from it.
	 */
	private int screenWidth;

	private View menuView;

	private ImageView titleBarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is inflated and set up once and reused on later onCreateView calls.
		if (mHomeView == null) {
			mHomeView = inflater.inflate(R.layout.release_viewpage_layout,
					container, false);
			initMainView();
		}

		// The cached view may still sit in the container from an earlier creation, and adding a
		// view that already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) mHomeView.getParent();
		if (parent != null) {
			parent.removeView(mHomeView);
		}

		mHomeView.findViewById(R.id.beforeLoginBtn).setOnClickListener(this);

		return mHomeView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		ScreenInfo screenInfo = new ScreenInfo(activity);
		screenWidth = screenInfo.getWidth();
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beforeLoginBtn:
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.compile_bt:
			// Stops the background service, starts LoginActivity in a new task, calls the
			// application's cleanActivity, then finishes the host unless it is already finishing.
			getActivity().stopService(
					new Intent(mActivity.getApplicationContext(),
							TytService.class));
			Intent login = new Intent(getActivity(), LoginActivity.class);
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(login);

			TYTApplication application = (TYTApplication) mActivity
					.getApplication();
			application.cleanActivity();
			if (!mActivity.isFinishing()) {
				mActivity.finish();
			}
			break;
		}
	}

	private void refreshView(FragmentActivity activity,
			Class<? extends Activity> clazz) {
		Intent intent = new Intent(activity, clazz);
		switchTo(activity, intent);
	}

	private void switchTo(FragmentActivity activity, Intent intent) {

		activity.startActivity(intent);

	}

	private MyFragmentPageAdapter bodyAdapter;

	private void initMainView() {
		scrollViewTab = (RelativeLayout) mHomeView
				.findViewById(R.id.scroll_tab);

		scrollViewItemTabSearch = (TextView) mHomeView
				.findViewById(R.id.scroll_view_item_tab_search);

		scrollViewItemTabAsk = (TextView) mHomeView
				.findViewById(R.id.scroll_view_item_tab_ask);

		// The indicator is built in code at half the screen width, one slot per tab, and added to
		// the tab bar.
		scrollViewTabLine = new ImageView(mActivity);
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
				screenWidth / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollViewTabLine.setLayoutParams(ly);
		scrollViewTabLine.setBackgroundColor(Color.parseColor("#43a2b6"));
		scrollViewTab.addView(scrollViewTabLine);
		List<Fragment> viewList = new ArrayList<Fragment>(2);

		viewList.add(new BeforeReleaseInfoFragment());
		viewList.add(new BeforeReleaseMyInfoFragment());

		body = (ViewPager) mHomeView.findViewById(R.id.body);

		// The pages are the fixed fragment instances in viewList, managed by the activity's
		// support fragment manager rather than this fragment's child manager.
		bodyAdapter = new MyFragmentPageAdapter(
				this.getActivity().getSupportFragmentManager(),
				(ArrayList<Fragment>) viewList);

		bodyAdapter.setLisencer(new PageSelectedLisener() {

			// Starts at 0, matching the pager's first page.
			private int lastPosition;

			@Override
			public void onPageSelected(int position) {
				if (lastPosition != position) {
					// On a 1080 px screen desX is 540: moving from page 0 to 1 sets leftMargin to
					// 540 and animates from -540 to 0, so the line slides right from the old tab;
					// going back sets the margin to 0 and animates from +540.
					int desX = screenWidth / 2;
					TranslateAnimation animation = null;

					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) scrollViewTabLine
							.getLayoutParams();
					if (position > lastPosition) {
						layout.leftMargin = position * desX;
						scrollViewTabLine.setLayoutParams(layout);

						animation = new TranslateAnimation(-desX, 0, 0, 0);
					} else {
						layout.leftMargin = position * desX;
						scrollViewTabLine.setLayoutParams(layout);
						animation = new TranslateAnimation(desX, 0, 0, 0);
					}
					animation.setDuration(300);
					scrollViewTabLine.startAnimation(animation);
				}
				lastPosition = position;
				// Page 0 highlights the search label and greys the ask label; any other page does
				// the reverse.
				if (lastPosition == 0) {
					scrollViewItemTabSearch.setTextColor(getResources()
							.getColor(R.color.froget_password_text));
					scrollViewItemTabAsk.setTextColor(getResources().getColor(
							R.color.editcolor_giry));
				} else {
					scrollViewItemTabSearch.setTextColor(getResources()
							.getColor(R.color.editcolor_giry));
					scrollViewItemTabAsk.setTextColor(getResources().getColor(
							R.color.froget_password_text));
				}

			}
		});

		body.setAdapter(bodyAdapter);
		// The adapter doubles as the page-change listener, so selections reach the indicator
		// callback set above.
		body.setOnPageChangeListener(bodyAdapter);
		MenuAndTabOnClickListener lisenter = new MenuAndTabOnClickListener();
		mHomeView.findViewById(R.id.scroll_view_item_tab_search)
				.setOnClickListener(lisenter);
		mHomeView.findViewById(R.id.scroll_view_item_tab_ask)
				.setOnClickListener(lisenter);
	}

	private class MenuAndTabOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scroll_view_item_tab_search:
				body.setCurrentItem(0);
				break;
			case R.id.scroll_view_item_tab_ask:
				body.setCurrentItem(1);
				break;

			default:
				break;
			}
		}
	}

	public class MyFragmentPageAdapter extends FragmentPagerAdapter implements
			ResetObserver, ViewPager.OnPageChangeListener {
		private int position;
		private PageSelectedLisener lisencer;

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		private ArrayList<Fragment> fragments;

		public MyFragmentPageAdapter(FragmentManager supportFragmentManager,
				ArrayList<Fragment> viewList) {
			super(supportFragmentManager);
			this.fragments = viewList;

		}

		@Override
		public Fragment getItem(int index) {
			// Returns the prebuilt fragment for the index; FragmentPagerAdapter calls this only
			// when the page's fragment is not already in the fragment manager.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void onReset() {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			// With no listener set, a selection is only stored in position.
			if (lisencer != null)
				lisencer.onPageSelected(position);
		}

		public void setLisencer(PageSelectedLisener lisencer) {
			this.lisencer = lisencer;
		}
	}

	/**
	 * Page-selection callback registered through setLisencer.
	 */
	public static interface PageSelectedLisener {
		public void onPageSelected(int position);
	}
}
