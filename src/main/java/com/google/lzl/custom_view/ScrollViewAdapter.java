/*
 * A pager adapter over ScrollViewItem pages that also listens for page changes. instantiateItem
 * builds each page's view and tells initView whether it is the current page. onPageSelected
 * records the new page, calls initView(false) and show on it, then notifies the optional listener.
 * The adapter must also be added as the ViewPager's page-change listener, otherwise mCurrent stays
 * 0.
 */
package com.google.lzl.custom_view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ScrollViewItem页面的适配器，页面首次显示时才创建
 */
public class ScrollViewAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private List<ScrollViewItem> mItems;
	private PageSelectedLisener mLisener;
	/**
	 * Index of the selected page; it starts at the first page.
	 */
	private int mCurrent = 0;

	public ScrollViewAdapter(List<ScrollViewItem> items) {
		mItems = items;
	}

	public void setLisencer(PageSelectedLisener lisener) {
		mLisener = lisener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is its view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ScrollViewItem item = mItems.get(position);
		item.initView(position == mCurrent);
		View view = item.getView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; the item stays in mItems and is rebuilt through initView when
		// shown again.
		container.removeView((View) object);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrent = position;
		ScrollViewItem item = mItems.get(position);
		item.initView(false);
		item.show();
		if (mLisener != null) {
			mLisener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface PageSelectedLisener {
		void onPageSelected(int position);
	}
}
