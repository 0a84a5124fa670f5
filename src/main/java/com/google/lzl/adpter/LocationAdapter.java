/*
 * Shows LocationInfo names as centred text rows and highlights the row at mSelectedPosition.
 * Callers change the data or the selection through the setters and must then refresh the list
 * themselves, because neither setter notifies the adapter.
 */
package com.google.lzl.adpter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.data.LocationInfo;

import java.util.List;

/**
 * 省/市/县选择列表的适配器，选中行高亮
 */
public class LocationAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<LocationInfo> mDatas;
	/**
	 * Any position outside the list, such as -1, highlights no row.
	 */
	private int mSelectedPosition;

	public LocationAdapter(Activity activity, List<LocationInfo> datas, int type, int selectedPosition) {
		mActivity = activity;
		mDatas = datas;
		mSelectedPosition = selectedPosition;
	}

	public void setDatas(List<LocationInfo> datas, int type) {
		mDatas = datas;
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows nothing instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always TextViews created below, so the cast holds.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mActivity);
			// A 44 dp row height converted to pixels: at a density of 2.0 it becomes 88 px.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
					mActivity.getResources().getDisplayMetrics());
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
		tv.setText(mDatas.get(position).getName());
		// The selected row gets custom_background text on white; the others get black text on a
		// transparent background.
		boolean selected = position == mSelectedPosition;
		tv.setTextColor(mActivity.getResources().getColor(selected ? R.color.custom_background : R.color.black_text));
		tv.setBackgroundColor(mActivity.getResources().getColor(selected ? R.color.white : R.color.transparent));
		return tv;
	}
}
