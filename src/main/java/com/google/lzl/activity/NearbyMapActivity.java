/*
 * Runs a nearby-places screen. Comma-separated titles and query types arrive as intent extras, and
 * each query type gets its own list fragment, with one map fragment placed after them. A location
 * listener keeps the newest fix and reports the first fix to the server. List fragments hand their
 * results back through saveInfo, which pushes them to the map. Title clicks and the map button are
 * routed through onClick, which hides the visible fragments, picks mCurrentFragment and shows it
 * with showFragment. Every member used by clicks is built in onCreate, so onCreate must get past
 * its extras check first.
 */
package com.google.lzl.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.android.volley.Response;
import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.fragment.NearbyListFragment;
import com.google.lzl.fragment.NearbyMapFragment;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.SimpleLocationUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class NearbyMapActivity extends BaseActivity implements View.OnClickListener {

	public interface ObeserverInfoChange{
		void onInfoChange(List<PoiItem> pois);
	}
	public static final String POI_ACTIVITY_RANGE = "nearby_range";// 搜索范围的常量
	public static final String POI_ACTIVITY_TITLE = "poi_act_name";
	public static final String POI_QUERY_TYEP = "poi_queary_type";
	public static final String LOCATION_TYPE = "LOCATIONTYPE";
	private String[] nearbyTitles;
	/**
	 * Default search radius in meters, replaced by the POI_ACTIVITY_RANGE extra when the intent
	 * carries one.
	 */
	private int searchRange = 5 * 1000;// 米
	/**
	 * Index of the selected list fragment, from 0 to mQueryInfos.length - 1, and also the index
	 * used to pick that list's results.
	 */
	private int mCurrentTitleSelect;
	/**
	 * Slots 0 to n-1 hold the list fragments in query order and slot n holds the map fragment, so
	 * the length is query count + 1.
	 */
	private Fragment[] fragments;
	/**
	 * Sent to the server as the op type with the first location fix; it falls back to "2" when the
	 * extra is missing or empty.
	 */
	private String locationType = "2";
	private NearbyMapFragment mapFragment = null;// 地图的Fragment
	private Fragment mCurrentFragment;
	private AMapLocation newestLocation;// 最后一次定位信息
	private String[] mQueryInfos;
	/**
	 * Keyed by list fragment index. The TreeMap keeps entries in ascending index order.
	 */
	private Map<Integer, List<PoiItem>> mResultPois;
	private ImageView compile_map_bt;
	private SimpleLocationUtil simpleLocationUtil;
	public static final int NEARBY_LIST = 0;
	public static final int NEARBY_MAP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		TYTApplication application = (TYTApplication) getApplication();
		application.addActivity(NearbyMapActivity.this);
		searchRange = getIntent().getIntExtra(POI_ACTIVITY_RANGE, searchRange);
		locationType = getIntent().getStringExtra(LOCATION_TYPE);
		if (TextUtils.isEmpty(locationType))
			locationType = "2";
		String poi_act_name = getIntent().getStringExtra(POI_ACTIVITY_TITLE);
		String queryType = getIntent().getStringExtra(POI_QUERY_TYEP);
		// Both extras are required; without them the activity finishes before any layout or
		// fragment exists.
		if (TextUtils.isEmpty(poi_act_name)
				|| TextUtils.isEmpty(queryType)) {
			finish();
			return;
		}
		// Titles and query types pair up by position. For example, "A,B" with "x,y" gives two
		// lists plus the map, so fragments has length 3.
		nearbyTitles = poi_act_name.split(",");
		mQueryInfos = queryType.split(",");
		mResultPois = new TreeMap<Integer, List<PoiItem>>();
		fragments = new Fragment[mQueryInfos.length + 1];
		setContentView(R.layout.nearby_list_activity);
		setTitleViews();
		compile_map_bt = (ImageView) findViewById(R.id.compile_map_bt);
		compile_map_bt.setOnClickListener(this);
		findViewById(R.id.backbefore_tv).setOnClickListener(this);
		simpleLocationUtil = new SimpleLocationUtil(getApplication());

		simpleLocationUtil.getLocation(new SimpleLocationUtil.OnLocationListener() {
			// Coordinates of the previous fix; 0.0 means no fix has been seen yet, so the first
			// fix is never skipped.
			double lastLatitude = 0.0D;
			double lastLongitude = 0.0D;
			private boolean first = true;

			@Override
			public void onLocationSucceed(AMapLocation aMapLocation) {
				try {
					// Runs only on the first fix. It keeps the location if none is stored,
					// refreshes the list on screen and uploads the address fields with an empty
					// response handler.
					if (first) {
						first = false;
						if (newestLocation == null)
							newestLocation = aMapLocation;
						if (mCurrentFragment != null && mCurrentFragment instanceof NearbyListFragment) {
							((NearbyListFragment)mCurrentFragment).onRefresh(true);
						}
						QueryInfo info = new QueryInfo();
						int uid = mApplication.getPersonInfo().getId();
						info.setOpType(locationType);
						info.setUserId(uid + "");
						info.setLatitude(aMapLocation.getLatitude() + "");
						info.setLongitude(aMapLocation.getLongitude() + "");
						info.setCountry(aMapLocation.getCountry());
						info.setCity(aMapLocation.getCity());
						info.setProvince(aMapLocation.getProvince());
						info.setDistrict(aMapLocation.getDistrict());
						info.setRoad(aMapLocation.getRoad());
						aMapLocation.getAddress();
						HttpManager.getInstance(null, mActivity).updateLocationInfo(info,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
								}
							});
					}
					// 位置未变化时不再刷新
					if (lastLatitude != 0.0 && lastLongitude != 0.0 && lastLatitude == aMapLocation.getLatitude()
							&& lastLongitude == aMapLocation.getLongitude()) {
						return;
					}
					// Remembered so that the next fix at exactly the same coordinates returns
					// early and does not recenter the map.
					lastLatitude = aMapLocation.getLatitude();
					lastLongitude = aMapLocation.getLongitude();
				} catch (Exception e){
					e.printStackTrace();
				}

				// Also reached when the try block throws, so a failed upload still stores the fix
				// and recenters the map.
				newestLocation = aMapLocation;
				locationMyPosition();
			}

			@Override
			public void onLocationFail(String error) {

			}

		});

		initFragment();
	}
	/**
	 * Does nothing until initFragment has created the map fragment; after that it sets the map
	 * centre and then adds the position mark.
	 */
	private void locationMyPosition(){
		if (mapFragment != null) {
			setNewLocation();
			mapFragment.addMyPositionMark();
		}
	}

	/**
	 * Only slot 0 is added to the container here; every other fragment is added the first time
	 * showFragment meets it.
	 */
	private void initFragment() {
		for (int i = 0; i < mQueryInfos.length; i++) {
			fragments[i] = new NearbyListFragment();
			((NearbyListFragment)fragments[i]).setInitParam(this, mQueryInfos[i], searchRange);
		}

		fragments[mQueryInfos.length] = mapFragment = new NearbyMapFragment();

		getSupportFragmentManager().beginTransaction()
				.add(R.id.nearbyContent, fragments[0]).show(fragments[0])
				.commitAllowingStateLoss();
		mCurrentFragment = fragments[0];
	}
	
	/**
	 * Finds the caller by identity among the list slots only, since the map slot is left out of
	 * the loop. It stores the list under that index and pushes it to the map even if that list is
	 * not the selected one.
	 */
	public void saveInfo(NearbyListFragment fragment, ArrayList<PoiItem> list){
		for (int i = 0; i < fragments.length - 1; i++) {
			if (fragments[i] == fragment) {
				mResultPois.put(i,list);
				((NearbyMapFragment)fragments[mQueryInfos.length]).onDateChange(list);
			}
		}
	}

	/**
	 * 地图设置新的中心点。
	 */
	public void setNewLocation() {
		if (mapFragment != null && newestLocation != null) {
			mapFragment.setMyPosition(new LatLng(newestLocation.getLatitude(),
					newestLocation.getLongitude()));
		}
	}

	@Override
	public void onClick(View v) {
		// Every visible fragment is queued for hiding first. The early returns for an
		// already-selected title drop this transaction uncommitted, so nothing changes on screen.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i].isVisible()) {
				transaction.hide(fragments[i]);
			}
		}
		switch (v.getId()) {
		case R.id.backbefore_tv:
			finish();
			break;
		case R.id.rg_left_title:
			if (mCurrentTitleSelect != 0) {
				setNewLocation();
				mCurrentTitleSelect = 0;
				selectFragment();
			}
			else
				return;
			break;
		case R.id.rg_middle_title:
			if (mCurrentTitleSelect != 1){
				setNewLocation();
				mCurrentTitleSelect = 1;
				selectFragment();
			}
			else
				return;
			break;
		// The right title always maps to the last query. With two queries that is index 1 and with
		// three it is index 2; the middle title is only clickable with three.
		case R.id.rg_right_title:
			if (mCurrentTitleSelect != mQueryInfos.length - 1){
				setNewLocation();
				mCurrentTitleSelect = mQueryInfos.length -1;
				selectFragment();
			}
			else
				return;
			break;
		case R.id.compile_map_bt:
			// If the map is showing, this returns to the selected list. Otherwise it switches to
			// the map only when the current list holds results, and gives the map the filtered
			// result from getPoiQuearyResult.
			if (fragments[mQueryInfos.length].isVisible()) {
				mCurrentFragment = fragments[mCurrentTitleSelect];
				compile_map_bt.setImageDrawable(getResources()
						.getDrawable(R.drawable.nearby_map_btn_icon));
			} else {
				if (((NearbyListFragment)mCurrentFragment).getmPoiItems() != null){
					mCurrentFragment = fragments[mQueryInfos.length];
					((NearbyMapFragment)fragments[mQueryInfos.length]).onDateChange(getPoiQuearyResult());
					compile_map_bt.setImageDrawable(getResources()
							.getDrawable(R.drawable.nearby_list_btn_icon));
				}else{
					showSingleButtonDialog("当前位置没有查询到有效信息，无法查看地图");
				}
			}
			break;
		}
		showFragment(transaction, mCurrentFragment);
	}

	private void selectFragment() {
		// While the map is showing, the map gets the newly selected list's results and that list
		// is refreshed. mCurrentFragment is then set back to the map, so the map stays on screen.
		if (fragments[mQueryInfos.length].isVisible()) {
			((NearbyMapFragment)fragments[mQueryInfos.length]).onDateChange(getPoiQuearyResult());
			mCurrentFragment = fragments[mCurrentTitleSelect];
			((NearbyListFragment)fragments[mCurrentTitleSelect]).onRefresh(true);
			mCurrentFragment = fragments[mQueryInfos.length];
		} else {
			mCurrentFragment = fragments[mCurrentTitleSelect];
			((NearbyListFragment)mCurrentFragment).onRefresh(true);
		}
	}

	/**
	 * 显示Fragment
	 */
	private void showFragment(FragmentTransaction transaction, Fragment fragment) {
		// Works on mCurrentFragment. A fragment not yet added is added and committed; one that is
		// hidden is shown and committed.
		if (!mCurrentFragment.isAdded()) {
			transaction.add(R.id.nearbyContent, mCurrentFragment)
					.commitAllowingStateLoss();
		}

		if (mCurrentFragment.isHidden()) {
			transaction.show(mCurrentFragment).commitAllowingStateLoss();
		}
	}

	public AMapLocation getLocationInfo() {
		return newestLocation;
	}

	private void setTitleViews() {
		// One query shows a plain title. Two queries use the left and right segments with zero
		// weight and hide the middle one. Three queries use all segments with equal weight. Any
		// other count sets no title.
		int count = mQueryInfos.length;
		if (count == 1) {
			TextView middle_title = (TextView) findViewById(R.id.tv_middle_title);
			middle_title.setText(nearbyTitles[0]);
			middle_title.setVisibility(View.VISIBLE);
		} else if (count == 2) {
			findViewById(R.id.rg_middle_segment).setVisibility(View.VISIBLE);
			TextView left_title = (TextView) findViewById(R.id.rg_left_title);
			TextView middle_title = (TextView) findViewById(R.id.rg_middle_title);
			TextView right_title = (TextView) findViewById(R.id.rg_right_title);
			((LinearLayout.LayoutParams) left_title.getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) right_title.getLayoutParams()).weight = 0;
			middle_title.setVisibility(View.GONE);
			left_title.setOnClickListener(this);
			right_title.setOnClickListener(this);
			left_title.setText(nearbyTitles[0]);
			right_title.setText(nearbyTitles[1]);
		} else if (count == 3) {
			findViewById(R.id.rg_middle_segment).setVisibility(View.VISIBLE);
			TextView left_title = (TextView) findViewById(R.id.rg_left_title);
			TextView middle_title = (TextView) findViewById(R.id.rg_middle_title);
			TextView right_title = (TextView) findViewById(R.id.rg_right_title);
			((LinearLayout.LayoutParams) left_title.getLayoutParams()).weight = 1;
			((LinearLayout.LayoutParams) middle_title.getLayoutParams()).weight = 1;
			((LinearLayout.LayoutParams) right_title.getLayoutParams()).weight = 1;
			left_title.setOnClickListener(this);
			middle_title.setOnClickListener(this);
			right_title.setOnClickListener(this);
			left_title.setText(nearbyTitles[0]);
			right_title.setText(nearbyTitles[2]);
			middle_title.setText(nearbyTitles[1]);
		}
	}

	/**
	 * Returns the selected list's items. It returns null when no fix has arrived yet, when the
	 * list is null or empty, or when the lookup throws.
	 */
	public List<PoiItem> getPoiQuearyResult() {
		try {
			if (newestLocation != null) {
				List<PoiItem> list = ((NearbyListFragment)fragments[mCurrentTitleSelect]).getmPoiItems();
				if (list == null || list.size() == 0)
					return null;
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
	
	@Override
	protected void onDestroy() {
		// Null when onCreate finished early because of missing extras; otherwise this stops the
		// location updates started in onCreate.
		if (simpleLocationUtil != null)
			simpleLocationUtil.onDestroyLocation();
		mActivity.dismissProgress();
		super.onDestroy();
	}

}
