/*
 * Hosts a two-page ViewPager for sending cargo. Page 0 is a CarReleaseInfoFragment form and page 1
 * a CarReleaseMyInfoFragment list, and both get a back-reference to this fragment. Two tab labels
 * switch pages when clicked. Each page change goes through the adapter to an anonymous listener,
 * which slides a half-width indicator line, recolours the tabs and shows the right button only on
 * page 1. onAttach must store the screen width before onCreateView runs initMainView, because the
 * indicator is sized from it.
 */
package com.google.lzl.activity.searchhome;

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
import com.google.lzl.data.QueryInfo;
import com.google.lzl.my_interface.ResetObserver;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.ScreenInfo;

import java.util.ArrayList;

public class CarReleaseFragment extends Fragment {

	private CarReleaseInfoFragment carReleaseInfoFragment;

	private CarReleaseMyInfoFragment carReleaseMyInfoFragment;

	private ViewPager body;

	private MyFragmentPageAdapter bodyAdapter;

	private TextView scrollViewItemTabSearch;

	private TextView scrollViewItemTabAsk;

	private ImageView scrollViewTabLine;

	private RelativeLayout scrollViewTab;

	private View mHomeView;

	private Activity mActivity;

	private ImageView titleBarView;

	private int screenWidth;

	private View menuView;

	private ImageView rightBtn;

	/**
	 * Exposes the pager so the child fragments or the host can read or change the current page.
	 */
	public ViewPager getBody() {
		return body;
	}
	
	/**
	 * Switching to page 1 also fires the tab listener, which recolours the tabs and shows the
	 * right button before the list is refreshed.
	 */
	public void refreshPull() {
		body.setCurrentItem(1);
		
		carReleaseMyInfoFragment.refreshPull();
	}
	
	/**
	 * Jumps to the form page and hands it an existing record to edit.
	 */
	public void gotoEditInfo(QueryInfo info) {
		body.setCurrentItem(0);
		
		carReleaseInfoFragment.setEditInfo(info);
	}

	public View getRightBtn() {
		return rightBtn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept and reused on later calls, and with it the child fragments,
		// adapter and tab line that initMainView builds once, since the fragment manager keeps the
		// pages it was first given.
		if (mHomeView == null) {
			// 首页
			mHomeView = inflater.inflate(R.layout.car_release_viewpage_layout,
					container, false);
			mHomeView.findViewById(R.id.backbefore_tv).setVisibility(View.GONE);
			((TextView) mHomeView.findViewById(R.id.title)).setText("发货");

			// Kept in a field so page 1 can show it and callers can reach it through getRightBtn.
			rightBtn = (ImageView) mHomeView.findViewById(R.id.iv_right);

			scrollViewItemTabSearch = (TextView) mHomeView
					.findViewById(R.id.scroll_view_item_tab_search);
			scrollViewItemTabAsk = (TextView) mHomeView
					.findViewById(R.id.scroll_view_item_tab_ask);
			// Page 0 is selected at start, so its tab begins in the highlight colour.
			scrollViewItemTabSearch.setTextColor(getResources().getColor(
					R.color.green_text2));

			initMainView();
		}
		ViewGroup parent = (ViewGroup) mHomeView.getParent();
		if (parent != null) {
			// 把View从ViewGroup中移除，以便后面添加到另一个ViewGroup中
			parent.removeView(mHomeView);
		}

		return mHomeView;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		// Read here, before any view exists, because initMainView sizes and offsets the indicator
		// line from this width.
		ScreenInfo screenInfo = new ScreenInfo(activity);
		screenWidth = screenInfo.getWidth();
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	private void refreshView(FragmentActivity activity,
			Class<? extends Activity> cls) {
		switchTo(activity, new Intent(activity, cls));
	}

	private void switchTo(FragmentActivity activity, Intent intent) {
		activity.startActivity(intent);
	}

	private void initMainView() {
		scrollViewTab = (RelativeLayout) mHomeView.findViewById(R.id.scroll_tab);
		scrollViewTabLine = new ImageView(mActivity);
		// For a 1080-pixel screen, 1080 / 2f + 0.5f = 540.5, cast to 540, and the layout adds 1,
		// giving a 541-pixel line.
		float width = screenWidth / 2f + 0.5f;
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
				(int) width + 1, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollViewTabLine.setLayoutParams(ly);
		scrollViewTabLine.setBackgroundColor(Color.parseColor("#109a88"));
		scrollViewTab.addView(scrollViewTabLine);
		ArrayList<Fragment> viewList = new ArrayList<Fragment>(2);
		carReleaseMyInfoFragment = new CarReleaseMyInfoFragment();
		carReleaseMyInfoFragment.setCarReleaseFragment(this);
		
		carReleaseInfoFragment = new CarReleaseInfoFragment();
		carReleaseInfoFragment.setCarReleaseFragment(this);
		// The add order fixes the page indices used throughout: 0 is the form and 1 is the "my"
		// list.
		viewList.add(carReleaseInfoFragment);
		viewList.add(carReleaseMyInfoFragment);

		body = (ViewPager) mHomeView.findViewById(R.id.body);
		bodyAdapter = new MyFragmentPageAdapter(getActivity()
				.getSupportFragmentManager(), viewList);

		bodyAdapter.setLisencer(new PageSelectedLisener() {
			// Starts at 0, matching the initial page, so an early selection of page 0 moves
			// nothing.
			private int lastPosition;
			@Override
			public void onPageSelected(int position) {
				if (lastPosition != position) {
					int desX = screenWidth / 2;
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) scrollViewTabLine
							.getLayoutParams();
					TranslateAnimation animation;
					// With desX = 540 and a move from 0 to 1, the margin becomes 539 and the line
					// slides in from 539 pixels left. A move from 1 to 0 sets the margin to 0 and
					// slides in from 540 pixels right.
					if (position > lastPosition) {
						layout.leftMargin = (desX - 1) * position;
						scrollViewTabLine.setLayoutParams(layout);

						animation = new TranslateAnimation(-(desX - 1), 0, 0, 0);
					} else {
						layout.leftMargin = desX * position;
						scrollViewTabLine.setLayoutParams(layout);

						animation = new TranslateAnimation(desX, 0, 0, 0);
					}
					animation.setDuration(300);
					scrollViewTabLine.startAnimation(animation);
				}

				lastPosition = position;
				
				if (lastPosition == 1) { // 切换到我的发货
					// Refreshes the list only when the form reports a cargo just sent, so plain
					// tab switching keeps the current list.
					if (carReleaseInfoFragment.checkIsJustSendNewCargo()) {
						carReleaseMyInfoFragment.refreshPull(); 
					}
					rightBtn.setVisibility(View.VISIBLE);
					rightBtn.setImageResource(R.drawable.release_screen);
					scrollViewItemTabSearch.setTextColor(getResources().getColor(R.color.black_text));
					scrollViewItemTabAsk.setTextColor(getResources().getColor(R.color.green_text2));
				} else {
					
					scrollViewItemTabSearch.setTextColor(getResources().getColor(R.color.green_text2));
					scrollViewItemTabAsk.setTextColor(getResources().getColor(R.color.black_text));

					rightBtn.setVisibility(View.GONE);
				}

			}
		});

		body.setAdapter(bodyAdapter);
		// The adapter is also the page-change listener, and it forwards each selection to the
		// listener set above.
		body.setOnPageChangeListener(bodyAdapter);
		MenuAndTabOnClickListener lisenter = new MenuAndTabOnClickListener();
		scrollViewItemTabSearch.setOnClickListener(lisenter);
		scrollViewItemTabAsk.setOnClickListener(lisenter);
		// Overrides the colour of the second tab after setup; any later page selection replaces it
		// with black or green.
		scrollViewItemTabAsk.setTextColor(getResources().getColor(
				R.color.froget_password_text));
	}

	private class MenuAndTabOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scroll_view_item_tab_search:
				body.setCurrentItem(0);
				break;
			case R.id.scroll_view_item_tab_ask:
				// Hides the soft keyboard that the form page may have opened before showing the
				// list.
				InputMethodManagerUtils.hide(mActivity);
				body.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Serves a fixed list of fragments by index and relays page selections to one optional
	 * PageSelectedLisener.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter implements
			ResetObserver, ViewPager.OnPageChangeListener {

		private ArrayList<Fragment> fragments;

		private PageSelectedLisener lisencer;
		private int position;

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPageAdapter(FragmentManager supportFragmentManager,
				ArrayList<Fragment> fragments) {
			super(supportFragmentManager);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {

			// Returns the same instance each time; FragmentPagerAdapter calls this only when its
			// manager has no fragment for the position yet.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		public void setLisencer(PageSelectedLisener lisencer) {
			this.lisencer = lisencer;
		}

		@Override
		public void onReset() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Stores the index, then notifies the listener if one was set.
		 */
		@Override
		public void onPageSelected(int position) {
			this.position = position;
			if (lisencer != null) {
				lisencer.onPageSelected(position);
			}
		}

	}

	public interface PageSelectedLisener {
		public void onPageSelected(int position);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Forwards results only while the list fragment is attached, so a request started from
		// that page is answered there.
		if (carReleaseMyInfoFragment != null && carReleaseMyInfoFragment.isAdded()) {
			carReleaseMyInfoFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
