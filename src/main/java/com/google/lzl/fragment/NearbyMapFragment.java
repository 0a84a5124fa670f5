/*
 * Shows a list of nearby points of interest on an AMap map, with a bottom panel describing the
 * selected one and a marker for the user's own position. Points and position come from the hosting
 * NearbyMapActivity when the view is created, and later through onDateChange. Drawing and zooming
 * wait on isMapLoaded, which firstLoad sets when the map reports it has loaded or when a delayed
 * handler message fires, whichever comes first. Marker taps, camera moves and button clicks then
 * redraw the overlay, refresh the panel, resize the scale bar or open the route and phone screens.
 */
package com.google.lzl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.lzl.R;
import com.google.lzl.activity.NearbyMapActivity;
import com.google.lzl.activity.RouteActivity;
import com.google.lzl.custom_view.MapPhoneListShowWindow;
import com.google.lzl.custom_view.TytPoiOverlay;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class NearbyMapFragment extends Fragment implements LocationSource,
		View.OnClickListener,NearbyMapActivity.ObeserverInfoChange {
	/** Map */
	private AMap aMap;
	/**
	 * Marker for the user's own position; removed and re-added each time the position is drawn so
	 * only one exists.
	 */
	private Marker myPostionMark;
	/**
	 * Overlay for currentPois, rebuilt on every resetMapView; marker taps map back to list indexes
	 * through it.
	 */
	private TytPoiOverlay poiOverlay;
	/** topInfo */
	private List<PoiItem> currentPois;
	private TextView nearbyInfoNameTv;
	private TextView nearbyInfoLocationTv;
	private TextView nearbyDistanceTv;
	// currentUI
	private NearbyMapActivity mActivity;
	private Fragment supperMapFragment;
	/**
	 * Set once by firstLoad; until then camera zooming and the traffic toggle do nothing.
	 */
	private boolean isMapLoaded;
	private LatLng myPosition;
	private PoiItem mCurrentPoiItem;
	private AMapLocation amapLocation;
	private View buttonInfoLl;
	/**
	 * Message code for the delayed fallback load; the same code is used to cancel it in firstLoad
	 * and onDestroy.
	 */
	private int loadMap = 333;
	private Handler mH = new Handler() {
		public void handleMessage(Message msg) {
			firstLoad();
		}
	};// 强制3秒钟加载地图
	// 自定义UI
	private View scaleLine;
	/**
	 * Maps an integer zoom level to a length unit and its label for the scale bar.
	 */
	private RouteActivity.MapScaleInfo mapScaleInfo;
	private TextView zoomM;
	private ImageView ivLocateSelfPosition;
	private ImageView ivRoadCondition;
	// 底部选项UI
	private TextView mNearby_contact_tv;// 联系底部电话
	private ImageView mNearby_contact_Iv;// 联系标志
	private MapPhoneListShowWindow callPhoneWindow;
	/**
	 * Phone of the selected point after remove400, shared by the call popup and the route screen
	 * extras.
	 */
	private String mCurrentMarkerPhone;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes attaching to any other activity type throw a ClassCastException; initMap
		// and the data lookups need this reference before onCreateView runs.
		this.mActivity = (NearbyMapActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.nearby_map_fragment,
				container, false);
		// Seeds myPosition from the activity's last location so the own-position marker and zoom
		// bounds can include it.
		amapLocation = mActivity.getLocationInfo();
		if (amapLocation != null) {
			myPosition = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
		}
		mapScaleInfo = new RouteActivity.MapScaleInfo();
		findViewById(contentView);
		currentPois = mActivity.getPoiQuearyResult();
		// When points are already known they are drawn at once, but zoomToSpan is a no-op until
		// the map has loaded, so firstLoad draws and zooms again later.
		if (currentPois != null) {
			resetMapView(0, true);
			changButtomInfo(0);
		} else if ((buttonInfoLl != null) && (aMap != null)) {
			buttonInfoLl.setVisibility(View.GONE);
		}
		return contentView;
	}

	public void setMyPosition(LatLng position) {
		this.myPosition = position;
	}

	/**
	 * Binds the views and their click listeners, then calls initMap last because the map setup
	 * works with zoomM and scaleLine bound here.
	 */
	private void findViewById(View contentView) {
		nearbyInfoNameTv = (TextView) contentView
				.findViewById(R.id.nearbyNameTv);
		nearbyInfoLocationTv = (TextView) contentView
				.findViewById(R.id.nearbyLocationTv);
		nearbyDistanceTv = (TextView) contentView
				.findViewById(R.id.nearbyInfoDistanceTv);
		ivLocateSelfPosition = (ImageView) contentView
				.findViewById(R.id.iv_locate_self_position);
		ivLocateSelfPosition.setOnClickListener(this);
		mNearby_contact_tv = (TextView) contentView
				.findViewById(R.id.nearby_contact_tv);
		mNearby_contact_Iv = (ImageView) contentView
				.findViewById(R.id.nearby_contact_Iv);
		scaleLine = contentView.findViewById(R.id.scale_line);
		zoomM = (TextView) contentView.findViewById(R.id.btn_rout_zoom_m);
		ivRoadCondition = (ImageView) contentView
				.findViewById(R.id.iv_road_condition);
		ivRoadCondition.setOnClickListener(this);
		contentView.findViewById(R.id.nearby_path_Ll).setOnClickListener(this);
		contentView.findViewById(R.id.nearby_contact_Ll).setOnClickListener(
				this);
		buttonInfoLl = contentView.findViewById(R.id.buttonInfoLl);
		initMap();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (isVisible() && currentPois != null) {
			currentPois.size();
		}
	}

	/**
	 * index 为currentPois的索引
	 * */
	private void changButtomInfo(int index) {
		// Index must be within currentPois; a caller passing 0 on an empty list would throw.
		mCurrentPoiItem = currentPois.get(index);
		if (!TextUtils.isEmpty(mCurrentPoiItem.getTitle())) {
			nearbyInfoNameTv.setText(mCurrentPoiItem.getTitle());
		}
		if (!TextUtils.isEmpty(mCurrentPoiItem.getSnippet())) {
			nearbyInfoLocationTv.setText(mCurrentPoiItem.getSnippet());
		}
		String distanceText;
		int disatance = mCurrentPoiItem.getDistance();
		// Distances under 1000 show in whole meters, e.g. 850 gives "850米"; otherwise they show as
		// kilometers to one decimal, e.g. 1234 becomes 1.234 and rounds half-up to 1.2 before "公里"
		// is appended.
		if (disatance < 1000) {
			distanceText = disatance + "米";
		} else {
			double newDis = disatance * 1.0f / 1000.0f;
			BigDecimal roundedDistance = new BigDecimal(newDis).setScale(1,
					RoundingMode.HALF_UP);
			distanceText = RouteActivity.doubleConvert(roundedDistance.doubleValue()) + "公里";
		}
		nearbyDistanceTv.setText(distanceText);
		// 点击标记开始改变底部
		mCurrentMarkerPhone = RouteActivity.remove400(mCurrentPoiItem.getTel());
		// An empty phone greys the contact label and shows the no-phone icon; any other value
		// makes the label orange.
		if (TextUtils.isEmpty(mCurrentMarkerPhone)) {
			mNearby_contact_tv.setTextColor(mActivity.getResources().getColor(
					R.color.input_edit));
			mNearby_contact_Iv.setImageResource(R.drawable.nearby_phone_icon_no);
		} else {
			mNearby_contact_tv.setTextColor(mActivity.getResources().getColor(
					R.color.light_orange));
			mNearby_contact_Iv.setImageResource(R.drawable.nearby_phone_icon);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map fragment's lifecycle is forwarded by hand so it pauses and resumes with this
		// fragment.
		supperMapFragment.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		supperMapFragment.onPause();
	}

	/**
	 * Runs from either the map-loaded callback or the delayed message; the pending message is
	 * removed first, and isMapLoaded makes a second call return early, so the initial draw happens
	 * once.
	 */
	private void firstLoad() {
		mH.removeMessages(loadMap);
		if (mActivity != null && mActivity.isFinishing()) {
			return;
		}
		if (isMapLoaded) {
			return;
		}
		isMapLoaded = true;
		if (currentPois != null) {
			resetMapView(0, true);
			changButtomInfo(0);
			// resetMapView already calls this, but this call repeats it after the map is ready.
			addMyPositionMark();
		}
	}

	/**
	 * The map fragment is looked up through the activity's fragment manager, so it must already be
	 * registered there; the 3-second message is a fallback if the map-loaded callback is late.
	 */
	private void initMap() {
		FragmentManager fm = mActivity.getSupportFragmentManager();
		supperMapFragment = fm.findFragmentById(R.id.nearby_map_fm);
		aMap = ((SupportMapFragment) supperMapFragment).getMap();
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				firstLoad();
			}
		});
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Refreshes the panel and redraws the overlay with the tapped index, without
				// zooming, so the camera stays where the user left it.
				changButtomInfo(poiOverlay.getPoiIndex(marker));
				resetMapView(poiOverlay.getPoiIndex(marker), false);
				return true;// 消费点击事件
			}
		});
		// Sizes the scale bar once for the initial camera before any camera change fires.
		reWidthScaleLine(aMap.getCameraPosition());
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				changeMyPostionStatus(arg0);
				reWidthScaleLine(arg0);
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {
				reWidthScaleLine(arg0);
			}
		});
		mH.sendEmptyMessageDelayed(loadMap, 3000);
	}

	/**
	 * Clears every map object, own-position marker included, then rebuilds the overlay for index
	 * and re-adds the own marker before the POI markers; isZoom fits the camera to all points.
	 */
	private void resetMapView(int index, boolean isZoom) {
		buttonInfoLl.setVisibility(View.VISIBLE);
		aMap.clear();
		poiOverlay = new TytPoiOverlay(aMap, currentPois, mActivity, index) {
			@Override
			public void zoomToSpan() {
				if (!isMapLoaded) {
					return;
				}
				LatLngBounds.Builder builder = LatLngBounds.builder();
				if (currentPois != null) {
					for (int i = 0; i < currentPois.size(); i++) {
						PoiItem step = currentPois.get(i);
						if (step != null) {
							LatLonPoint llp = step.getLatLonPoint();
							LatLng latLng = new LatLng(llp.getLatitude(), llp
									.getLongitude());
							builder.include(latLng);
						}
					}
					if (myPosition != null) {
						builder.include(myPosition);
					}
					CameraUpdate newC = CameraUpdateFactory.newLatLngBounds(
							builder.build(), 100);
					if (aMap != null) {
						aMap.animateCamera(newC);
					}
				}
			}
		};
		poiOverlay.removeFromMap();
		addMyPositionMark();
		poiOverlay.addToMap();
		if (isZoom) {
			poiOverlay.zoomToSpan();
		}
	}

	/** 添加我的位置标记 */
	public void addMyPositionMark() {
		if (myPosition == null) {
			return;
		}
		// Skips drawing while the fragment is not visible, so calls made during view creation
		// leave the marker to a later call.
		if (!isVisible()) {
			return;
		}
		if (myPostionMark != null) {
			myPostionMark.remove();
		}
		MarkerOptions op = new MarkerOptions();
		op.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));
		op.position(myPosition);
		myPostionMark = aMap.addMarker(op);
		// Updates the locate button icon against the current camera right after the marker moves.
		changeMyPostionStatus(aMap.getCameraPosition());
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
	}

	/**
	 * 根据地图状态改变定位图标状态
	 * */
	private void changeMyPostionStatus(CameraPosition arg0) {
		if (myPosition != null) {// 开始改变gps图标
			BigDecimal bigTargetLatitude = new BigDecimal(arg0.target.latitude);
			BigDecimal bigLongitude = new BigDecimal(arg0.target.longitude);
			BigDecimal myPositionLatitude = new BigDecimal(myPosition.latitude);
			BigDecimal myPositionLongitude = new BigDecimal(
					myPosition.longitude);
			bigTargetLatitude = bigTargetLatitude.setScale(3,
					RoundingMode.HALF_UP);
			bigLongitude = bigLongitude.setScale(3, RoundingMode.HALF_UP);
			myPositionLatitude = myPositionLatitude.setScale(3,
					RoundingMode.HALF_UP);
			myPositionLongitude = myPositionLongitude.setScale(3,
					RoundingMode.HALF_UP);
			if (bigTargetLatitude.doubleValue() == myPositionLatitude
					.doubleValue()
					&& bigLongitude.doubleValue() == myPositionLongitude
							.doubleValue()) {
				ivLocateSelfPosition
						.setImageResource(R.drawable.locate_self_position2);
			} else {
				ivLocateSelfPosition
						.setImageResource(R.drawable.locate_self_position);
			}
		}
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id: traffic toggle, locate-self, route screen and call popup.
		switch (v.getId()) {
		case R.id.iv_road_condition:
			if (isMapLoaded) {
				Object tag = ivRoadCondition.getTag();
				boolean setTrafficEnabled;
				// The tag holds the current traffic state as a Boolean; no tag means it has never
				// been turned on, so the first tap enables traffic.
				if (tag == null) {
					setTrafficEnabled = true;
				} else {
					boolean boolTag = (Boolean) tag;
					if (boolTag) {
						setTrafficEnabled = false;
					} else {
						setTrafficEnabled = true;
					}
				}
				if (setTrafficEnabled) {
					ivRoadCondition
							.setImageResource(R.drawable.road_condition_selected);
				} else {
					ivRoadCondition.setImageResource(R.drawable.road_condition);
				}
				ivRoadCondition.setTag(setTrafficEnabled);
				aMap.setTrafficEnabled(setTrafficEnabled);
			}
			break;
		case R.id.iv_locate_self_position:
			if (mActivity != null) {
				// Asks the activity for a fresh location before redrawing the own marker and
				// moving the camera to myPosition.
				mActivity.setNewLocation();
			}
			addMyPositionMark();
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(myPosition));
			break;
		case R.id.nearby_path_Ll:// 出接路线activity
			// The route screen gets the current phone, the user's position and the selected point
			// as extras.
			Intent intent = new Intent(getActivity(), RouteActivity.class);
			intent.putExtra("TELS", mCurrentMarkerPhone);
			intent.putExtra("my_location", myPosition);
			intent.putExtra("end_location", mCurrentPoiItem);
			mActivity.startActivity(intent);
			break;
		case R.id.nearby_contact_Ll:// 拨打电话
			// The popup is created once and reused for later taps.
			if (callPhoneWindow == null) {
				callPhoneWindow = new MapPhoneListShowWindow(mActivity);
			}
			callPhoneWindow.showPopupWindow(mCurrentMarkerPhone);// 进行显示
			break;
		}
	}

	/**
	 * Divides the zoom level's unit length by the map's scale per pixel to get the bar width in
	 * pixels; for example a unit of 1000 at 5 per pixel gives 200 pixels. Fractional zoom is
	 * truncated, so 14.7 uses level 14, and levels without an entry leave the bar unchanged.
	 */
	private void reWidthScaleLine(CameraPosition arg0) {// 测量比例
		float scalePerPixel = aMap.getScalePerPixel();
		float zoom = arg0.zoom;
		int zoomIntLevel = (int) zoom;
		Pair<Integer, String> pair = mapScaleInfo.get(zoomIntLevel);
		if (pair != null) {
			int unit = pair.first;
			zoomM.setText(pair.second);
			int newWidth = (int) (unit / scalePerPixel);
			scaleLine.getLayoutParams().width = newWidth;
			scaleLine.requestLayout();
		}
	}

	@Override
	public void onInfoChange(List<PoiItem> pois) {
		
	}

	/**
	 * Ignored until the view and map exist. A non-empty list redraws from its first point with
	 * zoom; null or empty hides the panel and leaves only the own marker. In both cases the new
	 * list is stored.
	 */
	public void onDateChange(List<PoiItem> pois) {
		if ((buttonInfoLl != null) && (aMap != null)) {
			if (pois != null && pois.size() > 0) {
				currentPois = pois;
				resetMapView(0, true);
				changButtomInfo(0);
			} else {
				buttonInfoLl.setVisibility(View.GONE);
				aMap.clear();
				addMyPositionMark();
			}
			currentPois = pois;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the pending fallback so firstLoad cannot run after destruction.
		mH.removeMessages(loadMap);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroys the map fragment together with this fragment's view.
		supperMapFragment.onDestroy();
	}
	
	
}
