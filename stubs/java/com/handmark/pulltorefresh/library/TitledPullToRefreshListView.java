// Stand-in for the app's TitledPullToRefreshListView add-on to Android-PullToRefresh: the list is a TitledListView1 without header rows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.extras.TitledListView1;

public class TitledPullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public TitledPullToRefreshListView(Context context) {
		this(context, null);
	}

	public TitledPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new TitledListView1(context, attrs);
	}
}
