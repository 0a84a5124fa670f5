/*
 * Supplies one page for a custom scroll view: the ScrollViewItem base gets the page's view from
 * onCreate, which here is an empty ImageView filling its parent, and the destroy and resume hooks
 * do nothing.
 */
package com.google.lzl.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.lzl.custom_view.ScrollViewItem;

public class SearchGoods extends ScrollViewItem{

    private Context context;
	public SearchGoods(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	protected View onCreate() {
		ImageView view = new ImageView(context);
	    // The LinearLayout params are copied into plain ViewGroup.LayoutParams, so only the two
	    // MATCH_PARENT sizes carry over.
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT));
		view.setLayoutParams(params);
		return view;
	}
	@Override
	protected void onDestroy() {
	}
	@Override
	public void onResume(boolean isOverDay) {
	}
}
