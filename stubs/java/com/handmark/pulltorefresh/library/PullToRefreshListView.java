// Stand-in for Android-PullToRefresh's PullToRefreshListView: header and footer sit inside the ListView, so row 0 is the header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected void addLoadingViews(View headerView, View footerView) {
		FrameLayout top = new FrameLayout(getContext());
		top.addView(headerView);
		getRefreshableView().addHeaderView(top, null, false);
		FrameLayout bottom = new FrameLayout(getContext());
		bottom.addView(footerView);
		getRefreshableView().addFooterView(bottom, null, false);
	}
}
