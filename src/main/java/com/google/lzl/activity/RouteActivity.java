/*
 * Shows a route on a map from the user's current position to a destination passed in the launching
 * Intent, by car or on foot. onCreate reads the destination, and init wires up the map, a route
 * search and a continuous location client. The first successful fix becomes the route's start
 * point. firstLoad runs once, when the map reports it has loaded or after a 3-second handler
 * fallback, and it and the location callback together make sure drive() runs once both the map and
 * the start point are ready. Search results are cached as overlays, so switching between the drive
 * and walk buttons redraws without searching again, while the camera listener keeps a scale bar
 * and the locate-self icon in step with the view.
 */
package com.google.lzl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.google.lzl.R;
import com.google.lzl.custom_view.MapPhoneListShowWindow;
import com.google.lzl.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//路线查看
public class RouteActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapClickListener,
		AMap.OnInfoWindowClickListener, RouteSearch.OnRouteSearchListener, View.OnClickListener {
	// 路线查看
	public static final String END_LOCATION = "end_location";
	public static final String START_LOCATION = "my_location";
	/**
	 * Intent extra key; onCreate reads its value into the tels field.
	 */
	public static final String TELS = "TELS";
	// 当前定位图标标记(自己)
	private Marker myPostionMark;
	// 路线图片按钮
	private ImageView driveBtn, walkBtn;
	// 路线规划
	private RouteSearch routeSearch;
	// 加载路线的时候显示距离和耗时
	private TextView tvRoutDistance;
	private ImageView ivRoadCondition;
	private ImageView ivLocateSelfPosition;
	// 地图返回按钮
	private View backBtn;
	// 标尺
	private View scaleLine;
	/**
	 * Built in onCreate only when a destination is present, so it stays null if the screen
	 * finishes early.
	 */
	private MyLocation myLocation;
	// 电话按钮(目的地)
	private ImageView ivRoutCallPhone;
	// 拨号窗口
	private MapPhoneListShowWindow callPhoneWindow;
	// 标尺含义
	private TextView zoomM;
	// 驾车路线规划模式
	private int drivingMode = 0;
	// 步行路线规划模式
	private int walkMode = 0;
	// 1---公交路线 2---驾车路线 3---步行路线
	private int routeType = 2;
	// 起点位置
	private LatLonPoint startPoint = null;
	// 终点位置
	private LatLonPoint endPoint = null;
	// 自己的位置
	private LatLng myPosition;
	// 目的地
	private PoiItem destInfo;
	private AMap aMap;
	private SupportMapFragment mMapViewFrament;
	private MapScaleInfo mapScaleInfo;
	// 1 驾车路线规划返回
	private DriveRouteResult driveRouteResult;
	// 2 步行路线规划返回
	private WalkRouteResult walkRouteResult;
	// 驾车模式下的路线图
	private DrivingRouteOverlay drivingRouteOverlay;
	// 步行模式下的路线图
	private WalkRouteOverlay walkRouteOverlay;
	// 驾车规划是是否在规划，避免重复规划
	private boolean isDriveSearch = false;
	// 步行规划是是否在规划
	private boolean isWalkSearch = false;
	// 地图是否加载完毕
	private boolean isMapLoaded = false;
	/**
	 * Filled from the TELS extra; the call button works from destInfo's own phone field instead.
	 */
	private String tels = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending fallback message so firstLoad cannot run after the screen is gone.
		mH.removeMessages(loadMap);
		// The screen can also end without back (rotation, the system), so the location client is
		// released here unless back already did.
		if (myLocation != null && !myLocation.isDestoried()) {
			myLocation.stopLocation();
			myLocation.destory();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = getIntent();
		tels = intent.getStringExtra(TELS);
		// 目的地
		destInfo = intent.getParcelableExtra(END_LOCATION);
		// 如果目的地为空，就离开页面
		if (destInfo == null) {
			ToastUtil.showShortToast(RouteActivity.this, "查看路线信息错误");
			finish();
		} else {
			myLocation = new MyLocation(RouteActivity.this);
			endPoint = new LatLonPoint(destInfo.getLatLonPoint().getLatitude(), destInfo.getLatLonPoint().getLongitude());
			setContentView(R.layout.activity_rout);
			mMapViewFrament = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapScaleInfo = new MapScaleInfo();
			// init() reads myLocation, endPoint, mapScaleInfo and the map fragment, so all four
			// are set before it is called.
			init();
		}
	}

	private void initView() {
		tvRoutDest = (TextView) findViewById(R.id.tv_rout_dest);
		backBtn = findViewById(R.id.iv_backbefore);
		ivRoutCallPhone = (ImageView) findViewById(R.id.iv_rout_call_phone);
		tvRoutDistance = (TextView) findViewById(R.id.tv_rout_distance);
		ivRoadCondition = (ImageView) findViewById(R.id.iv_road_condition);
		ivLocateSelfPosition = (ImageView) findViewById(R.id.iv_locate_self_position);
		scaleLine = findViewById(R.id.scale_line);
		driveBtn = (ImageView) findViewById(R.id.btn_rout_drive);
		walkBtn = (ImageView) findViewById(R.id.btn_rout_walk);
		zoomM = (TextView) findViewById(R.id.btn_rout_zoom_m);

		// Numbers beginning with 400 are stripped first. If none are left, the call icon gets the
		// alternate image and no click listener is attached, so tapping it does nothing.
		String tels = remove400(destInfo.getTel());
		if (tels == null || tels.equals("")) {
			ivRoutCallPhone.setImageResource(R.drawable.tel_phone2);
		} else {
			ivRoutCallPhone.setImageResource(R.drawable.tel_phone);
			ivRoutCallPhone.setOnClickListener(this);
		}
		driveBtn.setOnClickListener(this);
		walkBtn.setOnClickListener(this);
		ivRoadCondition.setOnClickListener(this);
		ivLocateSelfPosition.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		tvRoutDest.setText(destInfo.getTitle());
	}

	/**
	 * Sizes the scale bar so its on-screen length matches the distance MapScaleInfo gives for the
	 * integer zoom level. Levels with no entry leave the bar and its label unchanged.
	 */
	private void reWidthScaleLine(CameraPosition camera) {
		float metresPerPixel = aMap.getScalePerPixel();
		float zoom = camera.zoom;
		int zoomIntLevel = (int) zoom;
		Pair<Integer, String> pair = mapScaleInfo.get(zoomIntLevel);
		if (pair != null) {
			int unit = pair.first;
			zoomM.setText(pair.second);
			// Example: zoom 15.7 truncates to level 15, which gives 200 m; at 2.5 metres per pixel
			// the bar becomes 80 px wide.
			int newWidth = (int) (unit / metresPerPixel);
			scaleLine.getLayoutParams().width = newWidth;
			scaleLine.requestLayout();
		}
	}

	/**
	 * Reached either from the map-loaded callback or from the handler fallback. The isMapLoaded
	 * guard makes the body run at most once, and the pending fallback message is removed in both
	 * cases.
	 */
	private void firstLoad() {
		mH.removeMessages(loadMap);
		if (isFinishing() || isMapLoaded)
			return;
		isMapLoaded = true;
		aMap.animateCamera(CameraUpdateFactory.zoomTo(13));
		// If no fix has arrived yet, the location callback calls drive() instead once startPoint
		// is set, because by then isMapLoaded is true.
		if (startPoint != null)
			drive();
	}

	// 判断地图中央是否是自己的位置，如果是，按钮就为发光状态,否则为暗色状态
	private void changeMyPostionStatus(CameraPosition camera) {
		if (myPosition != null) {
			// Both positions are rounded half-up to 3 decimal places, about 0.001 degree, so small
			// camera drift still counts as centred on the user.
			BigDecimal bigTargetLatitude = new BigDecimal(camera.target.latitude);
			BigDecimal bigLongitude = new BigDecimal(camera.target.longitude);
			BigDecimal myPositionLatitude = new BigDecimal(myPosition.latitude);
			BigDecimal myPositionLongitude = new BigDecimal(myPosition.longitude);
			bigTargetLatitude = bigTargetLatitude.setScale(3, BigDecimal.ROUND_HALF_UP);
			bigLongitude = bigLongitude.setScale(3, BigDecimal.ROUND_HALF_UP);
			myPositionLatitude = myPositionLatitude.setScale(3, BigDecimal.ROUND_HALF_UP);
			myPositionLongitude = myPositionLongitude.setScale(3, BigDecimal.ROUND_HALF_UP);
			if (bigTargetLatitude.doubleValue() == myPositionLatitude.doubleValue() && bigLongitude.doubleValue() == myPositionLongitude.doubleValue()) {
				ivLocateSelfPosition.setImageResource(R.drawable.locate_self_position2);
			} else {
				ivLocateSelfPosition.setImageResource(R.drawable.locate_self_position);
			}
		}
	}

	/**
	 * Order matters: views first, then the map controller and its listeners, then the route
	 * search, and only then the location client, so its callbacks find routeSearch and aMap ready.
	 */
	private void init() {
		initView();
		// 地图控制器
		if (aMap == null) {
			// Map listeners are registered only when the controller is first obtained.
			aMap = mMapViewFrament.getMap();
			registerListener();
		}
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				firstLoad();
			}
		});
		// Sizes the scale bar for the starting camera before any camera change event fires.
		reWidthScaleLine(aMap.getCameraPosition());
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition camera) {
				changeMyPostionStatus(camera);
				reWidthScaleLine(camera);
			}

			@Override
			public void onCameraChange(CameraPosition camera) {
				reWidthScaleLine(camera);
			}
		});
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				// Lifting a finger anywhere on the map hides the info window of the marker last
				// tapped.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					if (currentMarker != null && currentMarker.isInfoWindowShown())
						currentMarker.hideInfoWindow();
				}

			}
		});
		// 路线规划侦听
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		myLocation.getMyLocation(new AMapLocationListener() {
			// Only the first accepted fix fixes the route's start point. Later fixes just move the
			// user's marker.
			boolean isFirst = false;
			double lastLatitude, lastLongitude;
			{
				lastLatitude = lastLongitude = 0;
			}

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// A fix is taken when it is the first one (lastLatitude or lastLongitude still 0)
				// or when its coordinates differ from the last one taken. Repeated identical fixes
				// are ignored.
				if (amapLocation != null && amapLocation.getErrorCode() == 0 && (lastLatitude == 0 || lastLongitude == 0 || lastLatitude != amapLocation.getLatitude() || lastLongitude != amapLocation.getLongitude())) {
					lastLatitude = amapLocation.getLatitude();
					lastLongitude = amapLocation.getLongitude();
					myPosition = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
					addMyPositionMark();
					if (!isFirst) {
						isFirst = true;
						startPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
						if (isMapLoaded)
							drive();
					}
				}
			}
		});
		// Started only after getMyLocation has created the client; startLocation does nothing
		// while the client is null.
		myLocation.startLocation();
		aMap.setMyLocationType(2);
		// Fallback so the first zoom and route still happen if the map-loaded callback never
		// fires.
		mH.sendEmptyMessageDelayed(loadMap, 3000);
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Remembers the tapped marker for the touch and click handlers. Returning false leaves the
		// map SDK's default marker handling in place.
		currentMarker = arg0;
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (currentMarker != null && currentMarker.isInfoWindowShown())
			currentMarker.hideInfoWindow();
	}

	private void registerListener() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}
		});
	}

	/**
	 * Starts an asynchronous search for the current routeType: 2 means driving, 3 means walking,
	 * and 1 starts nothing. While a search of that kind is in flight its flag blocks a second one.
	 * The matching callback clears the flag in its finally block.
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// 公交路线(1)不做规划
		if (routeType != 1) {
			if (routeType == 2) {// 驾车路线规划
				if (isDriveSearch == false) {
					isDriveSearch = true;
					RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null, null, ""){};
					routeSearch.calculateDriveRouteAsyn(query);
				}
			} else if (routeType == 3) {// 步行路线规划
				if (isWalkSearch == false) {
					isWalkSearch = true;
					RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
					routeSearch.calculateWalkRouteAsyn(query);
				}
			}
		}
	}

	// 显示路线的时间和路程长度
	private void setTimeAndDistance(Path drivePath) {
		try {
			// The distance is truncated to whole metres. Example: 850 gives "(约850米)", and 12345
			// becomes 12.345 km, rounded half-up to 12.3, giving "(约12.3公里)".
			float disatance = (int) drivePath.getDistance();
			String juli;
			if (disatance < 1000)
				juli = "(约" + (int) disatance + "米)";
			else {
				float newDis = 1f * disatance / 1000;
				BigDecimal bigKilometres = new BigDecimal(newDis);
				bigKilometres = bigKilometres.setScale(1, BigDecimal.ROUND_HALF_UP);
				juli = "(约" + doubleConvert(bigKilometres.doubleValue()) + "公里)";
			}

			long time = drivePath.getDuration();
			long hourDuration = 3600l;
			long minuteDuratin = 60l;
			int hours = 0;
			// Durations above one hour are shown as decimal hours. For example, 5400 s gives hours
			// = 1, and 5400 / 3600 = 1.5 is shown as "1.5小时". Shorter ones are shown in whole
			// minutes, so 1800 s becomes "30分钟".
			if (time > hourDuration) {
				hours = (int) (time / hourDuration);
				time = time % hourDuration;
			}
			int minute = (int) (time / minuteDuratin);
			String totalTime = "";
			if (hours > 0) {
				double dMi = 1f * drivePath.getDuration() / 3600;
				BigDecimal bigHours = new BigDecimal(dMi);
				bigHours = bigHours.setScale(1, BigDecimal.ROUND_HALF_UP);
				totalTime = doubleConvert(bigHours.doubleValue()) + "小时";
			} else
				totalTime += minute + "分钟";
			// Any exception while formatting is swallowed, so the text view keeps its previous
			// value.
			tvRoutDistance.setText(totalTime + juli);
		} catch (Exception e) {

		}
	}

	/**
	 * Handles the driving search result. Only the first path is used. Its step instructions are
	 * rewritten, the distance and time text is set, and the overlay is drawn only if driving is
	 * still the selected mode.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// The in-flight flag must be cleared even on this early exit, or later drive searches
		// would stay blocked.
		if (isFinishing()) {
			isDriveSearch = false;
			return;
		}
		try {
			if (rCode == 0) {
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					driveRouteResult = result;
					final DrivePath drivePath = driveRouteResult.getPaths().get(0);

					// Rewrites each step instruction in place, replacing one kilometre term with
					// the other used elsewhere on this screen.
					List<DriveStep> steps = drivePath.getSteps();
					if (steps != null)
						for (int i = 0; i < steps.size(); i++) {
							DriveStep step = steps.get(i);
							if (step != null) {
								String instruction = step.getInstruction();
								if (!TextUtils.isEmpty(instruction)) {
									instruction = instruction.replaceAll("千米", "公里");
									step.setInstruction(instruction);
								}
							}
						}

					setTimeAndDistance(drivePath);
					// The overlay is built only when none exists yet, so it keeps the path and
					// endpoints of the first successful result.
					if (drivingRouteOverlay == null)
						drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos()) {
							@Override
							protected BitmapDescriptor getStartBitmapDescriptor() {
								return BitmapDescriptorFactory.fromResource(R.drawable.start_point5);
							}

							@Override
							protected BitmapDescriptor getEndBitmapDescriptor() {
								return BitmapDescriptorFactory.fromResource(R.drawable.end_point5);
							}

							@Override
							public void zoomToSpan() {
								// Fits the camera to the start, the target and every polyline
								// point of every step, with 50 px padding.
								LatLngBounds.Builder builder = LatLngBounds.builder();
								LatLng latLng;
								latLng = new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude());
								builder.include(latLng);
								latLng = new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
								builder.include(latLng);
								List<DriveStep> steps = drivePath.getSteps();
								if (steps != null) {
									for (int i = 0; i < steps.size(); i++) {
										DriveStep step = steps.get(i);
										if (step != null) {
											List<LatLonPoint> latLonPointList = step.getPolyline();
											for (int j = 0; j < latLonPointList.size(); j++) {
												LatLonPoint llp = latLonPointList.get(j);
												latLng = new LatLng(llp.getLatitude(), llp.getLongitude());
												builder.include(latLng);
											}
										}
									}
									mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
								}
							}
						};
					// If the user switched to walking while this search ran, the result is kept
					// but not drawn.
					if (routeType != 2)
						return;
					if (walkRouteOverlay != null)
						walkRouteOverlay.removeFromMap();

					// The user's marker is added again after the overlay so it is drawn on top of
					// the route.
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
					addMyPositionMark();
				} else
					ToastUtil.showShortToast(RouteActivity.this, "没有搜索到路线");
			} else if (rCode == 27)
				ToastUtil.showShortToast(RouteActivity.this, "网络异常");
			else if (rCode == 32)
				ToastUtil.showShortToast(RouteActivity.this, "网络异常");
			else
				ToastUtil.showShortToast(RouteActivity.this, "网络异常");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clears the in-flight flag on every path, including failures and exceptions, so the
			// next drive() can search again.
			isDriveSearch = false;
		}
	}

	/**
	 * Mirrors onDriveRouteSearched for walking: it uses the first path, rewrites the instructions,
	 * caches the overlay and draws it only while routeType is 3.
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		if (isFinishing()) {
			isWalkSearch = false;
			return;
		}
		try {
			if (rCode == 0) {
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					walkRouteResult = result;
					final WalkPath walkPath = walkRouteResult.getPaths().get(0);

					List<WalkStep> steps = walkPath.getSteps();
					if (steps != null)
						for (int i = 0; i < steps.size(); i++) {
							WalkStep step = steps.get(i);
							if (step != null) {
								String instruction = step.getInstruction();
								if (!TextUtils.isEmpty(instruction)) {
									instruction = instruction.replaceAll("千米", "公里");
									step.setInstruction(instruction);
								}
							}
						}
					setTimeAndDistance(walkPath);

					if (walkRouteOverlay == null)
						walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos()) {
							@Override
							protected BitmapDescriptor getStartBitmapDescriptor() {
								return BitmapDescriptorFactory.fromResource(R.drawable.start_point5);
							}

							@Override
							protected BitmapDescriptor getEndBitmapDescriptor() {
								return BitmapDescriptorFactory.fromResource(R.drawable.end_point5);
							}

							@Override
							public void zoomToSpan() {
								LatLngBounds.Builder builder = LatLngBounds.builder();
								LatLng latLng;
								latLng = new LatLng(result.getStartPos().getLatitude(), result.getStartPos().getLongitude());
								builder.include(latLng);
								latLng = new LatLng(result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
								builder.include(latLng);

								List<WalkStep> steps = walkPath.getSteps();
								if (steps != null) {
									for (int i = 0; i < steps.size(); i++) {
										WalkStep step = steps.get(i);
										if (step != null) {
											List<LatLonPoint> latLonPointList = step.getPolyline();
											for (int j = 0; j < latLonPointList.size(); j++) {
												LatLonPoint llp = latLonPointList.get(j);
												latLng = new LatLng(llp.getLatitude(), llp.getLongitude());
												builder.include(latLng);
											}
										}
									}
									mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
								}
							}
						};
					if (routeType != 3)
						return;
					if (drivingRouteOverlay != null)
						drivingRouteOverlay.removeFromMap();

					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
					addMyPositionMark();
				} else
					ToastUtil.showShortToast(RouteActivity.this, "没有搜索到路线");
			} else if (rCode == 27)
				ToastUtil.showShortToast(RouteActivity.this, "网络异常");
			else if (rCode == 32)
				ToastUtil.showShortToast(RouteActivity.this, "网络异常");
			else
				ToastUtil.showShortToast(RouteActivity.this, "网络异常");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isWalkSearch = false;
		}
	}

	/**
	 * Switches to driving. A cached overlay is redrawn with its stored time and distance, with no
	 * new search. Otherwise only the user's marker is shown and a search is started.
	 */
	private void drive() {
		routeType = 2;
		// clear() removes every overlay, including the user's marker, which is why
		// addMyPositionMark follows on both branches.
		aMap.clear();
		if (drivingRouteOverlay != null) {
			if (walkRouteOverlay != null)
				walkRouteOverlay.removeFromMap();
			if (driveRouteResult != null) {
				setTimeAndDistance(driveRouteResult.getPaths().get(0));
			}
			drivingRouteOverlay.addToMap();
			drivingRouteOverlay.zoomToSpan();
			addMyPositionMark();
		} else {
			addMyPositionMark();
			searchRouteResult(startPoint, endPoint);
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onBackPressed() {
		// Location updates stop here, through the back button, and at the latest in onDestroy.
		myLocation.stopLocation();
		myLocation.destory();
		super.onBackPressed();
	}

	/**
	 * Dispatches every button on the screen. Any exception from a handler is caught and printed,
	 * so a click never crashes the screen.
	 */
	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
				case R.id.btn_rout_drive:// 驾车
					if (isMapLoaded) {
						drive();
						driveBtn.setImageResource(R.drawable.rout_drive_selected);
						walkBtn.setImageResource(R.drawable.rout_walk);
					}

					break;
				case R.id.btn_rout_walk:// 步行
					// Same as drive() but for walking: it sets routeType to 3, redraws the cached
					// walk overlay if there is one, and otherwise searches.
					if (isMapLoaded) {
						driveBtn.setImageResource(R.drawable.rout_drive);
						walkBtn.setImageResource(R.drawable.rout_walk_selected);
						aMap.clear();// 清理地图上的所有覆盖物
						routeType = 3;
						if (walkRouteOverlay != null) {
							if (drivingRouteOverlay != null)
								drivingRouteOverlay.removeFromMap();
							if (driveRouteResult != null) {
								setTimeAndDistance(walkRouteResult.getPaths().get(0));
							}

							walkRouteOverlay.addToMap();
							walkRouteOverlay.zoomToSpan();
							addMyPositionMark();
						} else {
							addMyPositionMark();
							searchRouteResult(startPoint, endPoint);
						}
					}
					break;
				case R.id.iv_backbefore:
					myLocation.stopLocation();
					myLocation.destory();
					finish();
					break;
				case R.id.iv_road_condition:
					if (isMapLoaded) {
						boolean setTrafficEnabled;
						// The view's tag holds the current traffic state. A null tag counts as
						// off, so the first tap turns traffic on and each later tap flips it.
						Object tag = ivRoadCondition.getTag();
						if (tag == null)
							setTrafficEnabled = true;
						else {
							boolean boolTag = (Boolean) tag;
							if (boolTag)
								setTrafficEnabled = false;
							else
								setTrafficEnabled = true;
						}
						if (setTrafficEnabled)
							ivRoadCondition.setImageResource(R.drawable.road_condition_selected);
						else
							ivRoadCondition.setImageResource(R.drawable.road_condition);
						ivRoadCondition.setTag(setTrafficEnabled);
						aMap.setTrafficEnabled(setTrafficEnabled);
					}
					break;
				case R.id.iv_locate_self_position:
					// Does nothing until the first location fix has set myPosition.
					if (myPosition != null)
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(myPosition));
					break;
				case R.id.iv_rout_call_phone:
					// The 400-prefixed numbers are removed again, and the popup is created lazily
					// and reused on later taps.
					String tels = remove400(destInfo.getTel());
					if (tels != null && !tels.equals("")) {
						if (callPhoneWindow == null)
							callPhoneWindow = new MapPhoneListShowWindow(this);
						callPhoneWindow.showPopupWindow(tels);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the user's marker at myPosition, removing any old one first so only one is on the
	 * map, then refreshes the locate-self icon for the current camera.
	 */
	private void addMyPositionMark() {
		if (myPosition != null) {
			if (myPostionMark != null)
				myPostionMark.remove();
			MarkerOptions op = new MarkerOptions();
			op.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));
			op.position(myPosition);
			myPostionMark = aMap.addMarker(op);
			changeMyPostionStatus(aMap.getCameraPosition());
		}
	}

	/**
	 * Lookup table from an integer zoom level (3 to 19) to a scale bar length in metres and its
	 * label.
	 */
	public static class MapScaleInfo {
		Map<Integer, Pair<Integer, String>> mapScale = new HashMap<Integer, Pair<Integer, String>>();

		private Pair<Integer, String> obtainPair(Integer first, String second) {
			return new Pair<Integer, String>(first, second);
		}

		public MapScaleInfo() {
			initMapscale();
		}

		/**
		 * Returns null for levels not in the table, which reWidthScaleLine treats as "leave the
		 * bar as is".
		 */
		public Pair<Integer, String> get(int key) {
			return mapScale.get(key);
		}

		// 初始化地图级别比例尺信息
		private void initMapscale() {
			// Each entry pairs the metres the bar stands for with the text shown beside it; higher
			// zoom levels get shorter distances.
			mapScale.put(19, obtainPair(10, "10米"));
			mapScale.put(18, obtainPair(25, "25米"));
			mapScale.put(17, obtainPair(50, "50米"));
			mapScale.put(16, obtainPair(100, "100米"));
			mapScale.put(15, obtainPair(200, "200米"));
			mapScale.put(14, obtainPair(500, "500米"));
			mapScale.put(13, obtainPair(1000, "1公里"));
			mapScale.put(12, obtainPair(2000, "2公里"));
			mapScale.put(11, obtainPair(5000, "5公里"));
			mapScale.put(10, obtainPair(10000, "10公里"));
			mapScale.put(9, obtainPair(20000, "20公里"));
			mapScale.put(8, obtainPair(30000, "30公里"));
			mapScale.put(7, obtainPair(50000, "50公里"));
			mapScale.put(6, obtainPair(100000, "100公里"));
			mapScale.put(5, obtainPair(200000, "200公里"));
			mapScale.put(4, obtainPair(500000, "500公里"));
			mapScale.put(3, obtainPair(1000000, "1000公里"));
		}
	}

	/**
	 * Wraps a continuous location client. getMyLocation must be called before startLocation. After
	 * destory, callbacks are ignored through the isDestoried flag, and onDestroy uses the same
	 * flag to avoid destroying the client twice.
	 */
	public static class MyLocation {
		private boolean isDestoried = false;

		public boolean isDestoried() {
			return isDestoried;
		}

		/** 声明mLocationClient对象 */
		private AMapLocationClient mLocationClient = null;
		private Context context;

		public MyLocation(Context context) {
			this.context = context;
		}

		/** 初始化定位客户端 */
		public void getMyLocation(final AMapLocationListener locationListener) {
			/** 声明定位回调监听器 */
			AMapLocationListener mLocationListener = new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					// Ignores fixes that arrive after destory has been called, and passes on only
					// fixes whose error code is 0.
					if (isDestoried)
						return;
					if (amapLocation != null && amapLocation.getErrorCode() == 0)
						locationListener.onLocationChanged(amapLocation);
				}
			};

			// 初始化定位
			mLocationClient = new AMapLocationClient(context);
			// 设置定位回调监听
			mLocationClient.setLocationListener(mLocationListener);

			// 初始化定位参数
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			// 设置定位模式为低功耗模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			// 设置是否返回地址信息
			mLocationOption.setNeedAddress(true);
			// 设置是否只定位一次,这里使用连续定位
			mLocationOption.setOnceLocation(false);
			// 设置是否强制刷新WIFI
			mLocationOption.setWifiActiveScan(true);
			// 设置是否允许模拟位置
			mLocationOption.setMockEnable(true);
			// 设置定位间隔,单位毫秒
			mLocationOption.setInterval(30);

			// 给定位客户端对象设置定位参数
			mLocationClient.setLocationOption(mLocationOption);

		}

		/** 启动定位 */
		public void startLocation() {
			// Starts the client only if it exists and is not already running, so repeated calls
			// are harmless.
			if (mLocationClient != null && !mLocationClient.isStarted())
				mLocationClient.startLocation();
		}

		/** 停止定位 */
		public void stopLocation() {
			if (mLocationClient != null)
				mLocationClient.stopLocation();// 停止定位
		}

		/** 销毁定位 */
		public void destory() {
			// The flag is set before the client is torn down, so any late callback is ignored.
			isDestoried = true;
			mLocationClient.onDestroy();
		}
	}

	/**
	 * Formats a value with no trailing ".0" when it is whole. For example, 12.0 gives "12", 12.3
	 * gives "12.3", and zero or negative values give "0".
	 */
	public static String doubleConvert(double d) {
		String s;
		if (d <= 0) {
			s = "0";
		} else {
			// A zero remainder from dividing by the integer part marks a whole number.
			double test = d % (int) d;
			if (test == 0) {
				try {
					return (int) d + "";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			s = d + "";
		}
		return s;
	}

	// 移除400电话
	public static String remove400(String tel) {
		// Null or empty input returns an empty string, which callers treat as "no phone number".
		if (TextUtils.isEmpty(tel))
			return "";
		String result = "";
		// Numbers are separated by semicolons. j counts the numbers kept so far, so separators go
		// only between kept entries. For example, "4001;123;456" gives "123;456".
		String[] numbers = tel.split(";");
		int j = 0;
		for (int i = 0; i < numbers.length; i++) {
			String nu = numbers[i];
			// The prefix check is on the raw entry, so an entry with leading spaces before 400 is
			// kept.
			if (!numbers[i].startsWith("400")) {
				if (j != 0)
					result += ";";
				j++;
				result += nu;
			}
		}
		return result;
	}

	/**
	 * Last marker the user tapped; read by the touch and map click handlers to hide its info
	 * window.
	 */
	Marker currentMarker = null;
	/**
	 * Message code for the delayed fallback that triggers firstLoad.
	 */
	private final int loadMap = 333;
	/**
	 * Handler on the main thread that turns the delayed loadMap message into a firstLoad call.
	 */
	private Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case loadMap:
					firstLoad();
					break;
			}

		};
	};
	/**
	 * Shows the destination title; set in initView.
	 */
	private TextView tvRoutDest;
}
