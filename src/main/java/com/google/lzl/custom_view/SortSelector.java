/*
 * Shows a drop-down popup under an anchor view that offers two sort options, time and range, and
 * reports the choice through OnSortListener as a boolean that is true for time. The popup is
 * inflated on the first show and reused afterwards, and isTimeOrRange highlights the last choice
 * each time it opens. While the popup is showing, the host activity window is dimmed to 0.7 alpha
 * and restored on dismiss. Each choice can also be sent to the server through HttpManager when the
 * app's sort-log flag is enabled.
 */
package com.google.lzl.custom_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.net.HttpManager;

import org.json.JSONObject;

public class SortSelector {

	/**
	 * Static, so the values written by initLocationPop are shared by every instance.
	 */
	public static int screen_w = 0;
	public static int screen_h = 0;// 屏幕宽度、高度
	public PopupWindow mLocationPop;
	private View mPositionView;// pop上面的view

	private BaseActivity mContext;
	private LinearLayout showView;

	/**
	 * true when time was chosen last and false for range; it starts as time and picks which option
	 * is highlighted.
	 */
	private boolean isTimeOrRange = true;
	
	private TextView sortOfTimeTv;
	private TextView sortOfRangeTv;

	private OnSortListener onSortListener;

	public SortSelector(BaseActivity mContext, SelectLocation selectLocation,
			View mPositionView, OnSortListener onSortListener) {
		super();
		this.mContext = mContext;
		this.mPositionView = mPositionView;
		this.onSortListener = onSortListener;
	}

	public void showLocationPop() {
		setBackgroundAlpha(0.7f);
		// The popup and its views are built only once; later calls only recolor the options and
		// show the popup again.
		if (mLocationPop == null) {
			LayoutInflater lay = (LayoutInflater) mContext
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			showView = (LinearLayout) lay.inflate(
					R.layout.location_search_range_view, null);
			sortOfTimeTv = (TextView) showView.findViewById(R.id.sortOfTimeTv);

			sortOfRangeTv = (TextView) showView
					.findViewById(R.id.sortOfRangeTv);
			initLocationPop(showView);
		}
		
		if (isTimeOrRange) {
			sortOfTimeTv.setTextColor(mContext.getResources().getColor(
					R.color.verify_code));
			sortOfRangeTv.setTextColor(mContext.getResources().getColor(
					R.color.gray_tx));
		} else {
			sortOfRangeTv.setTextColor(mContext.getResources().getColor(
					R.color.verify_code));
			sortOfTimeTv.setTextColor(mContext.getResources().getColor(
					R.color.gray_tx));
		}
		// Listeners are set again on each show and replace the earlier ones.
		showView.findViewById(R.id.dimissTb).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLocationPop.dismiss();
					}
				});
		sortOfTimeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isTimeOrRange = true;
				// The listener is told before dismissing, then the choice is logged as "1" for
				// time; the range branch logs "2".
				onSortListener.sortListener(isTimeOrRange);
				mLocationPop.dismiss();
				
				//更新log
				updateLog("1");
				
			}
		});
		sortOfRangeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//更新log
				updateLog("2");
				
				
				isTimeOrRange = false;
				onSortListener.sortListener(isTimeOrRange);
				mLocationPop.dismiss();
				
			}
		});
		// 以下拉方式显示popupwindow
		mLocationPop.showAsDropDown(mPositionView, 0, 0);
		// Restores full window alpha on every dismiss path, including outside touches, undoing the
		// 0.7 set at the start of showLocationPop.
		mLocationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// popupWindow隐藏时恢复屏幕正常透明度
				setBackgroundAlpha(1f);
			}
		});
		mLocationPop.setAnimationStyle(R.style.PopupWindowAnimation);
	}

	/**
	 * 
	 * 日志上传
	 * 
	 */
	public void updateLog(String sortType) {
		try {
		// Logging runs only when the application object exists and getSortAcitonLog is nonzero;
		// without a PersonInfo, ticket and userId are sent as empty strings. The response is
		// ignored, and any exception is printed rather than thrown, so the sort itself is
		// unaffected.
		if (mContext != null && mContext.mApplication != null) {
			int isLogging=mContext.mApplication.getCommonResources().getSortAcitonLog();
			
			if (isLogging == 0) {
				return;
			} else {

				PersonInfo pInfo = mContext.mApplication.getPersonInfo();

				String ticket = "";
				String userId = "";
				if (pInfo != null) {
					ticket = pInfo.getTicket();
					userId = pInfo.getId() + "";
				}

				QueryInfo info = new QueryInfo();
				info.setMaxId("");
				info.setTicket(ticket);
				info.setUserId(userId);
				info.setSortType(sortType);

				HttpManager mHttp = HttpManager.getInstance(null, mContext);
				mHttp.transportsortlog(info, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {

					}
				});

			}

		}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Changes the alpha of the whole activity window, so everything behind the popup fades.
	 */
	private void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mContext.getWindow().setAttributes(lp);
	}

	// 初始化
	@SuppressWarnings("deprecation")
	public void initLocationPop(View view) {
		screen_w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		screen_h = mContext.getWindowManager().getDefaultDisplay().getHeight();

		// The width is the screen width at the first show and is not recomputed, because the popup
		// is reused.
		mLocationPop = new PopupWindow(view, screen_w, WindowManager.LayoutParams.WRAP_CONTENT);// 宽度为屏幕宽度，高度自适应
		// 设置背景
		mLocationPop
				.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.color.white));
		// 点击popupwindow外让其消失
		mLocationPop.setOutsideTouchable(true);
		mLocationPop.setTouchable(true);
		mLocationPop.update();
		mLocationPop.setFocusable(true);
		view.setFocusableInTouchMode(true);

	}	
	
	/**
	 * The new anchor takes effect on the next showLocationPop.
	 */
	public void setPositionView(Button mSortBut) {
		this.mPositionView = mSortBut;
	}

	public interface OnSortListener {
		public void sortListener(boolean isTimeOrRange);
	}

}
