// Stand-in for Android-PullToRefresh's PullToRefreshExpandableListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		this(context, null);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// A plain ExpandableListView, not the library's internal subclass with its own empty-view
		// handling.
		return new ExpandableListView(context, attrs);
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
