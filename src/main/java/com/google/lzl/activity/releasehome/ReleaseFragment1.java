/*
 * Publish page with a title bar and a two-page ViewPager of child fragments under a tab strip.
 * onAttach stores the screen width, which sizes a coloured underline to half the screen. The
 * adapter doubles as the pager's page-change listener and forwards each selection to a
 * PageSelectedLisener that slides the underline under the chosen tab. Tapping either tab header
 * selects its page, and the inflated view is kept across onCreateView calls.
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
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.my_interface.ResetObserver;
import com.google.lzl.utils.ScreenInfo;

import java.util.ArrayList;

/**
 * 发布页面
 *
 */
public class ReleaseFragment1 extends Fragment implements View.OnClickListener {
	private ViewPager body;
	private MyFragmentPageAdapter bodyAdapter;
	private int screenWidth;
	private ReleaseInfoActivity mActivity;
	private RelativeLayout scrollViewTab;
	private ImageView scrollViewTabLine;
	private View mHomeView;
	private View menuView;
	private ImageView titleBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	private void initTitle(View mHome) {
		mHome.findViewById(R.id.backbefore_tv).setVisibility(View.GONE);
		((TextView) mHome.findViewById(R.id.title)).setText("发布");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated once and reused on later onCreateView calls; its tab line, pager and
		// adapter are built with it, once.
		if (mHomeView == null) {
			mHomeView = inflater.inflate(R.layout.goods_release_viewpage_layout, container, false);
			initTitle(mHomeView);
			initMainView();

		}
		
		// A reused view may still be attached to its earlier container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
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
		// Width is stored before onCreateView runs because initMainView divides it between the two
		// tabs.
		ScreenInfo screenInfo = new ScreenInfo(activity);
		screenWidth = screenInfo.getWidth();
		mActivity = (ReleaseInfoActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_service:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ "0000-5550100")));
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the target activity from the given activity; switchTo performs the startActivity
	 * call.
	 */
	private void refreshView(FragmentActivity activity, Class<? extends Activity> target) {
		switchTo(activity, new Intent(activity, target));

	}

	private void switchTo(FragmentActivity activity, Intent intent) {
		activity.startActivity(intent);
	}

	// 初始化主体视图
	private void initMainView() {
		scrollViewTab = (RelativeLayout) mHomeView.findViewById(R.id.scroll_tab);
		scrollViewTabLine = new ImageView(mActivity);
		// The underline is half the screen wide, one tab's width, and fills the strip's height.
		scrollViewTabLine.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 2, RelativeLayout.LayoutParams.MATCH_PARENT));
		scrollViewTabLine.setBackgroundColor(Color.parseColor("#43a2b6"));
		scrollViewTab.addView(scrollViewTabLine);

		ArrayList<Fragment> viewList = new ArrayList<Fragment>(2);
		Fragment releaseInfoFragment = new ReleaseInfoFragment1();
		Fragment releaseMyInfoFragment = new ReleaseMyInfoFragment1();
		viewList.add(releaseInfoFragment);
		viewList.add(releaseMyInfoFragment);
		
		body = (ViewPager) mHomeView.findViewById(R.id.body);
		// Pages are attached through this fragment's child manager, so they are restored with it
		// and after its view exists.
		bodyAdapter = new MyFragmentPageAdapter(getChildFragmentManager(), viewList);
		bodyAdapter.setLisencer(new PageSelectedLisener() {
			// Starts at 0, matching the pager's first page, so selecting page 0 again moves
			// nothing.
			private int lastPosition;
			@Override
			public void onPageSelected(int position) {
				if (lastPosition != position) {
					int desX = screenWidth / 2;
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) scrollViewTabLine
							.getLayoutParams();
					TranslateAnimation animation;
					if (position > lastPosition) {
						// With a 1080-pixel screen, desX is 540; moving to page 1 sets leftMargin
						// to 540 and animates from -540 to 0, so the line slides right from the
						// first tab.
						layout.leftMargin = position * desX;
						scrollViewTabLine.setLayoutParams(layout);
						animation = new TranslateAnimation(-desX, 0, 0, 0);
					} else {
						// Going back to page 0 sets leftMargin to 0 and animates from +540, so the
						// line slides left.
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
		// Registering the adapter as the page listener is what lets onPageSelected reach the
		// lisencer; this call replaces any listener set earlier.
		body.setOnPageChangeListener(bodyAdapter);

		MenuAndTabOnClickListener lisenter = new MenuAndTabOnClickListener();
		mHomeView.findViewById(R.id.scroll_view_item_tab_search)
				.setOnClickListener(lisenter);
		mHomeView.findViewById(R.id.scroll_view_item_tab_ask).setOnClickListener(lisenter);
	}

	private class MenuAndTabOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.scroll_view_item_tab_search:
				// Indices follow the order the pages were added to viewList: 0 is
				// ReleaseInfoFragment1 and 1 is ReleaseMyInfoFragment1.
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

	public class MyFragmentPageAdapter extends FragmentPagerAdapter implements ResetObserver, ViewPager.OnPageChangeListener {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		private ArrayList<Fragment> fragments;
		private int position;
		private PageSelectedLisener lisencer;

		public MyFragmentPageAdapter(FragmentManager supportFragmentManager, ArrayList<Fragment> fragments) {
			super(supportFragmentManager);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the instances held in the list; FragmentPagerAdapter asks only when no
			// fragment is attached yet for that position.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * @see android.support.v4.app.FragmentPagerAdapter#instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
		 */
		
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		public void setLisencer(PageSelectedLisener lisencer) {
			this.lisencer = lisencer;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			//don't do anything.
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			//don't do anything.
		}

		@Override
		public void onPageSelected(int position) {
			// Records the index, then forwards it; when no lisencer is set, the forward is
			// skipped.
			this.position = position;
            if (lisencer != null){
            	lisencer.onPageSelected(position);
            }
		}

		@Override
		public void onReset() {
		}
	}

	/**
	 * Receives the index of the newly selected page, forwarded by MyFragmentPageAdapter.
	 */
	public interface PageSelectedLisener {
		void onPageSelected(int position);
	}

}
