/*
 * Shows a dropdown grid of distance choices for either the start point or the destination point
 * and reports the tapped distance to the range listener. The start and destination lists and their
 * defaults come from the application's CommonResources when the pop is constructed.
 * setCurrentRange must set the current distance before the grid binds, because every row compares
 * against it to mark the selected button. showPop builds the window and adapter on its first call;
 * setPostionView uses that adapter, so it works only after the first showPop. Background dimming
 * to 0.5 is undone by the dismiss listener.
 */
package com.google.lzl.custom_view;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.SelectLocationActivity;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.SearchDistanceParam;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationRangePop {

	private BaseActivity mActivity;
	private PopupWindow mPopupWindow;
	private SelectLocationActivity.OnSelectorRangeListener mRangeListener;
	private View mPostionView;
	/**
	 * Chooses which list and which default are used: true for the start point, false for the
	 * destination.
	 */
	private boolean isStart = true; // 是起始点还是目的点（起始点true，目的点false）
	private List<SearchDistanceParam> mStartDistances;
	private List<SearchDistanceParam> mDestDistances;
	private SearchDistanceParam startDistanceDefaultValue;
	private SearchDistanceParam destDistanceDefaultValue;
	/**
	 * Distance key of the selected option, compared case-insensitively with each entry's
	 * getDistance().
	 */
	private String mCurrentDisatan; // 当前距离
	private MyAdapter myAdapter;
	private int widthPixels ;
	

	public SelectLocationRangePop(BaseActivity mActivity, View mPostionView,
			SelectLocationActivity.OnSelectorRangeListener rangeListener, boolean isStartOrDestPoint) {
		this.mActivity = mActivity;
		this.mPostionView = mPostionView;
		this.mRangeListener = rangeListener;
		this.isStart = isStartOrDestPoint;

		initResource();
	}

	public void showPop() {
		// Dims before the first call builds the window, so the nested showPop dims again before
		// showing.
		backgroundAlpha(0.5f);
		if (mPopupWindow != null) {
			View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			// Anchors below mPostionView as it is at this moment, so a new view passed to
			// setPostionView moves the next drop-down.
			mPopupWindow
					.showAsDropDown(mPostionView);
			
		} else {
			initPop();
			showPop();
		}
	}

	/**
	 * Reads the lists and default values once, in the constructor, and keeps the returned
	 * references.
	 */
	private void initResource() {

		TYTApplication app = (TYTApplication) mActivity.getApplication();
		CommonResources commonResources = app.getCommonResources();
		startDistanceDefaultValue = commonResources
				.getStartDistanceDefaultValue();
		destDistanceDefaultValue = commonResources.getDestDistanceDefaultValue();
		mStartDistances = commonResources.getStartDistances();
		mDestDistances = commonResources.getDestDistances();

	}

	private void initPop() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mActivity);
		View contentView = mLayoutInflater.inflate(
				R.layout.select_location_range, null);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Back on key-down closes the popup; returning false leaves the event unconsumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {  
			        switch (keyCode) {  
			        case KeyEvent.KEYCODE_BACK:  
			        	
				        	mPopupWindow.dismiss();

				        break;
			        }  
			    }  
				return false;
			}
		});
		initInsideView(contentView);

		// Measures with zero specs, which is UNSPECIFIED mode, so the content takes its natural
		// size.
		contentView.measure(0, 0);
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		widthPixels = dm.widthPixels;
		// 屏幕高度
		int heightPixels = dm.heightPixels;

		int keyWidth = (int) ((widthPixels - 50 * 2) * 1.0f / 5);
		int keyHeight = (int) ((heightPixels - 50 * 20) * 1.0f / 50);

		// Fills the screen width, with height following the grid content.
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setTouchable(true);
				
		 // Focus lets the popup's content receive key events such as the back key.
		 mPopupWindow.setFocusable(true);
			
		mPopupWindow.update();
		mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.color.transparent));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

	}

	int offset = 0;

	private void initInsideView(View contentView) {

		GridView mGridView = (GridView) contentView.findViewById(R.id.rangeNumParent);

		// The adapter is created once and reused, loaded with the list for the current isStart.
		if (myAdapter == null) {
			myAdapter = new MyAdapter();
			myAdapter.setCurrentData();
		}
		mGridView.setAdapter(myAdapter);

	}

	class MyAdapter extends BaseAdapter {

		String[] rangeTexts = new String[] { "50公里", "100公里", "200公里",
				"300公里" ,"50公里", "100公里", "200公里",
				"300公里","50公里", "100公里", "200公里",
				"300公里" };
		/**
		 * Copy of the entries from either the start or the destination list; its size sets the
		 * grid's item count.
		 */
		List<SearchDistanceParam> tempList = new ArrayList<>();

		public int getCount() {
			return tempList.size();
		}

		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout mLinearlayout = null;
			Button mButton;
			// A new row stores its button as the tag so recycled rows find it without another
			// lookup.
			if (convertView == null) {
				mLinearlayout = (LinearLayout) View.inflate(mActivity,
						R.layout.gridview_normal_item, null);
				mButton = (Button) mLinearlayout.findViewById(R.id.rangeBtn);
				mLinearlayout.setTag(mButton);
				convertView = mLinearlayout;
			} else {
				mButton = (Button) convertView.getTag();
			}
			
			// Clears selection first because a recycled button may still be highlighted from its
			// previous position.
			mButton.setSelected(false);
			mButton.setTextColor(mActivity.getResources().getColor(R.color.text_color));
			if(mCurrentDisatan.equalsIgnoreCase(tempList.get(position).getDistance())){
				mButton.setSelected(true);
				mButton.setTextColor(mActivity.getResources().getColor(R.color.white));
			}
						
			mButton.setText(tempList.get(position).getDistanceDisplayText());
			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 更新当前距离
					mCurrentDisatan = tempList.get(position).getDistance();

					mRangeListener.onSelectRangeListener(mCurrentDisatan);
					mPopupWindow.dismiss();

				}
			});

			return convertView;
		}

		/**
		 * Replaces the contents rather than appending, so switching between start and destination
		 * leaves no stale entries.
		 */
		public void setCurrentData() {
			tempList.clear();
			if (isStart) {
				tempList.addAll(mStartDistances);
			} else {
				tempList.addAll(mDestDistances);

			}
			notifyDataSetChanged();

		}

	}

	// 更新弹出位置及数据
	public void setPostionView(View mSelectStartRangeBut, boolean isStart) {
		this.mPostionView = mSelectStartRangeBut;
		this.isStart = isStart;
		// Reloads the grid for the new mode; the current distance is not changed here.
		myAdapter.setCurrentData();
	}

	public void setCurrentRange(String distance) {
		// An empty or null distance falls back to the default for the current mode: with isStart
		// false and "" it takes destDistanceDefaultValue.getDistance().
		if (!TextUtils.isEmpty(distance)) {
			mCurrentDisatan = distance;
		} else {
			if (isStart) {
				mCurrentDisatan = startDistanceDefaultValue.getDistance();
			} else {
				mCurrentDisatan = destDistanceDefaultValue.getDistance();
			}
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

}
