/*
 * Shows a centered popup grid of vehicle plate prefix characters and passes the tapped one to the
 * selector listener. showPop builds the window through initViwe on its first call, shows it over
 * the position view and dims the activity window to 0.6 alpha. Dismissal, whether from a tap on a
 * cell or a touch outside, runs the dismiss listener, which restores full opacity. initViwe sets
 * the cell width before creating the adapter, and the adapter reads that width whenever it
 * inflates a new cell.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.lzl.R;
import com.google.lzl.activity.searchhome.CarAttestationActivity;

public class SelectCarLocationPop {
	private Activity mActivity;
	private PopupWindow popupWindow;
	private CarAttestationActivity.OnSelectorListener mOnSelectorListerner;
	private View postionView;
	/**
	 * Side length in pixels of each square grid cell; initViwe replaces this default before the
	 * adapter exists.
	 */
	private int width = 60;
	

	public SelectCarLocationPop(Activity mActivity,
			View pv,
			CarAttestationActivity.OnSelectorListener mOnitemClickListener) {
		this.mActivity = mActivity;
		this.postionView = pv;
		this.mOnSelectorListerner = mOnitemClickListener;
	}
 

	public void initViwe() {
		View selectPopView = LayoutInflater.from(mActivity).inflate( R.layout.select_location_pop, null);
		
		// 获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		int widthPixels = dm.widthPixels;
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();// 手机屏幕的宽度
		
		// Splits the screen width minus two 50 px margins into seven columns, truncated: a 1080 px
		// screen gives (1080 - 100) / 7 = 140 px.
		this.width =  (int) ((widthPixels - 50 * 2) * 1.0f / 7);
		
		int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();// 手机屏幕的高度

		
		GridView gridView = (GridView) selectPopView.findViewById(R.id.carNumberPlateGv);

		MyAdapter myAdapter = new MyAdapter(mActivity);

		gridView.setAdapter(myAdapter);
		

		// Both dimensions wrap the content, so the popup's size follows the grid and its cell
		// width.
		popupWindow = new PopupWindow(selectPopView,
				 ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);

		postionView.setFocusableInTouchMode(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setTouchable(true);
		// Setting a background lets the window receive outside touches and close on them, as
		// setOutsideTouchable asks.
		popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.regedit_input));
		popupWindow.setFocusable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Binds one cell per plate prefix; the last entry is drawn as an image with a colored
	 * background instead of a text button.
	 */
	class MyAdapter extends BaseAdapter {
			
		MyAdapter(Context context){
			this.context = context;
		}
		
		 private Context context;
		
		String[] carPlateHeads = new String[] { "京", "津", "冀", "晋", "蒙", "辽", "吉",
				"黑", "沪", "苏", "浙", "皖","闽", "赣", "鲁", "豫", "湘", 
				"鄂", "粤", "琼", "桂", "甘", "陕", "新", "青", "宁",  "渝", "川", "贵", "云", 
				"藏", "台", "澳", "港","X" };


		 

		public int getCount() {
			return carPlateHeads.length;
		}
		
		/**
		 * Returns the position index itself, not the prefix string.
		 */
		public Object getItem(int item) {
			return item;
		}
		
		public long getItemId(int id) {
			return id;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			Button btn;
			ImageView img;
			View frame;
			// Only a newly inflated cell gets its button and spacer sized to width x width;
			// recycled cells keep the size they already have.
			if (convertView == null) {
				view = View.inflate(context, R.layout.gridview_item, null);
				btn = (Button) view.findViewById(R.id.btn);
				LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(width,width);
				btn.setLayoutParams(layoutParams);
				img = (ImageView) view.findViewById(R.id.img);
				Button spaceBtn = (Button) view.findViewById(R.id.gridview_space);
				FrameLayout.LayoutParams  frameLayoutParams = new FrameLayout.LayoutParams(width,width);
				spaceBtn.setLayoutParams(frameLayoutParams);
				frame = view.findViewById(R.id.fl_space);
			}else{
				view = convertView;
				frame = view.findViewById(R.id.fl_space);
				img = (ImageView) view.findViewById(R.id.img);
				btn = (Button) view.findViewById(R.id.btn);
			}
			
			
			// Listeners are set on every bind so a recycled cell reports the prefix for its
			// current position; button and image report the same string.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  mOnSelectorListerner.onSelectListener(carPlateHeads[position]);
					  popupWindow.dismiss();
				}
			});
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  mOnSelectorListerner.onSelectListener(carPlateHeads[position]);
					  popupWindow.dismiss();
				}
			});
			
			// Every visibility and background is set in both branches because a recycled cell may
			// last have shown the other layout; with 35 entries only position 34 takes the image
			// branch.
			int lastPostion = carPlateHeads.length -1 ;
			if(lastPostion == position){
				view.setBackgroundColor(context.getResources().getColor(R.color.verify_code));
				img.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
			}else{
				frame.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}

			btn.setText(carPlateHeads[position]);

			return view;
		}
	}

	public void showPop() {
		if (popupWindow != null) {
			popupWindow.showAtLocation(postionView,
					   Gravity.CENTER, 0, 0);
		} else {
			initViwe();
			showPop();
		}
		
		// Runs after the window is shown, including on the first call, which builds and shows the
		// popup through the nested showPop.
		backgroundAlpha(0.6f);
	}
	

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window: 1 is opaque, lower values make it more
		// transparent.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}
	


}
