/*
 * Hosts a two-page ViewPager (SearchGoods and MyInfo) under a tab strip whose indicator line is
 * half the screen wide. ScrollViewAdapter is both the pager's adapter and its page-change
 * listener, and it forwards selections to a PageSelectedLisener. That listener moves and animates
 * the indicator to the selected page's half. Tapping a tab only sets the pager's current item, so
 * taps and swipes move the indicator through the same path.
 */
package com.google.lzl.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.lzl.R;
import com.google.lzl.custom_view.ScrollViewAdapter;
import com.google.lzl.custom_view.ScrollViewItem;
import com.google.lzl.fragment.MyInfo;
import com.google.lzl.fragment.SearchGoods;
import com.google.lzl.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面(包括search_view和ask_view两个界面的切换展示)
 */

public class MainActivity extends BaseActivity {

	/**
	 * Read from ScreenInfo in onCreate before initMainView, because the indicator's width and
	 * travel are derived from it.
	 */
	private int screenWidth;
	/**
	 * main左边悬浮菜单
	 */
	private View menuView;
	/**
	 * 最上面一条，显示的是返回/前进按钮和搜索框
	 */
	private ImageView titleBarView;
	/**
	 * 主体(包括tab条和search_view和ask_view两个界面的切换展示)
	 */
	private ViewPager body;
	private ScrollViewAdapter bodyAdapter;
	/**
	 * 主体中按钮区 （第一条）
	 */
	private RelativeLayout scrollViewTab;
	/**
	 * 主体中按钮区 （第一条）（当前位置指示灯）
	 */
	private ImageView scrollViewTabLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_viewpage_layout);
		ScreenInfo screenInfo = new ScreenInfo(this);
		screenWidth = screenInfo.getWidth();
		initMainView();
	}

	/**
	 * 初始化主界面
	 */
	private void initMainView() {
		menuView = super.findViewById(R.id.main_menu);

		titleBarView = (ImageView) super.findViewById(R.id.main_title_bar);
		// body初始化
		scrollViewTab = (RelativeLayout) super.findViewById(R.id.scroll_tab);
		scrollViewTabLine = new ImageView(this);
		// One slot per page: on a 1080-pixel-wide screen the line is 540 wide.
		LayoutParams ly = new LayoutParams(screenWidth / 2,LayoutParams.FILL_PARENT);
		scrollViewTabLine.setLayoutParams(ly);
		scrollViewTabLine.setBackgroundColor(Color.parseColor("#43a2b6"));
		scrollViewTab.addView(scrollViewTabLine);

		List<ScrollViewItem> viewList = new ArrayList<ScrollViewItem>(2);
		viewList.add(new SearchGoods(this));
		viewList.add(new MyInfo(this));

		body = (ViewPager) super.findViewById(R.id.body);
		bodyAdapter = new ScrollViewAdapter(viewList);
		bodyAdapter.setLisencer(new ScrollViewAdapter.PageSelectedLisener() {

			// Starts at 0, matching the pager's first page, so the first real change is detected.
			private int lastPosition;

			@Override
			public void onPageSelected(int position) {
				// Worked case with desX 540: moving from 0 to 1 sets leftMargin to 540 and
				// animates from -540 to 0, so the line slides right from its old slot. Moving back
				// sets leftMargin to 0 and animates from +540, so it slides left.
				if (lastPosition != position) {
					int desX = screenWidth / 2;
					RelativeLayout.LayoutParams layout = (LayoutParams) scrollViewTabLine.getLayoutParams();
					TranslateAnimation ta;
					if (position > lastPosition) {
						layout.leftMargin = desX*position;
						scrollViewTabLine.setLayoutParams(layout);
						ta = new TranslateAnimation(-desX, 0, 0, 0);
					} else {
						
						layout.leftMargin = desX*position;
						scrollViewTabLine.setLayoutParams(layout);
						ta = new TranslateAnimation(desX, 0, 0, 0);
					}
					ta.setDuration(300);
					scrollViewTabLine.startAnimation(ta);
				}
				// Updated even when the position repeats, so the next call compares against the
				// page now shown.
				lastPosition = position;
			}

		});
		body.setAdapter(bodyAdapter);
		// Registering the adapter as the page-change listener is what lets swipes reach the
		// PageSelectedLisener set above.
		body.setOnPageChangeListener(bodyAdapter);
		MenuAndTabOnClickListener lisenter = new MenuAndTabOnClickListener();
		menuView.setOnClickListener(lisenter);
		titleBarView.setOnClickListener(lisenter);

		super.findViewById(R.id.scroll_view_item_tab_search).setOnClickListener(lisenter);
		super.findViewById(R.id.scroll_view_item_tab_ask).setOnClickListener(lisenter);
	}

	/**
	 * 针对menu菜单处理点击监听事件，包含tab按钮切换
	 */
	private class MenuAndTabOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scroll_view_item_tab_search:
				// setCurrentItem raises the pager's page-selected event when the page changes,
				// which moves the indicator just as a swipe would.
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
}
