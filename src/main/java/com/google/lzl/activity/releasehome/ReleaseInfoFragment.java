/*
 * Builds a goods-release form. It inflates the layout and wires its buttons and place fields to
 * this fragment's onClick. The start and end places are picked through two lazily built
 * LocationSelector pop-ups that share one location tree loaded from LocationManager. Each
 * selector's listener stores the chosen SelectLocation and writes a readable name from
 * getLocationName into its field, or clears both on cancel. The publish button runs checkGoods,
 * which checks the shown field text. ReleaseRunnable is a standalone Runnable that sends an order
 * through HttpManager, using user details read from TYTApplication.
 */
package com.google.lzl.activity.releasehome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.LocationSelector;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.my_interface.OnLocationSelectorListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.util.List;

public class ReleaseInfoFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Also used as the log tag by ReleaseRunnable.
	 */
	public static final String TAG = "ReleaseScrollViewItem";
	
	private View mContentView;
	private LinearLayout moreInfoLl;
	/**
	 * Flips on each add_more_bt click; true means more_info_ll is shown, and it starts hidden.
	 */
	private boolean isShowMoreLl = false;
	private TextView mStartSelect;
	private TextView mEndSelect;
	private BaseActivity mActivity;
	private LocationSelector mLocationSelector;
	private LocationSelector mEndLocationSelector;
	private int popTyp = 1;
	private boolean mIsSelectStartLocation ;
	private List<LocationInfo> allLocationTree;
	private ScrollView mScrollView;
	private LinearLayout mScrollOnlyLl;
	private EditText mStartInfoEt;
	private EditText mEndInfoEt;
	private EditText mGoods;
	private EditText mPhone;
	private TextView mReleasePhone3;
	private TextView mReleasePhone2;
	private TextView mReleasePhone1;
	private EditText mContactNameEt;//联系人姓名
	
	private EditText mGoodsLongEt;
	private EditText mGoodsWidthEt;
	private EditText mGoodsHeightEt;
	private EditText mGoodsWeightEt;
	private TextView m3outOkTv;
	private TextView m3ouNoTv;
	private EditText mTransportMoneyEt;
	private EditText mNotesTt;
	
	/**
	 * Each holds the last SelectLocation its listener received and stays null until the first
	 * pick; cancelling clears its levels in place rather than dropping the reference.
	 */
	private SelectLocation mStartSelectLocation;
	private SelectLocation mEndSelectLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mContentView = inflater.inflate(R.layout.release_goods, null);
		ininView();
		return mContentView;
	}

	/**
	 * Relies on mActivity, which onAttach sets before the lifecycle reaches onCreateView. The
	 * location tree is loaded once here and handed to both selectors when they are built.
	 */
	private void ininView() {
		
		moreInfoLl = (LinearLayout) mContentView.findViewById(R.id.more_info_ll);
		mContentView.findViewById(R.id.add_more_bt).setOnClickListener(this);
		
		Button verifyFlagBtn = (Button) mContentView.findViewById(R.id.verifyFlagBtn);
		// Only a nonzero verify flag makes the button visible; otherwise it keeps whatever
		// visibility the layout gives it.
		if(checkverifyFlag()){
			verifyFlagBtn.setVisibility(View.VISIBLE);
			verifyFlagBtn.setOnClickListener(this);
		}
		verifyFlagBtn.setOnClickListener(this);
		
		mScrollView = (ScrollView) mContentView.findViewById(R.id.scrollView);
		mScrollOnlyLl = (LinearLayout) mContentView.findViewById(R.id.scroll_only_ll);
		
		mStartSelect = (TextView) mContentView.findViewById(R.id.start_select);
		mStartSelect.setOnClickListener(this);
		mEndSelect = (TextView) mContentView.findViewById(R.id.end_select);
		mEndSelect.setOnClickListener(this);
		mStartInfoEt = (EditText) mContentView.findViewById(R.id.start_info_et);
		mEndInfoEt = (EditText) mContentView.findViewById(R.id.end_info_et);
		mGoods = (EditText) mContentView.findViewById(R.id.goods);
		mPhone = (EditText) mContentView.findViewById(R.id.release_phone);
		mContactNameEt = (EditText) mContentView.findViewById(R.id.ContactName_et);
		mReleasePhone1 = (TextView) mContentView.findViewById(R.id.release_phone1);
		mReleasePhone2 = (TextView) mContentView.findViewById(R.id.release_phone2);
		mReleasePhone3 = (TextView) mContentView.findViewById(R.id.release_phone3);
		
		mGoodsLongEt = (EditText) mContentView.findViewById(R.id.goods_long_et);
		mGoodsWidthEt = (EditText) mContentView.findViewById(R.id.goods_width_et);
		mGoodsHeightEt = (EditText) mContentView.findViewById(R.id.goods_height_et);
		mGoodsWeightEt = (EditText) mContentView.findViewById(R.id.goods_weight_et);
		m3outOkTv = (TextView) mContentView.findViewById(R.id.out3ofrange_ok_tv);
		m3ouNoTv = (TextView) mContentView.findViewById(R.id.out3ofrange_no_tv);
		mTransportMoneyEt = (EditText) mContentView.findViewById(R.id.transport_money_et);
		mNotesTt = (EditText) mContentView.findViewById(R.id.notes_et);
		
		mContentView.findViewById(R.id.goodsPublishBtn).setOnClickListener(this);
		allLocationTree = LocationManager.getInstance(mActivity).getAllLocationTree();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) activity;
	}

	/**
	 * 检测当前用户是否通过认证
	 */
	private boolean checkverifyFlag(){
		 // Any nonzero flag counts as verified, so 0 is the only value that returns false.
		 TYTApplication applicationInfo = (TYTApplication) mActivity.getApplication();
		 int verifyFlag = applicationInfo.getPersonInfo().getVerifyFlag();
		 if(verifyFlag==0){
			 return false;
		 }else{
			 return true;
		 }
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Mutates and returns the same object, so the stored start or end selection itself loses its
	 * province, city and county.
	 */
	private SelectLocation reSetSelection(SelectLocation selectLocation) {
		selectLocation.setPro(null);
		selectLocation.setCity(null);
		selectLocation.setCounty(null);
		return selectLocation;
	}

	private OnLocationSelectorListener mStartSelectionListener = new OnLocationSelectorListener() {
		
		@Override
		public void onSelectLocationListener(SelectLocation selectLocation) {
			// The same object is later cleared in place by reSetSelection on cancel.
			mStartSelectLocation = selectLocation;
			// 重新设置地址
			mStartSelect.setText(getLocationName(selectLocation));
			
		}

		// Clears the stored levels, if a location was ever chosen, and the shown text. The empty
		// text is what checkGoods treats as no address.
		@Override
		public void onSelectCancelListener(SelectLocation selectLocation) {
			// 清空选择的地址
			if (mStartSelectLocation != null) {
				reSetSelection(mStartSelectLocation);
			}
			// 清空起始地址
			mStartSelect.setText("");
		}
		
	};
	/**
	 * Mirrors the start listener for the destination field and mEndSelectLocation.
	 */
	private OnLocationSelectorListener mEndSelectionListener = new OnLocationSelectorListener() {
		
		@Override
		public void onSelectLocationListener(SelectLocation selectLocation) {
			mEndSelectLocation = selectLocation;
			// 重新设置地址
			mEndSelect.setText(getLocationName(selectLocation));
			
		}

		@Override
		public void onSelectCancelListener(SelectLocation selectLocation) {
			// 清空选择的地址
			if (mEndSelectLocation != null) {
				reSetSelection(mEndSelectLocation);
			}
			// 清空目的地址
			mEndSelect.setText("");
		}
		
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_select:
			// Each field has its own selector, with its own listener, built on the field's first
			// click. Later clicks only move its anchor to the field.
			mIsSelectStartLocation = true;
			if (mLocationSelector == null) {
				mLocationSelector = new LocationSelector(mActivity, allLocationTree,
						mStartSelect, mStartSelectionListener);
			}else{
				mLocationSelector.setmPositionView(mStartSelect);
			}
			mLocationSelector.showLocationPop();
			break;
		case R.id.end_select:
			mIsSelectStartLocation = false;
			if (mEndLocationSelector == null) {
				mEndLocationSelector = new LocationSelector(mActivity, allLocationTree,
						mEndSelect, mEndSelectionListener);
			}else{
				mEndLocationSelector.setmPositionView(mEndSelect);
			}
			mEndLocationSelector.showLocationPop();
			break;
		case R.id.add_more_bt:
			// For example, the first click shows the extra fields, and the second hides them
			// again.
			isShowMoreLl = !isShowMoreLl;
			if (isShowMoreLl ) {
				moreInfoLl.setVisibility(View.VISIBLE);
			}else{
				moreInfoLl.setVisibility(View.GONE);
			}
			// Posting defers the scroll until after the next layout pass, so the measured height
			// reflects the new visibility. The target is the bottom of the content. For example,
			// content 1800 px tall in a 1200 px view scrolls to 600; when the content is shorter,
			// ScrollView clamps the negative value to the top.
			mScrollView.post(new Runnable() {
				
				@Override
				public void run() {
					mScrollView.scrollTo(0, mScrollOnlyLl.getMeasuredHeight() -mScrollView.getHeight());
				}
			});
			break;
		case R.id.goodsPublishBtn:
			checkGoods();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks only the text shown in the fields, not the stored SelectLocation objects. The address
	 * check runs first, so with both addresses and goods empty only the address toast appears.
	 * Only exact empty strings are rejected, so whitespace passes. onClick does not read the
	 * returned value.
	 */
	private boolean checkGoods() {
		String mStartLocation = mStartSelect.getText().toString();
		String mEndLocation = mEndSelect.getText().toString();
		if (mStartLocation.equals("") || mEndLocation.equals("")) {
			ToastUtil.showShortToast(mActivity, "地址不能为空");
		}else if (mGoods.getText().toString().equals("")) {
			ToastUtil.showShortToast(mActivity, "货物信息不能为空");
		}
		return false;
	}
	/**
	 * Needs province, city and county all set, because a null level throws NullPointerException at
	 * getName. A leading 全 is dropped from the county name in all four branches. The province is
	 * skipped when it equals the city, and the city is skipped when the county name already
	 * contains it.
	 */
	private String getLocationName(SelectLocation location){
		String address;
		/**
		 * 如果省和市是一样的
		 */
		if (location.getPro().getName().equals(location.getCity().getName())) {
			/**
			 * 如果区包含市 那么这时候可以只发送区  如北京市直辖  北京昌平区等方便用户
			 */
			  if (location.getCounty().getName().contains(location.getCity().getName())) {
                 String   mCounty =location.getCounty().getName();
				if (location.getCounty().getName().startsWith("全")) {
					mCounty = location.getCounty().getName().substring(1);
				}
				  address = mCounty;
			  }else{
				  // For example, province 北京市, city 北京市 and county 昌平区: the first test matches,
				  // the county lacks the city name, so the result is 北京市昌平区.
				  String mCounty =location.getCounty().getName();
					if (location.getCounty().getName().startsWith("全")) {
						mCounty = location.getCounty().getName().substring(1);
					}
				  address = location.getCity().getName()+mCounty;
			  }
		}else{
			/**
			 * 不一样的话是最正常的情况 
			 */
			/**
			 * 处理下市包含区的情况 如 ：河南 郑州市 郑州市管城回族区
			 */
		
			 if (location.getCounty().getName().contains(location.getCity().getName())) {
				 String mCounty=location.getCounty().getName();	
						if (location.getCounty().getName().startsWith("全")) {
							mCounty = location.getCounty().getName().substring(1);
						}
			       // For example, 河南 with city 郑州市 and county 郑州市管城回族区 yields 河南郑州市管城回族区, with the
			       // city written only once.
			       address = location.getPro().getName()+mCounty;
			 }else{
				 String mCounty=location.getCounty().getName();
				 if (location.getCounty().getName().startsWith("全")) {
						mCounty = location.getCounty().getName().substring(1);
					}
				  // For example, province P, city C and county 全D give PCD, because the 全 prefix
				  // is removed.
				  address = location.getPro().getName()+location.getCity().getName()+mCounty;
			 }
		}
		
		 return address;
	}
	
	/**
	 * Static, so it keeps no reference to the fragment; everything it sends is captured in its
	 * fields at construction.
	 */
	public static class ReleaseRunnable implements Runnable{
		
		private Handler mHandler;
		private boolean mIsReRelease;
		private String mStartStr;
		private String mEndStr;
		private String mGoods;
		private String mPhone;
		private String mNickName;
		private String mQq;
		private String mUploadCellPhone;
		private String mStartCoord;
		private String mDestCoord;
		private int mResend;

		public ReleaseRunnable(boolean isReRelease,Handler handler,TYTApplication application,String start,String end,String goods,String phone,String startCoord,String destCoord,int resend) {
			mIsReRelease = isReRelease;
			mHandler = handler;
			mStartStr = start;
			mEndStr = end;
			mGoods = goods;
			mPhone = phone;
			// Nickname, QQ and cell phone are copied from the person info when the runnable is
			// built, so later changes to that info do not reach a pending release. A null person
			// info throws here.
			mNickName = application.getPersonInfo().nickName;
            mQq = application.getPersonInfo().qq;
			mUploadCellPhone = application.getPersonInfo().getCellPhone();
			mStartCoord = startCoord;
			mDestCoord = destCoord;
			mResend = resend;
		}
		
		@Override
		public void run() {
			// The handler passed here goes to HttpManager along with the application context; this
			// class does not post to it itself.
			HttpManager httpHandler = HttpManager.getInstance(mHandler, TYTApplication.mContext);
			OrderInfo mCurrentOrder = httpHandler.releaseOrder(mIsReRelease, mStartStr, mEndStr, mGoods, mPhone, mNickName, mQq, mUploadCellPhone, mStartCoord, mDestCoord, mResend);
			// A null result is ignored silently; only a returned order is logged.
			if (mCurrentOrder != null) {
				TytLog.i(TAG, "发布得到结果："+mCurrentOrder.toString());
			}
			
		}
		
	}
	
}
