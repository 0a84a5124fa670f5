/*
 * Shows full-screen guide overlays in a PopupWindow and a one-off confirmation dialog, remembering
 * in SharedPreferences which guides were dismissed. The constructor loads three seen-flags.
 * showGuidanceView inflates the guide layout, gives it a background image and shows it over the
 * Activity's decor view. Tapping the guide dismisses the popup, and the dismiss listener marks the
 * current key as seen, both in memory and in preferences. showGuidanceDialog only reads its flag,
 * which is set only when a guide shown with the matching key is dismissed.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.activity.BaseActivity;

public class GuidanceView {
	private PopupWindow mPop;
	private String mCurrentKey;
	private SharedPreferences sp;
	private boolean isGuidanceSelectLocation;
	private boolean isGuidanceSearch;
	private boolean isGuidanceSelectLocationDialog;
	/**
	 * Layout id of the cached guiView; it starts at 0, so the first call inflates.
	 */
	private int mCurrentViewId;
	private View guiView;

	/**
	 * 指导界面层
	 * @param sp 偏好设置
	 */
	public GuidanceView(SharedPreferences sp) {
		this.sp=sp;
		isGuidanceSelectLocation=sp.getBoolean("is_guidance_select_loaction", false);
		isGuidanceSearch=sp.getBoolean("is_guidance_search", false);
		isGuidanceSelectLocationDialog=sp.getBoolean("is_guidance_select_loaction_dialog", false);
	}
	
	/**
	 *  指导界面
	 * @param spKey
	 * @param act
	 * @param viewId
	 * @param imageId
	 */
	@SuppressWarnings("deprecation") 
	public void showGuidanceView(String spKey,Activity act,int viewId,int imageId){// 选择地址获取隐藏指导界面
		boolean isNext=true;
		// Dismissal stores spKey as seen. Only these two keys are checked for having been seen; any
		// other spKey still shows the guide.
		mCurrentKey=spKey;
		if(spKey.equals("is_guidance_select_loaction")){
			mCurrentKey="is_guidance_select_loaction";
			if(isGuidanceSelectLocation)
				isNext=false;
		}
		if(spKey.equals("is_guidance_search")){
			mCurrentKey="is_guidance_search";
			if(isGuidanceSearch)
				isNext=false;
		}
		
		if(isNext){
			// The guide view is re-inflated only when the layout id changes; the same view gets
			// the new background each time.
			if(mCurrentViewId!=viewId){
				mCurrentViewId=viewId;
				guiView=View.inflate(act, viewId, null);
			}
			guiView.setBackgroundResource(imageId);
			initPopup(guiView,act);
		}
	}
	/**
	 * 
	 * @param guiView 当前指导视图
	 * @param act 当前调用活动界面
	 */
	private void initPopup(View guiView,Activity act) {
		if(mPop==null){
			// Created once, MATCH_PARENT on both sides. Later calls reuse this
			// instance with the current guide as its content.
			mPop=new PopupWindow(guiView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		}
		mPop.setContentView(guiView);
		
		mPop.showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER, 0, 0); 
		mPop.setOutsideTouchable(true);
		mPop.setTouchable(true);
		mPop.update();
		mPop.setFocusable(true);
		
		guiView.setFocusableInTouchMode(true);
		
		// A click anywhere on the guide closes it, which triggers the dismiss listener below.
		guiView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
		mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (mCurrentKey.equals("is_guidance_select_loaction")) {
					isGuidanceSelectLocation=true;
				}
				if (mCurrentKey.equals("is_guidance_search")) {
					isGuidanceSearch=true;
				}
				if (mCurrentKey.equals("is_guidance_select_loaction_dialog")) {
					isGuidanceSelectLocationDialog=true;
				}
				// commit writes synchronously, so the flag is saved before the listener returns.
				sp.edit().putBoolean(mCurrentKey, true).commit();
			}
		});
	}
	
	/**
	 *  根据当前偏好设置选择是否显示位置选择提示
	 * @param act
	 * @param listen1
	 */
	public void showGuidanceDialog(BaseActivity act,SweetAlertDialog.OnSweetClickListener listen1) {
		if (!isGuidanceSelectLocationDialog) {
			showProgress(act, "将为您自动匹配出发地周边的货物信息！", SweetAlertDialog.NORMAL_TYPE,listen1);
		}
	}
	
	private void showProgress(BaseActivity mActivity, String info,int type,SweetAlertDialog.OnSweetClickListener listen) {

		// A finishing Activity gets no dialog.
		if (mActivity != null) {

			if (mActivity.isFinishing())
				return;
		}
		
		SweetAlertDialog mDialog;
		mDialog = new SweetAlertDialog(mActivity, type);
		mDialog.getProgressHelper().setBarColor(
				Color.parseColor("#A5DC86"));
        mDialog.setTitleText(info);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.invalidateOptionsMenu();
		// The given listener runs when the user confirms; it does not mark the dialog as seen.
		mDialog.setConfirmClickListener(listen);
		mDialog.show();
	}
}
