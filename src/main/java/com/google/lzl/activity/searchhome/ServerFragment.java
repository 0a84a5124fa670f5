/*
 * Builds the "服务" service page: a grid of tiles that open web pages, nearby-place map searches or
 * placeholder toasts. Login state is inferred from the host activity in initTitle, and most tiles
 * show a login dialog when not logged in. For a logged-in user's first visit, firstVisit lays an
 * introduction view over the whole window. setCallBack then wraps the window callback so the next
 * touch or key removes that view and restores the original callback. onCreateView must run before
 * onClick can use isLogin and mTytPublicUrl.
 */
package com.google.lzl.activity.searchhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.FunctionAdviseActivity;
import com.google.lzl.activity.LoginActivity;
import com.google.lzl.activity.NearbyMapActivity;
import com.google.lzl.activity.ShowWebActivity;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.utils.ToastUtil;

/**
 * One listener serves every tile; onClick dispatches on the clicked view's id.
 */
public class ServerFragment extends LazyFragment implements View.OnClickListener{
	
	/**
	 * Set in onAttach by casting the host, so a host that is not a BaseActivity throws
	 * ClassCastException there.
	 */
	private BaseActivity mActivity;
	/**
	 * Application-wide CommonResources, read for per-category search ranges; null until
	 * onCreateView has run.
	 */
	private CommonResources mTytPublicUrl;
	/**
	 * Stays false unless initTitle finds a host other than BeforeLoginActivity; every login-gated
	 * tile in onClick checks it.
	 */
	private boolean isLogin=false;
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=(BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
	private void initTitle(View contentView){
		contentView.findViewById(R.id.backbefore_tv).setVisibility(View.GONE);//隐藏返回键
		((TextView)contentView.findViewById(R.id.title)).setText("服务");
		// Login state comes only from the host activity's type, not from any stored session.
		if(mActivity instanceof BeforeLoginActivity){//未登录：点击登录按钮进入登录页
			contentView.findViewById(R.id.title_line).setVisibility(View.GONE);
			contentView.findViewById(R.id.beforeLoginBtn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(mActivity,LoginActivity.class);
					mActivity.startActivity(intent);
				}
			});
		}else{//已登录：隐藏登录标题
			// Must be set before any click arrives, which holds because onCreateView calls
			// initTitle before returning the view.
			isLogin=true;
			contentView.findViewById(R.id.login_title).setVisibility(View.GONE);
			firstVisit(contentView);
		}
	}
	//首次进入服务页面的操作
	private void firstVisit(View contentView){
		try {
			// isCheckedServerPage both reads and sets the flag, so the introduction appears at
			// most once per preference storage.
			if(!isCheckedServerPage()){
				// The activity's content frame rather than this fragment's view, so the overlay
				// covers the whole screen, including views outside the fragment.
				FrameLayout fl=(FrameLayout) getActivity().getWindow().findViewById(android.R.id.content);
				View v=getActivity().getLayoutInflater().inflate(R.layout.servce_introduce, null);
				// Inserting at index getChildCount places the overlay above all existing children;
				// FILL_PARENT makes it cover the full frame.
				fl.addView(v, fl.getChildCount(),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				setCallBack(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//拦截窗口事件：首次触摸或按键时移除介绍层并恢复原回调
	void setCallBack(final View v){
		final FrameLayout fl=(FrameLayout) getActivity().getWindow().findViewById(android.R.id.content);
		// Saved so every callback method except touch and key dispatch can delegate to it, and so
		// it can be reinstated after dismissal.
		final Window.Callback oldCallBack=getActivity().getWindow().getCallback();
		// Replaces the activity's window callback until the first touch or key event.
		getActivity().getWindow().setCallback(new Window.Callback() {
			
			@Override
			public boolean onSearchRequested() {
				return oldCallBack.onSearchRequested();
			}
			@Override
			public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
				return oldCallBack.onWindowStartingActionMode(callback);
			}
			@Override
			public boolean onSearchRequested(android.view.SearchEvent searchEvent) {
				return oldCallBack.onSearchRequested(searchEvent);
			}
			@Override
			public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
				return oldCallBack.onWindowStartingActionMode(callback, type);
			}
			@Override
			public void onWindowFocusChanged(boolean hasFocus) {
				oldCallBack.onWindowFocusChanged(hasFocus);
			}
			@Override
			public boolean onPreparePanel(int featureId, View view, Menu menu) {
				return oldCallBack.onPreparePanel(featureId, view, menu);
			}
			@Override
			public void onPanelClosed(int featureId, Menu menu) {
				oldCallBack.onPanelClosed(featureId, menu);
			}
			@Override
			public boolean onMenuOpened(int featureId, Menu menu) {
				return oldCallBack.onMenuOpened(featureId, menu);
			}
			@Override
			public boolean onMenuItemSelected(int featureId, MenuItem item) {
				return oldCallBack.onMenuItemSelected(featureId, item);
			}
			@Override
			public void onDetachedFromWindow() {
				oldCallBack.onDetachedFromWindow();
			}
			@Override
			public View onCreatePanelView(int featureId) {
				return oldCallBack.onCreatePanelView(featureId);
			}
			@Override
			public boolean onCreatePanelMenu(int featureId, Menu menu) {
				return oldCallBack.onCreatePanelMenu(featureId, menu);
			}
			@Override
			public void onContentChanged() {
				oldCallBack.onContentChanged();
			}
			@Override
			public void onAttachedToWindow() {
				oldCallBack.onAttachedToWindow();
			}
			@Override
			public void onActionModeStarted(ActionMode mode) {
				oldCallBack.onActionModeStarted(mode);
			}
			@Override
			public void onActionModeFinished(ActionMode mode) {
				oldCallBack.onActionModeFinished(mode);
			}
			@Override
			public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
				oldCallBack.onWindowAttributesChanged(attrs);
			}
			@Override
			public boolean dispatchTrackballEvent(MotionEvent event) {
				return oldCallBack.dispatchTrackballEvent(event);
			}
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				// The dismissing touch is not passed to the old callback, so it never reaches the
				// views and only closes the introduction. Returning false reports it as unhandled.
				fl.removeView(v);
				getActivity().getWindow().setCallback(oldCallBack);
				return false;
			}
			@Override
			public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
				return oldCallBack.dispatchPopulateAccessibilityEvent(event);
			}
			@Override
			public boolean dispatchKeyShortcutEvent(KeyEvent event) {
				return oldCallBack.dispatchKeyShortcutEvent(event);
			}
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// Same as touch: any key, including Back, first removes the overlay and restores
				// the callback, and is consumed without reaching the activity.
				fl.removeView(v);
				getActivity().getWindow().setCallback(oldCallBack);
				return false;
			}
			@Override
			public boolean dispatchGenericMotionEvent(MotionEvent event) {
				return oldCallBack.dispatchGenericMotionEvent(event);
			}
		});
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the layout's root params are not applied against the
		// container.
		View contentView=inflater.inflate(R.layout.beforelogin_server_layout, null);
		// Runs before the listeners are attached and sets isLogin, which onClick depends on.
		initTitle(contentView);
		contentView.findViewById(R.id.webInsuranceRl).setOnClickListener(this);
		contentView.findViewById(R.id.nearby_gas_stationRl).setOnClickListener(this);
		contentView.findViewById(R.id.nearby_highwayRl).setOnClickListener(this);
		contentView.findViewById(R.id.servce_gropshopRl).setOnClickListener(this);
		contentView.findViewById(R.id.servce_cateringRl).setOnClickListener(this);
		contentView.findViewById(R.id.servce_bathRl).setOnClickListener(this);
		contentView.findViewById(R.id.servce_bankRl).setOnClickListener(this);
		contentView.findViewById(R.id.car_repair_station_bankRl).setOnClickListener(this);
		contentView.findViewById(R.id.driver_recruit_rl).setOnClickListener(this);
		contentView.findViewById(R.id.servce_weatherRl).setOnClickListener(this);
		contentView.findViewById(R.id.servce_moreRl).setOnClickListener(this);
		// Assumes the application class is TYTApplication; otherwise the cast throws.
		TYTApplication application = (TYTApplication) mActivity.getApplication();
		mTytPublicUrl = application.getCommonResources();
		return contentView;
	}
	/**
	 * The same string names both the preference file and the boolean key inside it.
	 */
	private boolean isCheckedServerPage(){
		 //声明保存参数的文件名
		String key="firstCheckServerPage";
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(key,  
                Context.MODE_PRIVATE);
		// Missing key defaults to false, meaning the page has not been seen yet.
		boolean isChecked=sharedPreferences.getBoolean(key, false);
		// The flag is written as soon as it is read as false, before any overlay is shown. commit
		// writes synchronously.
		if(!isChecked){
			// 获取Editor对象  
	        SharedPreferences.Editor editor = sharedPreferences.edit();  
	        // 设置属性  
	        editor.putBoolean(key, true);  
	        // 提交  
	        editor.commit();
		}
		// Returns the value read before writing: false on the first call, true on every later one.
		return isChecked;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webInsuranceRl://网上理赔
			// Online claims needs no login check and goes through the host's startActivityForData
			// with request value 3.
			mActivity.startActivityForData(mActivity, ShowWebActivity.class, 3);
			break;
		case R.id.nearby_gas_stationRl://附近加油站
			// Each nearby-search tile uses the same guard. It shows the login dialog and returns
			// without launching anything.
			if (!isLogin) {
				mActivity.showDialog("下次再说", "登录查看", "您还未登录，无法使用此功能，请先登录");
				return;
			}
			Intent nearby_gas_stationRl = new Intent(mActivity, NearbyMapActivity.class);
			// Each category reads its own range from CommonResources and passes it as
			// "nearby_range" to NearbyMapActivity.
			int nearbyGasStationSearchRange = mTytPublicUrl
					.getNearbyGasStationSearchRange();
			nearby_gas_stationRl.putExtra("nearby_range", nearbyGasStationSearchRange);
			nearby_gas_stationRl.putExtra("poi_act_name", "附近加油站");
			nearby_gas_stationRl.putExtra("poi_queary_type", "加油站");
			// Each map category sends a distinct "LOCATIONTYPE" string, here "2", through to "7"
			// for banks. The other extras give the screen title and the search keywords.
			nearby_gas_stationRl.putExtra("LOCATIONTYPE", "2");
			startActivity(nearby_gas_stationRl);
			break;
		case R.id.nearby_highwayRl://附近高速出入口
			if (!isLogin) {
				mActivity.showDialog("下次再说", "登录查看", "您还未登录，无法使用此功能，请先登录");
				return;
			}
			Intent nearby_highwayRl = new Intent(mActivity, NearbyMapActivity.class);
			// Highway entries search several comma-separated keywords at once, with the same
			// string used as the title.
			int nearbyHignWaySearchRange = mTytPublicUrl.getNearbyHignWaySearchRange();
			nearby_highwayRl.putExtra("nearby_range", nearbyHignWaySearchRange);
			nearby_highwayRl.putExtra("poi_act_name", "高速入口,高速出口,收费站");
			nearby_highwayRl.putExtra("poi_queary_type", "高速入口,高速出口,收费站");
			nearby_highwayRl.putExtra("LOCATIONTYPE", "3");
			startActivity(nearby_highwayRl);
			break;
		case R.id.servce_gropshopRl://附近住宿
			if (!isLogin) {
				mActivity.showDialog("下次再说", "登录查看", "您还未登录，无法使用此功能，请先登录");
				return;
			}
			Intent servce_gropshopRl = new Intent(mActivity, NearbyMapActivity.class);
			// Lodging uses its own range; the title and the keyword differ.
			int nearbyAccommodationSearchRange = mTytPublicUrl.getNearbyAccommodationSearchRange();
			servce_gropshopRl.putExtra("nearby_range", nearbyAccommodationSearchRange);
			servce_gropshopRl.putExtra("poi_act_name", "附近住宿");
			servce_gropshopRl.putExtra("poi_queary_type", "住宿");
			servce_gropshopRl.putExtra("LOCATIONTYPE", "4");
			startActivity(servce_gropshopRl);
			break;
		case R.id.servce_cateringRl://附近餐饮
			if (!isLogin) {
				mActivity.showDialog("下次再说", "登录查看", "您还未登录，无法使用此功能，请先登录");
				return;
			}
			Intent servce_cateringRl = new Intent(mActivity, NearbyMapActivity.class);
			// Same launch pattern as the other map tiles, with the restaurant range and keyword.
			int nearbyHignRestaurantRange = mTytPublicUrl.getNearbyHignRestaurantRange();
			servce_cateringRl.putExtra("nearby_range", nearbyHignRestaurantRange);
			servce_cateringRl.putExtra("poi_act_name", "附近餐饮");
			servce_cateringRl.putExtra("poi_queary_type", "餐饮");
			servce_cateringRl.putExtra("LOCATIONTYPE", "5");
			startActivity(servce_cateringRl);
			break;
		case R.id.servce_bathRl://附近洗浴
			if (!isLogin) {
				mActivity.showDialog("下次再说", "登录查看", "您还未登录，无法使用此功能，请先登录");
				return;
			}
			Intent servce_bathRl = new Intent(mActivity, NearbyMapActivity.class);
			// Bath search follows the same pattern with "6" as its location type.
			int nearbyBathSearchRange = mTytPublicUrl.getNearbyBathSearchRange();
			servce_bathRl.putExtra("nearby_range", nearbyBathSearchRange);
			servce_bathRl.putExtra("poi_act_name", "附近洗浴");
			servce_bathRl.putExtra("poi_queary_type", "洗浴");
			servce_bathRl.putExtra("LOCATIONTYPE", "6");
			startActivity(servce_bathRl);
			break;
		case R.id.servce_bankRl://附近银行
			if (!isLogin) {
				mActivity.showDialog("下次再说", "登录查看", "您还未登录，无法使用此功能，请先登录");
				return;
			}
			Intent intentBank = new Intent(mActivity, NearbyMapActivity.class);
			// Banks and ATMs are searched together as one comma-separated keyword list.
			int nearbyBankSearchRange = mTytPublicUrl.getNearbyBankSearchRange();
			intentBank.putExtra("nearby_range", nearbyBankSearchRange);
			intentBank.putExtra("poi_act_name", "银行,ATM");
			intentBank.putExtra("poi_queary_type", "银行,ATM");
			intentBank.putExtra("LOCATIONTYPE", "7");
			startActivity(intentBank);
			break;
		case R.id.servce_weatherRl:
			// Weather, like online claims, is open without login and uses request value 20.
			mActivity.startActivityForData(mActivity, ShowWebActivity.class, 20);
				
			break;
		case R.id.driver_recruit_rl:	//板车司机招聘
			// When logged in this only shows a toast and launches nothing; when logged out it
			// shows the login dialog.
			if (isLogin)
			ToastUtil.showShortToast(v.getContext(), "板车司机招聘功能即将上线，敬请期待。");
			else mActivity.showDialog("下次再说","登录查看", "您还未登录，无法使用此功能，请先登录");
			break;
		case R.id.car_repair_station_bankRl:
			// Same toast-or-dialog behaviour as driver recruitment.
			if (isLogin)
				ToastUtil.showShortToast(v.getContext(), "全国各大品牌板车维修站查询功能即将上线，敬请期待。");
			else mActivity.showDialog("下次再说","登录查看", "您还未登录，无法使用此功能，请先登录");
			break;
		case R.id.servce_moreRl:
			// Opens FunctionAdviseActivity via getActivity() when logged in; otherwise shows the
			// same login dialog as the other gated tiles.
			if (isLogin) startActivity(new Intent(getActivity(), FunctionAdviseActivity.class));//意见反馈
			else mActivity.showDialog("下次再说", "登录查看", "您还未登录，无法使用此功能，请先登录");
			break;
		// Clicks from any other view id are ignored.
		default:
			break;
		}
		
	}
	
}
