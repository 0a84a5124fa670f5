/*
 * Builds the goods-release form and submits it: the view's pickers, checkboxes and text fields
 * collect input, and on publish checkGoods validates it and packs it into a ReleaseQueryInfo.
 * onAttach must run before onCreateView, because initdate and ininView read mActivity, and
 * initdate must run before ininView, which reads mPersonInfo. A single LocationSelector serves
 * both ends, and mIsSelectStartLocation tells the shared listener which SelectLocation and label a
 * pick belongs to. checkGoods passes a ReleaseRunnable to the activity's doInFreeThread; it calls
 * HttpManager.releaseOrder, whose reply reaches releaseListener or releaseError.
 */
package com.google.lzl.activity.releasehome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.LocationSelector;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.data.ReleaseQueryInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.my_interface.OnLocationSelectorListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.SignUtil;
import com.google.lzl.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseInfoFragment1 extends Fragment implements View.OnClickListener {
	public static final String TAG = "ReleaseScrollViewItem";

	private ScrollView mScrollView;
	private LinearLayout mScrollOnlyLl;
	private View mContentView;
	private ReleaseInfoActivity mActivity;
	private LocationSelector mLocationSelector;
	private TextView mStartSelectTv, mDestSelectTv;// 城市选择框的value
	private EditText mStartInfoEt, mDestInfoEt, mGoodsInfoEt;// 选择区域之后的详细地址
	private EditText mGoodsLongEt, mGoodsWidthEt, mGoodsHeightEt,
			mGoodsWeightEt, mNotesTt;// 货物信息
	private EditText mContactNameEt;
	private TextView mReleasePhone1, mReleasePhone2, mReleasePhone3;
	private LinearLayout moreInfoLl;
	/**
	 * Set by the start and destination click handlers before the picker opens, and read by
	 * mSelectionListener and its cancel callback to decide which end a result updates.
	 */
	private boolean mIsSelectStartLocation;// 是否选择的开始位置
	private boolean isShowMoreLl = false;
	private CheckBox m3ouNoTv, m3outOkTv;// 是否超出3米
	private EditText mTransportMoneyEt;// 运输费
	/**
	 * Created once in initdate and then updated in place by setLocation and reSetSelection;
	 * checkGoods reads each county entry for coordinates.
	 */
	private SelectLocation mStartSelectLocation, mDestSelectLocation;

	private List<LocationInfo> allLocationTree;// 地址的一块树
	private PersonInfo mPersonInfo;
	private String mTicket;
	private int popTyp = 1;
	private String is3out;

	/**
	 * The one listener shared by both picker uses; the result is routed by mIsSelectStartLocation,
	 * so the flag must be set before showLocationPop is called.
	 */
	private OnLocationSelectorListener mSelectionListener = new OnLocationSelectorListener() {

		@Override
		public void onSelectLocationListener(SelectLocation selection) {
			if (mIsSelectStartLocation) {
				setLocation(selection, mIsSelectStartLocation);
				mStartSelectTv.setText(getLocationName(selection));
			} else {
				setLocation(selection, mIsSelectStartLocation);
				mDestSelectTv.setText(getLocationName(selection));
			}
		}

		@Override
		public void onSelectCancelListener(SelectLocation selection) {
			// On cancel, copies whatever the selector passes back into the stored selection and
			// blanks the label; a blank label makes checkGoods stop with the empty-address toast
			// until a new pick.
			if (mIsSelectStartLocation) {
				mStartSelectLocation = reSetSelection(mStartSelectLocation,
						selection);
				mStartSelectTv.setText("");
			} else {
				mDestSelectLocation = reSetSelection(mDestSelectLocation,
						selection);
				mDestSelectTv.setText("");
			}
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}

	};
	/**
	 * Reply to releaseOrder: only code 200 produces visible output, a success dialog; other codes
	 * show nothing, and a reply without an integer code throws JSONException, which is only
	 * printed.
	 */
	private Response.Listener<JSONObject> releaseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (response != null) {
				try {
					response.getInt("code");
					if (response.getInt("code") == 200) {
						SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(
								mActivity, SweetAlertDialog.SUCCESS_TYPE);
						sweetAlertDialog.setTitleText("发布成功");
						sweetAlertDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Response.ErrorListener releaseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	public ReleaseInfoFragment1() {
		super();
	}

	// 先对数据执行onAttach方法，初始化activity

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContentView = inflater.inflate(R.layout.release_goods, null);
		// initdate must come first: ininView calls mPersonInfo.getVerifyFlag(), and mPersonInfo is
		// null until initdate sets it.
		initdate();
		ininView();

		return mContentView;
	}

	// 初始化数据
	private void initdate() {

		// Needs mActivity from onAttach; the cast fails unless the application object is a
		// TYTApplication.
		TYTApplication app = (TYTApplication) mActivity.getApplication();
		mPersonInfo = app.getPersonInfo();
		mStartSelectLocation = new SelectLocation(mActivity);
		mDestSelectLocation = new SelectLocation(mActivity);
	}

	// 初始化控件
	private void ininView() {

		moreInfoLl = (LinearLayout) mContentView.findViewById(R.id.more_info_ll);
		mContentView.findViewById(R.id.add_more_bt).setOnClickListener(this);
		// A verify flag of 0 makes the verification button visible and routes its clicks to this
		// fragment's onClick.
		if (mPersonInfo.getVerifyFlag()==0) {
			Button verifyFlagBtn = (Button) mContentView.findViewById(R.id.verifyFlagBtn);
			verifyFlagBtn.setVisibility(View.VISIBLE);
			verifyFlagBtn.setOnClickListener(this);
		}
		mScrollView = (ScrollView) mContentView.findViewById(R.id.scrollView);
		mScrollOnlyLl = (LinearLayout) mContentView
				.findViewById(R.id.scroll_only_ll);
		// 选择始发地
		mStartSelectTv = (TextView) mContentView
				.findViewById(R.id.start_select);
		mStartSelectTv.setOnClickListener(this);
		// 选择目的地
		mDestSelectTv = (TextView) mContentView.findViewById(R.id.end_select);
		mDestSelectTv.setOnClickListener(this);
		// 始发地点详细地址
		mStartInfoEt = (EditText) mContentView.findViewById(R.id.start_info_et);
		// 目的点详细地址
		mDestInfoEt = (EditText) mContentView.findViewById(R.id.end_info_et);
		// 输入货物内容
		mGoodsInfoEt = (EditText) mContentView.findViewById(R.id.goods);
		// 联系人姓名
		mContactNameEt = (EditText) mContentView
				.findViewById(R.id.ContactName_et);
		// 联系人方式
		mReleasePhone1 = (TextView) mContentView
				.findViewById(R.id.release_phone1);
		mReleasePhone2 = (TextView) mContentView
				.findViewById(R.id.release_phone2);
		mReleasePhone3 = (TextView) mContentView
				.findViewById(R.id.release_phone3);
		// 货物长度
		mGoodsLongEt = (EditText) mContentView.findViewById(R.id.goods_long_et);
		// 货物宽度
		mGoodsWidthEt = (EditText) mContentView
				.findViewById(R.id.goods_width_et);
		// 货物高度
		mGoodsHeightEt = (EditText) mContentView
				.findViewById(R.id.goods_height_et);
		// 货物的重量
		mGoodsWeightEt = (EditText) mContentView
				.findViewById(R.id.goods_weight_et);
		// 判断是否超出3米
		m3outOkTv = (CheckBox) mContentView.findViewById(R.id.out3ofrange_ok_tv);
		m3outOkTv
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// is3out is "1" for over 3 m, "0" for not over, and null when neither box
						// is checked. The two boxes are kept mutually exclusive. "1" is assigned after
						// unchecking the other box, whose listener resets is3out to null.
						if (isChecked) {
							m3ouNoTv.setChecked(!isChecked);
							is3out = "1";
						} else {
							is3out = null;

						}
					}
				});

		// Assigned after the other box's listener was created; that listener only reads m3ouNoTv
		// when it fires, by which point this field is set.
		m3ouNoTv = (CheckBox) mContentView.findViewById(R.id.out3ofrange_no_tv);
		m3ouNoTv
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Unchecking the other box fires its listener first, which sets is3out
							// to null, so "0" here has to be written after that call.
							m3outOkTv.setChecked(!isChecked);
							is3out = "0";
						} else {
							is3out = null;
							m3ouNoTv.setSelected(true);
						}

					}
				});
		// 运输金额
		mTransportMoneyEt = (EditText) mContentView
				.findViewById(R.id.transport_money_et);
		// 运费备注
		mNotesTt = (EditText) mContentView.findViewById(R.id.notes_et);
		mContentView.findViewById(R.id.goodsPublishBtn).setOnClickListener(this);
		// Loaded on each view creation and used only when the LocationSelector is first built in
		// onClick.
		allLocationTree = LocationManager.getInstance(mActivity).getAllLocationTree();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to ReleaseInfoActivity; attaching it to any other activity
		// throws ClassCastException.
		mActivity = (ReleaseInfoActivity) activity;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/* 需要判断当前选择的是哪一个位置 */
	private void setLocation(SelectLocation selection, boolean isStart) {
		// Copies the picked province, city and county into the existing object instead of swapping
		// the reference, so mStartSelectLocation and mDestSelectLocation stay the objects created
		// in initdate.
		if (isStart) {
			mStartSelectLocation.setPro(selection.getPro());
			mStartSelectLocation.setCity(selection.getCity());
			mStartSelectLocation.setCounty(selection.getCounty());

		} else {// 记录第二个点位选择的位置
			mDestSelectLocation.setPro(selection.getPro());
			mDestSelectLocation.setCity(selection.getCity());
			mDestSelectLocation.setCounty(selection.getCounty());

		}
	}

	private void getSelectLocation(SelectLocation form, SelectLocation to) {
		to.setPro(form.getPro());
		to.setPro(form.getCity());
		to.setPro(form.getCounty());
	}

	@Override
	public void onClick(View v) {
		/* 1：判断参数是否合法 2：发送消息给服务器 ：3： 服务器返回给我们一个消息，或者失败消息 */
		switch (v.getId()) {
		// 选择始发地
		case R.id.start_select:
			mIsSelectStartLocation = true;
			// The selector is built lazily, bound to whichever label was tapped first; later taps
			// retarget it with setmPositionView instead of building a new one.
			if (mLocationSelector == null) {
				mLocationSelector = new LocationSelector(mActivity,
						allLocationTree, mStartSelectTv, mSelectionListener);
			} else {
				mLocationSelector.setmPositionView(mStartSelectTv);
			}
			mLocationSelector.showLocationPop();
			break;
		// 选择目的地
		case R.id.end_select:
			mIsSelectStartLocation = false;
			if (mLocationSelector == null) {
				mLocationSelector = new LocationSelector(mActivity,
						allLocationTree, mDestSelectTv, mSelectionListener);
			} else {
				mLocationSelector.setmPositionView(mDestSelectTv);
			}
			mLocationSelector.showLocationPop();
			break;
		case R.id.add_more_bt:// 更多信息
			// Each tap toggles the extra-info section between VISIBLE and GONE.
			isShowMoreLl = !isShowMoreLl;
			if (isShowMoreLl) {
				moreInfoLl.setVisibility(View.VISIBLE);
			} else {
				moreInfoLl.setVisibility(View.GONE);
			}
			// Posted so it runs after the visibility change is laid out; it then scrolls to
			// content height minus viewport height, e.g. 2000 - 800 = 1200, which shows the bottom
			// of the form.
			mScrollView.post(new Runnable() {
				public void run() {
					mScrollView.scrollTo(0, mScrollOnlyLl.getMeasuredHeight()
							- mScrollView.getHeight());
				}
			});
			break;

		// 订单发布确认和发布
		case R.id.goodsPublishBtn:
			checkGoods();
			break;
		}
	}

	/**
	 * Checks run in order (account, both counties, both labels, goods text); the first failure
	 * shows a toast and returns false before anything is sent. Optional fields left empty are sent
	 * as null, while tel1 is sent as typed even when empty. onClick does not use the returned
	 * value.
	 */
	private boolean checkGoods() {
		ReleaseQueryInfo mReleaseInfo = new ReleaseQueryInfo();
		int mUserId = mPersonInfo.getId();
		mTicket = mPersonInfo.getTicket();
		if (mPersonInfo.getId() == 0 && mPersonInfo.getTicket() == null) {
			ToastUtil.showShortToast(mActivity, "账号异常");
			return false;
		}
		// The user id is sent as its decimal string, e.g. 42 becomes "42".
		mReleaseInfo.setUserId(mUserId + "");
		mReleaseInfo.setTicket(mTicket);
		// A new release has tsId 0; releaseOrder always sends it.
		mReleaseInfo.setTsId("0");
		// 判断选择位置的信息
		// A county is set only after a full province/city/county pick. Checking it here keeps the
		// later getCounty() calls from dereferencing null.
		if (mStartSelectLocation.getCounty() == null
				|| mDestSelectLocation.getCounty() == null) {
			ToastUtil.showShortToast(mActivity, "请选择地区");
			return false;
		}
		String mStartPoint = mStartSelectTv.getText().toString();
		String mDestPoint = mDestSelectTv.getText().toString();
		if (mStartPoint.equals("") || mDestPoint.equals("")) {
			ToastUtil.showShortToast(mActivity, "地址不能为空");
			return false;
		}
		mReleaseInfo.setStartPoint(mStartPoint);
		mReleaseInfo.setDestPoint(mDestPoint);
		// 判断货物运输信息输入是否为空
		String mGoodsInfo = mGoodsInfoEt.getText().toString();
		if (mGoodsInfo.equals("")) {
			ToastUtil.showShortToast(mActivity, "货物信息不能为空");
			return false;
		}
		// 起点和目的地坐标
		String mStartPx = formatNum(mStartSelectLocation.getCounty().getPx());
		String mStartPy = formatNum(mStartSelectLocation.getCounty().getPy());
		String mDestPx = formatNum(mDestSelectLocation.getCounty().getPx());
		String mDestPy = formatNum(mDestSelectLocation.getCounty().getPy());
		mReleaseInfo.setStartCoordX(mStartPx);
		mReleaseInfo.setStartCoordY(mStartPy);
		mReleaseInfo.setDestCoordX(mDestPx);
		mReleaseInfo.setDestCoordY(mDestPy);
		// ------------更多信息--------------------
		// 判断当前选择的区域是否有详细地址
		String mStartDetailedAddress = mStartInfoEt.getText().toString();
		String mDestDetailedAddress = mDestInfoEt.getText().toString();
		// An empty detail address becomes null rather than "", so the request carries no value for
		// it.
		mStartDetailedAddress = mStartDetailedAddress.equalsIgnoreCase("") ? null
				: mStartDetailedAddress;
		mDestDetailedAddress = mDestDetailedAddress.equalsIgnoreCase("") ? null
				: mDestDetailedAddress;
		//详细地址
		mReleaseInfo.setStartDetailAdd(mStartDetailedAddress);
		mReleaseInfo.setDestDetailAdd(mDestDetailedAddress);
		
		// 计算距离 实际物理距离
		String Longitude = formatNum(mStartSelectLocation.getCounty()
				.getmLongitude());
		String Latitude = formatNum(mStartSelectLocation.getCounty()
				.getmLatidude());
		String DestLongitude = formatNum(mDestSelectLocation.getCounty()
				.getmLongitude());
		String DestLatitude = formatNum(mDestSelectLocation.getCounty()
				.getmLatidude());
		// The distance uses the raw float latitude and longitude, not the rounded strings.
		// calculateLineDistance returns metres, which the next line converts to kilometres: 12345
		// m becomes 12.345, sent as "12.345".
		float distance = AMapUtils.calculateLineDistance(new LatLng(
				mStartSelectLocation.getCounty().getmLatidude(),
				mStartSelectLocation.getCounty().getmLongitude()), new LatLng(
				mDestSelectLocation.getCounty().getmLatidude(),
				mDestSelectLocation.getCounty().getmLongitude()));
		distance = distance / 1000;
		//起点的经纬度和目的地的经纬度和距离
		mReleaseInfo.setStartLongitude(Longitude);
		mReleaseInfo.setStartLatitude(Latitude);
		mReleaseInfo.setDestLongitude(DestLongitude);
		mReleaseInfo.setDestLatitude(DestLatitude);
		mReleaseInfo.setDistance(distance+"");
		
		// 判断货物输入信息
		String taskContent = mGoodsInfoEt.getText().toString();
		if (taskContent.equalsIgnoreCase("")) {// 判断货物
			ToastUtil.showShortToast(mActivity, "货物信息不能为空");
			return false;
		}
		mReleaseInfo.setTaskContent(taskContent);
		
		String linkMan = mContactNameEt.getText().toString();
		if (linkMan.equalsIgnoreCase("")) {
		}
		mReleaseInfo.setLinkMan(linkMan);
		// 发布时间
		String pubTime = SignUtil.getHmsTime();
		String pubDate = SignUtil.getDetaillTime();
		//发布时间日期
		mReleaseInfo.setPubTime(pubTime);
		mReleaseInfo.setPubDate(pubDate);
		String tel1 = mReleasePhone1.getText().toString();
		String tel2 = mReleasePhone2.getText().toString();
		tel2 = tel2.equalsIgnoreCase("") ? null : tel2;
		String tel3 = mReleasePhone3.getText().toString();
		tel3 = tel3.equalsIgnoreCase("") ? null : tel3;
		// The second and third numbers go out as tel3 and tel4; each is null when left empty.
		mReleaseInfo.setTel(tel1);
		mReleaseInfo.setTel3(tel2);
		mReleaseInfo.setTel4(tel3);
		// 判断货物的长宽高重量
		String weight = mGoodsWeightEt.getText().toString();
		weight = weight.equalsIgnoreCase("") ? null : weight;
		String mGoodsLengs = mGoodsLongEt.getText().toString();
		mGoodsLengs = mGoodsLengs.equalsIgnoreCase("") ? null : mGoodsLengs;
		String mGoodsWidth = mGoodsWidthEt.getText().toString();
		mGoodsWidth = mGoodsWidth.equalsIgnoreCase("") ? null : mGoodsWidth;
		String mGoodsHigh = mGoodsHeightEt.getText().toString();
		mGoodsHigh = mGoodsHigh.equalsIgnoreCase("") ? null : mGoodsHigh;
		
		mReleaseInfo.setWeight(weight);
		mReleaseInfo.setLength(mGoodsLengs);
		mReleaseInfo.setWide(mGoodsWidth);
		mReleaseInfo.setHigh(mGoodsHigh);
		
		// 是否超出3米
		String isSuperelevation = (is3out == null ? null : is3out);
		String price = mTransportMoneyEt.getText().toString();
		price = price.equalsIgnoreCase("") ? null : price;
		String remark = mNotesTt.getText().toString();
		remark = remark.equalsIgnoreCase("") ? null : remark;
		
		
		mReleaseInfo.setIsSuperelevation(isSuperelevation);
		mReleaseInfo.setPrice(price);
		mReleaseInfo.setRemark(remark);
		// The request leaves through the activity's doInFreeThread; the server reply arrives at
		// releaseListener or releaseError.
		mActivity.doInFreeThread(new ReleaseRunnable(mReleaseInfo));
		return true;

	}

	/**
	 * 格式化数据，传值到后台请求的时候转化
	 * 
	 * @param p
	 * @return 保留两位小数的字符串
	 */
	public String formatNum(float p) {
		// The pattern has no required integer digit and always gives two decimals: 116.397 gives
		// "116.40", and 0.5 gives ".50" with no leading zero.
		DecimalFormat df = new DecimalFormat(".00");
		return df.format(p);
	}

	/**
	 * Overwrites all three levels of sl with those of cancel and returns the same object, so the
	 * caller's field keeps its identity.
	 */
	private SelectLocation reSetSelection(SelectLocation sl, SelectLocation cancel) {
		sl.setPro(cancel.getPro());
		sl.setCity(cancel.getCity());
		sl.setCounty(cancel.getCounty());
		return sl;
	}

	/**
	 * Builds the label from province, city and county names, and all three must be non-null. The
	 * province is dropped when it equals the city, and the city is dropped when the county name
	 * contains it. One leading "全" is removed from the county. E.g. province "P", city "C", county
	 * "D" gives "PCD", while province "C", city "C", county "C1" gives "C1".
	 */
	private String getLocationName(SelectLocation sl) {
		String address = "";
		if (sl.getPro().getName().equals(sl.getCity().getName())) {
			if (sl.getCounty().getName().contains(sl.getCity().getName())) {
				String countyTemp = sl.getCounty().getName();
				if (sl.getCounty().getName().startsWith("全")) {
					countyTemp = sl.getCounty().getName().substring(1);
				}
				address = countyTemp;
			} else {
				String countyTemp = sl.getCounty().getName();
				if (sl.getCounty().getName().startsWith("全")) {
					countyTemp = sl.getCounty().getName().substring(1);
				}
				address = sl.getCity().getName() + countyTemp;
			}

		} else {
			if (sl.getCounty().getName().contains(sl.getCity().getName())) {
				String countyTemp = sl.getCounty().getName();
				if (sl.getCounty().getName().startsWith("全")) {
					countyTemp = sl.getCounty().getName().substring(1);
				}
				address = sl.getPro().getName() + countyTemp;
			} else {
				String countyTemp = sl.getCounty().getName();
				if (sl.getCounty().getName().startsWith("全")) {
					countyTemp = sl.getCounty().getName().substring(1);
				}
				address = sl.getPro().getName() + sl.getCity().getName()
						+ countyTemp;
			}

		}
		return address;
	}

	/**
	 * Carries a prepared QueryInfo to the worker that calls releaseOrder; only the single-argument
	 * constructor stores it.
	 */
	public class ReleaseRunnable implements Runnable {
		private QueryInfo mReleaseInfo;

		public ReleaseRunnable(int userId, String ticket, String startPoint,
				String destPoint, String startCoordX, String startCoordY,
				String destCoordX, String destCoordY, String startDetailAdd,
				String destDetailAdd, String startLongitude,
				String startLatitude, String destLongitude,
				String destLatitude, String distance, String taskContent,
				String linkMan, String pubTime, String pubDate, String tel1,
				String tel2, String tel3, String weight, String length,
				String wide, String high, String isSuperelevation,
				String price, String remark) {

		}

		public ReleaseRunnable(QueryInfo releaseInfo) {
			mReleaseInfo = releaseInfo;
		}

		@Override
		public void run() {
			// Reads mActivity and both listeners from the enclosing fragment when run executes,
			// not when the runnable is created.
			HttpManager mHttpManager = HttpManager.getInstance(null, mActivity);
			mHttpManager.releaseOrder(mReleaseInfo, releaseListener,
					releaseError);
		}

	}

}
