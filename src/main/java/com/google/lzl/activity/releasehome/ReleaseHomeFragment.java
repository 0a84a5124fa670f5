/*
 * Builds a two-page swipeable panel under a tab strip and routes button clicks to the host screen
 * or to other activities. The view is inflated once, and initMainView then adds a blue indicator
 * half the screen wide, a ViewPager over two child fragments, and click handlers for the two tab
 * headers. MyFragmentPageAdapter also serves as the pager's page change listener and passes each
 * selected index to an anonymous PageSelectedLisener, which moves and animates the indicator.
 * onAttach must run before initMainView, because initMainView reads screenWidth and mActivity.
 * onClick switches tabs on ReleaseInfoActivity, starts activities or a phone call, or logs out.
 */
package com.google.lzl.activity.releasehome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import com.google.lzl.R;
import com.google.lzl.activity.LoginActivity;
import com.google.lzl.activity.MyReleaseActivity;
import com.google.lzl.background.TytService;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.my_interface.ResetObserver;
import com.google.lzl.net.RequestImageManager;
import com.google.lzl.utils.ScreenInfo;

import java.util.ArrayList;

public class ReleaseHomeFragment extends Fragment implements View.OnClickListener {
	private View mHomeView;
	private Activity mActivity;
	/**
	 * Set from ScreenInfo in onAttach; both the indicator width and the distance it slides are
	 * half of this value.
	 */
	private int screenWidth;

	private ImageView titleBarView;
	private View menuView;
	private RelativeLayout scrollViewTab;
	private ViewPager body;
	private ImageView scrollViewTabLine;// 标签栏上得蓝色长条
	private MyFragmentPageAdapter bodyAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept in a field, so later calls to onCreateView reuse it instead of
		// inflating again; its tab line, pager and adapter are built with it, once.
		if (mHomeView == null) {
			mHomeView = inflater.inflate(R.layout.release_viewpage_layout, container, false);
			initMainView();
		}
		// A view reused from an earlier call may still sit in the old container, and adding a view
		// that already has a parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) mHomeView.getParent();
		if (parent != null) {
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
		// onAttach runs before onCreateView, so the width and activity reference are ready when
		// initMainView first reads them.
		ScreenInfo screenInfo = new ScreenInfo(activity);
		screenWidth = screenInfo.getWidth();

		mActivity = activity;
		super.onAttach(activity);
		RequestImageManager.init(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Maps the two tab headers to pages 0 and 1; setCurrentItem then fires onPageSelected through
	 * the adapter, so the indicator moves the same way as on a swipe.
	 */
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
			}
		}
	}

	/**
	 * Callback the adapter calls with the index of each newly selected page.
	 */
	public static interface PageSelectedLisener {
		public void onPageSelected(int position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both cases cast the host to ReleaseInfoActivity and pass it a bottom-bar view whose id
		// onTabClicked maps to a tab: search_page_ll gives tab 0, release_page_ll gives tab 1.
		case R.id.releasebut:
			((ReleaseInfoActivity) mActivity).replaceFragment(mActivity.findViewById(R.id.search_page_ll));
			break;
		case R.id.searchbut:
			((ReleaseInfoActivity) mActivity).replaceFragment(mActivity.findViewById(R.id.release_page_ll));
			break;
		case R.id.home_mrelease:
			refreshView(getActivity(), MyReleaseActivity.class);
			break;
		case R.id.contact_service:
			startActivity(new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:0000-0000000")));
			break;

		// Logout order: stop the background service, then start login in a new task, then clear
		// the tracked activities, then finish the host unless it is already finishing.
		case R.id.compile_bt:
			getActivity().stopService(new Intent(mActivity.getApplicationContext(), TytService.class));
			
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			TYTApplication tyt = (TYTApplication) mActivity.getApplication();
			tyt.cleanActivity();//清除所有Activity
			if(!mActivity.isFinishing()){
				mActivity.finish();
			}
			break;
		}
	}

	private void refreshView(FragmentActivity activity,
			Class<? extends Activity> target) {
		switchTo(activity, new Intent(activity, target));

	}

	private void switchTo(FragmentActivity activity, Intent intent) {
		activity.startActivity(intent);
	}
	private void initMainView() {
		scrollViewTab = (RelativeLayout) mHomeView.findViewById(R.id.scroll_tab);
		scrollViewTabLine = new ImageView(mActivity);
		// Two tabs share the strip, so the indicator is half the screen wide; on a 1080 px screen
		// it is 540 px.
		scrollViewTabLine.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 2, RelativeLayout.LayoutParams.MATCH_PARENT));
		scrollViewTabLine.setBackgroundColor(Color.parseColor("#43a2b6"));
		scrollViewTab.addView(scrollViewTabLine);

		// List order sets the page index: 0 is ReleaseInfoFragment and 1 is ReleaseMyInfoFragment,
		// matching the indexes the tab-header clicks use.
		ArrayList<Fragment> viewList = new ArrayList<Fragment>(2);
		ReleaseInfoFragment releaseInfo = new ReleaseInfoFragment();
		ReleaseMyInfoFragment releaseMy = new ReleaseMyInfoFragment();

		viewList.add(releaseInfo);
		viewList.add(releaseMy);
		body = (ViewPager) mHomeView.findViewById(R.id.body);
		// The child fragment manager is used because these pages are nested inside this fragment.
		bodyAdapter = new MyFragmentPageAdapter(getChildFragmentManager(), viewList);
		bodyAdapter.setLisencer(new PageSelectedLisener() {

			// Starts at 0, the pager's first page, so selecting page 0 first moves nothing.
			private int lastPosition;

			@Override
			public void onPageSelected(int position) {
				if (lastPosition != position) {
					// The margin is set to the final spot at once, and the animation starts offset
					// by one tab and slides back to zero. With desX 540 and a move from 0 to 1,
					// leftMargin becomes 540 and the line is drawn from -540, so it appears to
					// slide from 0 to 540. A move from 1 to 0 sets leftMargin to 0 and starts at
					// +540.
					int desX = screenWidth / 2;
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) scrollViewTabLine
							.getLayoutParams();
					TranslateAnimation animation;
					if (position > lastPosition) {// 向左滑动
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
			}
		});
		body.setAdapter(bodyAdapter);
		// Registering the adapter as the listener makes its onPageSelected forward to the
		// indicator callback.
		body.setOnPageChangeListener(bodyAdapter);
		MenuAndTabOnClickListener lisenter = new MenuAndTabOnClickListener();
		mHomeView.findViewById(R.id.scroll_view_item_tab_search).setOnClickListener(lisenter);
		mHomeView.findViewById(R.id.scroll_view_item_tab_ask).setOnClickListener(lisenter);
	}

    public class MyFragmentPageAdapter extends  FragmentPagerAdapter implements ResetObserver,ViewPager.OnPageChangeListener {

        private ArrayList<Fragment> fragments;
		private PageSelectedLisener lisencer;
		/**
		 * Holds the last index reported by onPageSelected.
		 */
		private int position;


		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPageAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> viewList) {
			super(supportFragmentManager);
			this.fragments = viewList;
		}

		@Override
		public Fragment getItem(int index) {
			// FragmentPagerAdapter calls this only when no fragment for the position is already in
			// the manager, and it returns the same instances held in the list.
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
		public void onReset() {
		}

		@Override
		public void onPageScrollStateChanged(int state)  {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			if(lisencer != null){
				lisencer.onPageSelected(position);
			}
		}

		public void setLisencer(PageSelectedLisener lisencer) {
			this.lisencer = lisencer;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
    }
}
