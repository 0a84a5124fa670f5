/*
 * Shows a driving route between an order's start and destination on an AMap map, with the distance
 * in kilometres and the time in hours. If the order carries all four coordinates, the route is
 * calculated at once. Otherwise the start address is geocoded, and that callback then geocodes the
 * destination; isSearchStart tracks which lookup is pending, and mStartPoint holds the first
 * result until the second one arrives. The navigation object reports the route through the
 * AMapNaviListener callbacks, and onCalculateRouteSuccess draws the overlay and fills in the text
 * views.
 */
package com.google.lzl.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.lzl.R;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.utils.TytLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TeYunMapActivity extends BaseActivity implements AMapNaviListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener{
	public static final String TAG = "SimpleNaviRouteActivity";
	private Button mDriveRouteButton;
	private SupportMapFragment mMapView;
	/**
	 * 路线的起点和终点
	 */
	private LatLonPoint mStartPoint;
	private String mStrStart;
	private String mStrStop;
	private NaviLatLng mNaviStart;
	private NaviLatLng mNaviEnd;

	private AMap mAMap;
	private AMapNavi mAMapNavi;
	private ProgressDialog mProgDialog = null;
	private RouteOverLay mRouteOverLay;
	private GeocodeSearch mGeocoderSearch;
	private TextView startaddress;
	private TextView endaddress;
	private TextView distance;
	private boolean isSearchStart = true;
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private TextView navi_route_time;
	private View backBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityName(getString(R.string.lookmap));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teyun_map_watch);
		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(R.string.lookmap);
		findViewById(R.id.setting).setVisibility(View.GONE);
		backBtn = findViewById(R.id.backbefore_tv);
		backBtn.setOnClickListener(this);
		// initMap must run before any route request, because it registers this activity as the
		// navigation listener and creates the overlay that onCalculateRouteSuccess draws on.
		initMap(savedInstanceState);
		startaddress = (TextView) findViewById(R.id.teyun_map_startaddress);
		endaddress = (TextView) findViewById(R.id.teyun_map_endaddress);
		distance = (TextView) findViewById(R.id.navi_route_distance);
		navi_route_time = (TextView) findViewById(R.id.navi_route_time);
		// The order comes in as a serializable extra under "orderInfo"; without it there is
		// nothing to show, so the activity closes.
		OrderInfo mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		
		if(mOrderInfo == null){
			finish();
			return;
		}
		mStrStart = mOrderInfo.getStartPoint();
		mStrStop = mOrderInfo.getDestPoint();
		if(TextUtils.isEmpty(mStrStart) || TextUtils.isEmpty(mStrStop)){
			finish();
		}else{
			startaddress.setText(mStrStart);
			endaddress.setText(mStrStop);
			startaddress.setOnClickListener(this);
			// The progress shown here is closed by calculateDriveRoute on rejection, by either
			// route callback, or by onGeocodeSearched.
			showProgress(getString(R.string.search_ing), 0);
		}
		// Geocoding is skipped only when all four coordinate strings are non-empty; if any one is
		// missing, both points are looked up from their addresses instead.
		if(!TextUtils.isEmpty(mOrderInfo.getStartLatitude())&&!TextUtils.isEmpty(mOrderInfo.getStartLongitude())&&
				!TextUtils.isEmpty(mOrderInfo.getDestLatitude())&&!TextUtils.isEmpty(mOrderInfo.getDestLongitude())){
			mNaviStart = new NaviLatLng(convertToDouble(mOrderInfo.getStartLatitude()), convertToDouble(mOrderInfo.getStartLongitude()));
			mNaviEnd = new NaviLatLng(convertToDouble(mOrderInfo.getDestLatitude()), convertToDouble(mOrderInfo.getDestLongitude()));
			if(mNaviStart != null && mNaviEnd != null){
				mStartPoints.add(mNaviStart);
				mEndPoints.add(mNaviEnd);
				calculateDriveRoute();
			}
		}else
		initdate();
	}
	
	/**
	 * Returns 0 for an empty or unparsable string, so "31.2" gives 31.2 but "abc" gives 0.0.
	 */
	private double convertToDouble(String str ){
		double d = 0;
		try {
			if(!TextUtils.isEmpty(str))
			d = Double.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
				
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbefore_tv://返回
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化AMap对象
	 */
	private void initMap(Bundle savedInstanceState) {
		mAMapNavi = AMapNavi.getInstance(this);
		mAMapNavi.setAMapNaviListener(this);
		mMapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		// The overlay is created once, with no route, and receives its path only when a
		// calculation succeeds.
		mRouteOverLay = new RouteOverLay(mAMap, null);
	}
	
	/**
	 * Only the start address is queried here; onGeocodeSearched queries the destination once the
	 * start has resolved.
	 */
	private void initdate(){
		mGeocoderSearch = new GeocodeSearch(this);
		mGeocoderSearch.setOnGeocodeSearchListener(this);
		GeocodeQuery query = new GeocodeQuery(mStrStart,null);
		TytLog.i(TAG,"onCreatemap "+"出发  "+mStrStart+ "  "+ mStrStop);
		mGeocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 计算驾车路线
	 */
	private void calculateDriveRoute() {
		/**
		 * 计算路线
		 */
		boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints,
				mEndPoints, null, AMapNavi.DrivingDefault);
		// A false return means the request was not accepted at all; an accepted request reports
		// back through onCalculateRouteSuccess or onCalculateRouteFailure.
		if (!isSuccess) {
			dismissProgress();
			showToast("路线计算失败,检查参数情况");
		}
	}

	@Override
	public void showToast(String m) {
		Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int index) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		dismissProgress();
		// The numeric error code is appended to the message as it is.
		showToast("路径规划出错" + errorInfo);
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();

		if (naviPath == null) {
			return;
		}

		dismissProgress();//隐藏地图查询进度条
		
		// The start and end marker images are decoded from raw resource streams and handed to the
		// overlay before the route is set.
		Bitmap startbitmap = new BitmapDrawable(getResources().openRawResource(R.drawable.map_start_potion)).getBitmap();
		Bitmap endbitmap = new BitmapDrawable(getResources().openRawResource(R.drawable.map_end_potion)).getBitmap();		
		// 显示路径
		mRouteOverLay.setStartPointBitmap(startbitmap);
		mRouteOverLay.setEndPointBitmap(endbitmap);
		mRouteOverLay.setRouteInfo(naviPath);
		mRouteOverLay.addToMap();
		mRouteOverLay.zoomToSpan();
		//小数位数保留一位
		double length = (int)((naviPath.getAllLength()/1000.0)*10)/10.0;
        // Rounds the total time up to whole minutes; for example, 3601 becomes 3660 / 60 = 61,
        // which is then 61 / 60.0 ≈ 1.0167 hours.
        int time = ((naviPath.getAllTime()+59)/60);
        double sij = time/60.0;
        // Formats with one decimal using DecimalFormat's default half-even rounding, so 1.0167
        // shows as "1.0" and 90 minutes shows as "1.5".
        DecimalFormat df = new DecimalFormat("0.0"); 
        navi_route_time.setText(df.format(sij));
        naviPath.getTollCost();
        distance.setText(String.valueOf(length));
	}

	
	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {

	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int arg0) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}
	
	/**
	 * Starts an asynchronous geocode of the start address, then reads whatever path the navigation
	 * object already holds, or gives 0 while it holds none. The distance uses the same one-decimal
	 * truncation as onCalculateRouteSuccess.
	 */
	public double kilometre(String mStrStart, String mStrStop){
		// Overwrites the addresses that onGeocodeSearched reads when it issues the destination
		// query.
		this.mStrStart=mStrStart;
		this.mStrStop=mStrStop;
		mAMapNavi = AMapNavi.getInstance(this);
		mGeocoderSearch = new GeocodeSearch(this);
		mGeocoderSearch.setOnGeocodeSearchListener(this);
		GeocodeQuery query = new GeocodeQuery(mStrStart,null);
		TytLog.i(TAG,"onCreatemap "+"出发  "+mStrStart+ "  "+ mStrStop);
		mGeocoderSearch.getFromLocationNameAsyn(query);
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		return naviPath == null ? 0 : (int)((naviPath.getAllLength()/1000.0)*10)/10.0;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity's lifecycle to the map fragment, which the map needs.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mAMapNavi != null) {
				// The listener is removed before destroy so that no further route callbacks reach
				// this activity; any exception is only printed.
				mAMapNavi.removeAMapNaviListener(this);
				mAMapNavi.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		// Only rCode 0 is handled here; any other code skips straight to closing the progress.
		if (rCode == 0) {
			if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
					&& geocodeResult.getGeocodeAddressList().size() > 0) {
				
				// Only the first candidate address is used.
				GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
				// On the first callback, the start point is stored, the destination query is
				// started, and the flag is flipped, so the next callback is treated as the
				// destination.
				if(isSearchStart){
					mStartPoint = address.getLatLonPoint();
					GeocodeQuery query = new GeocodeQuery(mStrStop,null);
					mGeocoderSearch.getFromLocationNameAsyn(query);
					isSearchStart = false ;
									
				}else{
					LatLonPoint mStopPoint = address.getLatLonPoint();
					// Combines mStartPoint, kept from the earlier callback, with this result to
					// form the route endpoints.
					mNaviStart = new NaviLatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
					mNaviEnd = new NaviLatLng(mStopPoint.getLatitude(), mStopPoint.getLongitude());
					mStartPoints.add(mNaviStart);
					mEndPoints.add(mNaviEnd);
					calculateDriveRoute();
				}
			}
		}
		// Runs after every callback, including the start lookup and failed lookups, so the spinner
		// can close before the destination lookup finishes.
		dismissProgress();
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		
	}
	
	 private void showProgressDialog() {
			if (mProgDialog == null)
				mProgDialog = new ProgressDialog(this);
			mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgDialog.setIndeterminate(false);
			mProgDialog.setCancelable(true);
			mProgDialog.setMessage("正在搜索");
			mProgDialog.show();
		}
	 
	 /**
		 * 隐藏进度条
		 */
		private void dissmissProgressDialog() {
			if (mProgDialog != null) {
				mProgDialog.dismiss();
			}
		}
}
