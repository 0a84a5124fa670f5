/*
 * Shows a form for publishing a cargo listing and sends it to the server. The form takes a start
 * and destination picked through a LocationSelector popup, a goods description, up to three
 * contact phones picked from a popup list, and an optional section with size, weight, an
 * over-height flag, price and remarks. The publish button runs onClick, then checkGoods: it
 * validates the form, copies its values into the shared mReleaseInfo and calls
 * HttpManager.releaseOrder, and releaseListener clears the form when the server returns code 200.
 * setEditInfo fills the same form from an existing QueryInfo. onAttach must run before
 * onCreateView because initdate reads mActivity, and resetView and setEditInfo need the views that
 * ininView binds.
 */
package com.google.lzl.activity.searchhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.TelbookActivity;
import com.google.lzl.activity.TelbookAddActivity;
import com.google.lzl.activity.TrueNameActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.DispatchTouchEventExposeFrameLayout;
import com.google.lzl.custom_view.LocationSelector;
import com.google.lzl.custom_view.ShowCargoDetailPopWindow;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.my_interface.OnLocationSelectorListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.CommonOperate;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.SignUtil;
import com.google.lzl.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two location rows, the more-info toggle, the publish button
 * and the verification button. All form state feeds one QueryInfo, mReleaseInfo, which is reused
 * across edits and publishes.
 */
public class CarReleaseInfoFragment extends Fragment implements
		View.OnClickListener {

	public static final String TAG="ReleaseScrollViewItem";
	private BaseActivity mActivity;
	private View mContentView;
	private LinearLayout mScrollOnlyLl,moreInfoLl;
	private EditText mGoodsInfoEt,mDestInfoEt,mStartInfoEt,mGoodsLongEt,mGoodsWidthEt,mGoodsHeightEt,
		mGoodsWeightEt,mTransportMoneyEt,mNotesTt;
	private TextView mStartSelectTv,mDestSelectTv,mReleasePhone1,mReleasePhone2,mReleasePhone3;
	private ImageView mIvAddMore;
	private ScrollView mScrollView;
	/**
	 * mIsSelectStartLocation tells the shared location listener which end a selection belongs to.
	 * isShowMoreLl records whether the optional section is expanded.
	 */
	private boolean mIsSelectStartLocation,isShowMoreLl=false;
	private LocationSelector mLocationSelector;
	private int popTyp=1;
	private List<LocationInfo> allLocationTree;
	/**
	 * A single instance for the fragment's lifetime. clearReleaseInfo and setEditInfo overwrite
	 * its contents in place, so any holder of this reference, such as the detail popup, sees the
	 * current values.
	 */
	private QueryInfo mReleaseInfo=new QueryInfo();
	private PersonInfo mPersonInfo;
	/**
	 * Created in initdate. A non-null county on both holders is the condition that publishing
	 * checks before anything else about the addresses.
	 */
	private SelectLocation mStartSelectLocation,mDestSelectLocation;
	private TYTApplication mApp;
	private String mTicket;
	private Button verifyFlagBtn;
	
	
	/**
	 * Greys the label of each phone field whose text is empty and gives it the normal text colour
	 * otherwise. It is called after every change to the phone fields so the labels stay in step
	 * with them.
	 */
	private void resetPhontTitle(){
		int noPhoneColor = getResources().getColor(R.color.froget_password_text);
		int hasPhoneColor = getResources().getColor(R.color.text_color);
		if (mReleasePhone1.getText().toString().equals("")) {
			tvPhoneTitle1.setTextColor(noPhoneColor);
		}else{
			tvPhoneTitle1.setTextColor(hasPhoneColor);
		}
		if (mReleasePhone2.getText().toString().equals("")) {
			tvPhoneTitle2.setTextColor(noPhoneColor);
		}else{
			tvPhoneTitle2.setTextColor(hasPhoneColor);
		}
		if (mReleasePhone3.getText().toString().equals("")) {
			tvPhoneTitle3.setTextColor(noPhoneColor);
		}else{
			tvPhoneTitle3.setTextColor(hasPhoneColor);
		}
	}
	
	/**
	 * Read-and-clear: returns the flag and resets it, so a second call returns false until a later
	 * publish sets it again. The field starts as true, so the first call returns true even before
	 * any publish.
	 */
	public boolean checkIsJustSendNewCargo(){
		boolean result=isJustSendNewCargo;
		isJustSendNewCargo=false;
		return result;
	}
	
	
	/**
	 * 为编辑车源设置界面
	 * @param queryInfo	编辑的货源信息
	 */
	public void setEditInfo(QueryInfo queryInfo) {
		//初始化界面
		resetView();
		// Recomputed from scratch: any non-empty optional value below sets it to true, so the
		// optional section opens only when the edited listing carries optional data.
		isShowMoreLl=false;
		// Copies the edited listing into the shared mReleaseInfo; every field below is read back
		// from that copy.
		mReleaseInfo.setCargoQueryInfo(queryInfo);
		//更新界面信息
		mStartSelectTv.setText(mReleaseInfo.getStartPoint());
		mDestSelectTv.setText(mReleaseInfo.getDestPoint());
			
		mStartInfoEt.setText(mReleaseInfo.getStartDetailAdd());
		mDestInfoEt.setText(mReleaseInfo.getDestDetailAdd());
			
		mGoodsInfoEt.setText(mReleaseInfo.getTaskContent());
		// A null phone becomes "" so that equals() can run and the field is left blank. resetView
		// has already set mark 1 to the clear icon and marks 2 and 3 to the add icon, so an empty
		// phone keeps whichever icon resetView chose.
		String cellPhone1=mReleaseInfo.getTel();
		if (cellPhone1==null) {
			cellPhone1="";
		}
		if (!cellPhone1.equals("")) {
			ivPhonenumberMark1.setImageResource(R.drawable.search_clear_normal);
		}
		mReleasePhone1.setText(cellPhone1);
		String cellPhone2=mReleaseInfo.getTel3();
		if (cellPhone2==null) {
			cellPhone2="";
		}
		if (!cellPhone2.equals("")) {
			ivPhonenumberMark2.setImageResource(R.drawable.search_clear_normal);
		}
		mReleasePhone2.setText(cellPhone2);
		String cellPhone3=mReleaseInfo.getTel4();
		if (cellPhone3==null) {
			cellPhone3="";
		}
		if (!cellPhone3.equals("")) {
			ivPhonenumberMark3.setImageResource(R.drawable.search_clear_normal);
		}
		mReleasePhone3.setText(cellPhone3);
		//初始化地址数据
		LocationInfo start=new LocationInfo("editstart");
		LocationInfo dest=new LocationInfo("editdest");
		// retriveFloatValue maps a null or empty coordinate string to 0, so a listing without
		// stored start coordinates still loads.
		start.setPx(retriveFloatValue(mReleaseInfo.getStartCoordX()));
		start.setPy(retriveFloatValue(mReleaseInfo.getStartCoordY()));
		start.setmLatidude(retriveFloatValue(mReleaseInfo.getStartLatitude()));
		start.setmLongitude(retriveFloatValue(mReleaseInfo.getStartLongitude()));
		//init dest
		dest.setPx(retriveFloatValue(mReleaseInfo.getDestCoordX()));
		dest.setPy(retriveFloatValue(mReleaseInfo.getDestCoordY()));
		// An empty destination latitude or longitude becomes "0" so that Float.valueOf gets a
		// number. A 0 value later makes the publish button reject the destination with the
		// invalid-coordinates toast.
		String destLat=mReleaseInfo.getDestLatitude();
		String destLog=mReleaseInfo.getDestLongitude();
		if (TextUtils.isEmpty(destLat)) {
			destLat = "0";
		}else if(destLat.equals("")){
			destLat = "0";
		}
		if (TextUtils.isEmpty(destLog)) {
			destLog = "0";
		}else if(destLog.equals("")){
			destLog = "0";
		}
		dest.setmLatidude(Float.valueOf(destLat));
		dest.setmLongitude(Float.valueOf(destLog));
		//设置起止地点
		mStartSelectLocation.setCounty(start);
		mDestSelectLocation.setCounty(dest);
		//更多信息初始化
		String length=mReleaseInfo.getLength();
		String wide=mReleaseInfo.getWide();
		String high=mReleaseInfo.getHigh();
		// Any non-empty dimension opens the optional section; the same rule is applied to weight,
		// the over-height flag, price and remarks below.
		if (!length.equals("")) {
			isShowMoreLl=true;
		}
		if (!wide.equals("")) {
			isShowMoreLl=true;
		}
		if (!high.equals("")) {
			isShowMoreLl=true;
		}
		mGoodsLongEt.setText(length);
		mGoodsWidthEt.setText(wide);
		mGoodsHeightEt.setText(high);
		mGoodsWeightEt.setText(mReleaseInfo.getWeight());
		if (!queryInfo.getWeight().equals("")) {
			isShowMoreLl=true;
		}
		// Maps the stored flag onto the two check boxes. "是" checks yes, "" clears both, and any
		// other value checks no. The Boolean tags are set together with the images because
		// checkBoxOnClick toggles by reading the tags.
		is3out=mReleaseInfo.getIsSuperelevation();
		if (is3out.equals("是")) {
			m3ouNoTv.setTag(false);
			m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
			m3outOkTv.setTag(true);
			m3outOkTv.setImageResource(R.drawable.checkbox_checked3);
			isShowMoreLl=true;
		}else if (is3out.equals("")) {
			m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
			m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
			m3outOkTv.setTag(false);
			m3ouNoTv.setTag(false);
		}else {
			m3outOkTv.setTag(false);
			m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
			m3ouNoTv.setTag(true);
			m3ouNoTv.setImageResource(R.drawable.checkbox_checked3);
			isShowMoreLl=true;
		}
		mTransportMoneyEt.setText(mReleaseInfo.getPrice());
		if (!queryInfo.getPrice().equals("")) {
			isShowMoreLl=true;
		}
		mNotesTt.setText(mReleaseInfo.getRemark());
		if (!queryInfo.getRemark().equals("")) {
			isShowMoreLl=true;
		}
		//更多信息View状态设置, 
		//true 显示所有更多信息
		if (isShowMoreLl) {
			// A rotation of 180 flips the arrow to its expanded state, which matches what the
			// add_more_bt toggle in onClick does.
			mIvAddMore.setRotation(180);
			moreInfoLl.setVisibility(View.VISIBLE);
		}else {
			mIvAddMore.setRotation(0);
			moreInfoLl.setVisibility(View.GONE);
		}
		//更新电话标签
		resetPhontTitle();
	}


	/**
	 * null or "" gives 0.0f; otherwise Float.valueOf parses the text, for example "116.40" gives
	 * 116.4f, and non-numeric text throws NumberFormatException.
	 */
	private float retriveFloatValue(String str) {
		return TextUtils.isEmpty(str) ? 0.0f : Float.valueOf(str);
	}
	
	
	/**
	 * 关联的CarReleaseFragment
	 */
	private CarReleaseFragment carReleaseFragment;

	public CarReleaseFragment getCarReleaseFragment() {
		return carReleaseFragment;
	}

	public void setCarReleaseFragment(CarReleaseFragment carReleaseFragment) {
		this.carReleaseFragment = carReleaseFragment;
	}

	/**
	 * Inflates the form. When the root is a DispatchTouchEventExposeFrameLayout, it also observes
	 * every touch on the screen before binding data and views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化视图的view
		mContentView = inflater.inflate(R.layout.fragment_send_cargo, null);
		if (mContentView instanceof DispatchTouchEventExposeFrameLayout) {
			DispatchTouchEventExposeFrameLayout exposeLayout = (DispatchTouchEventExposeFrameLayout) mContentView;
			exposeLayout.setDispatchTouchEventExposeListener(new DispatchTouchEventExposeFrameLayout.DispatchTouchEventExposeListener() {

				@Override
				public boolean dispatchTouchEvent(MotionEvent ev) {
					// On each finger lift the keyboard is hidden in every branch, whether the view
					// under the touch is an EditText, another view or nothing. The listener
					// returns false in every case.
					switch (ev.getActionMasked()) {
					case MotionEvent.ACTION_UP:
						int rawX = (int) ev.getRawX();
						int rawY = (int) ev.getRawY();
						View checked = CommonOperate.getViewAtViewGroup(
								mContentView, rawX, rawY);
						if (checked != null) {
							if (checked instanceof EditText) {
								InputMethodManagerUtils.hide(mActivity);
							}else {
								InputMethodManagerUtils.hide(mActivity);
							}
						}else {
							InputMethodManagerUtils.hide(mActivity);
						}
						break;

					default:
						break;
					}
					return false;
				}
			});
		}
		// initdate must come first: ininView reads mPersonInfo to set up the verification button
		// and to prefill phone 1.
		initdate();
		ininView();
		return mContentView;
	}

	/**
	 * One listener serves both ends. onClick sets mIsSelectStartLocation before showing the popup,
	 * and that value decides which SelectLocation holder and which TextView receive the result.
	 */
	private OnLocationSelectorListener mSelectionListener = new OnLocationSelectorListener() {

		@Override
		public void onSelectLocationListener(SelectLocation selectLocation) {
			if (mIsSelectStartLocation) {
				setLocation(selectLocation, mIsSelectStartLocation);
				mStartSelectTv.setText(getLocationName(selectLocation));
			} else {
				setLocation(selectLocation, mIsSelectStartLocation);
				mDestSelectTv.setText(getLocationName(selectLocation));
			}
		}
		
		@Override
		public void onSelectCancelListener(SelectLocation selectLocation) {
			if (mIsSelectStartLocation) {
				mStartSelectLocation=reSetSelection(mStartSelectLocation, selectLocation);
				mStartSelectTv.setText("");// 设置显示文字
			}else {
				mDestSelectLocation=reSetSelection(mDestSelectLocation, selectLocation);
				mDestSelectTv.setText("");
			}
		}
	};
	
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * Reads mActivity, so it relies on onAttach having run. It creates the two empty location
	 * holders that the selector listener later fills.
	 */
	private void initdate(){
		mApp = (TYTApplication) mActivity.getApplication();
		mPersonInfo=mApp.getPersonInfo();
		mStartSelectLocation=new SelectLocation(mActivity);
		mDestSelectLocation=new SelectLocation(mActivity);
	
	}
	
	
	private TextView tvPhoneTitle1;
	private TextView tvPhoneTitle2;
	private TextView tvPhoneTitle3;
	/**
	 * Each mark sits in the same row as its phone field. The click handler below reaches the phone
	 * field as child 1 of that row, and the phone list adapter reaches the mark as child 2.
	 */
	ImageView ivPhonenumberMark1;
	ImageView ivPhonenumberMark2;
	ImageView ivPhonenumberMark3;
	
	/**
	 * Check box images for the over-height yes and no choices. Each keeps its checked state as a
	 * Boolean view tag.
	 */
	private ImageView m3outOkTv;
	private ImageView m3ouNoTv;
 
	/**
	 * Binds every form view and listener. tsId "0" is set here and again in clearReleaseInfo, so
	 * the shared QueryInfo starts in the same state both times.
	 */
	private void ininView() {
		mReleaseInfo.setTsId("0");
		moreInfoLl=(LinearLayout)mContentView.findViewById(R.id.more_info_ll);
		//底部按钮
		View addMoreBtn=mContentView.findViewById(R.id.add_more_bt);
		addMoreBtn.setOnClickListener(this);
		Button mGoodsPublishBtn=(Button)mContentView.findViewById(R.id.goodsPublishBtn);
		mGoodsPublishBtn.setOnClickListener(this);
		
		verifyFlagBtn=(Button)mContentView.findViewById(R.id.verifyFlagBtn);
		// Verify flag 1 hides the verification button and stretches publish to fill the row
		// (weight 1, no margins). Flag 2 shows an in-progress label. Any other value links to
		// verification. Publish is greyed whenever the flag is not 1. onResume later updates only
		// the verification button.
		if (mPersonInfo.getVerifyFlag()==1) {
			verifyFlagBtn.setVisibility(View.GONE);
			LinearLayout.LayoutParams llpublic = (LinearLayout.LayoutParams) mGoodsPublishBtn.getLayoutParams();
			if (llpublic != null) {
				llpublic.weight = 1.0f;
				llpublic.rightMargin = 0;
				llpublic.leftMargin = 0;
				mGoodsPublishBtn.setLayoutParams(llpublic);
			}
		}else if (mPersonInfo.getVerifyFlag()==2) {
			verifyFlagBtn.setVisibility(View.VISIBLE);
			verifyFlagBtn.setText("认证中");
			mGoodsPublishBtn.setBackgroundResource(R.drawable.gray_btn);
		}else{
			mGoodsPublishBtn.setBackgroundResource(R.drawable.gray_btn);
			verifyFlagBtn.setVisibility(View.VISIBLE);
			verifyFlagBtn.setText("去实名认证");
		}
		verifyFlagBtn.setOnClickListener(this);
		
		mScrollView=(ScrollView)mContentView.findViewById(R.id.realseScrollView);
		mScrollOnlyLl=(LinearLayout)mContentView.findViewById(R.id.scroll_only_ll);
		mStartSelectTv=(TextView)mContentView.findViewById(R.id.start_select);
		mDestSelectTv=(TextView)mContentView.findViewById(R.id.end_select);
		
		mContentView.findViewById(R.id.rl_end_select).setOnClickListener(this);
		mContentView.findViewById(R.id.rl_start_select).setOnClickListener(this);
		
		mStartInfoEt=(EditText)mContentView.findViewById(R.id.start_info_et);
		mDestInfoEt=(EditText)mContentView.findViewById(R.id.end_info_et);
		mGoodsInfoEt=(EditText)mContentView.findViewById(R.id.goods);
		mReleasePhone1=(TextView)mContentView.findViewById(R.id.release_phone1);
		mReleasePhone2=(TextView)mContentView.findViewById(R.id.release_phone2);
		mReleasePhone3=(TextView)mContentView.findViewById(R.id.release_phone3);
		
		ivPhonenumberMark1=(ImageView)mContentView.findViewById(R.id.iv_phonenumber_mark1);
		ivPhonenumberMark2=(ImageView)mContentView.findViewById(R.id.iv_phonenumber_mark2);
		ivPhonenumberMark3=(ImageView)mContentView.findViewById(R.id.iv_phonenumber_mark3);
		ivPhonenumberMark1.setOnClickListener(ivPhonenumberMark);
		ivPhonenumberMark2.setOnClickListener(ivPhonenumberMark);
		ivPhonenumberMark3.setOnClickListener(ivPhonenumberMark);
		
		//其他信息
		mIvAddMore=(ImageView)mContentView.findViewById(R.id.iv_add_more);
		//初始化全部地址树
		allLocationTree = LocationManager.getInstance(mActivity).getAllLocationTree();
		mGoodsLongEt = (EditText) mContentView.findViewById(R.id.goods_long_et);
		mGoodsWidthEt = (EditText) mContentView.findViewById(R.id.goods_width_et);
		mGoodsHeightEt = (EditText) mContentView.findViewById(R.id.goods_height_et);
		mGoodsWeightEt = (EditText) mContentView.findViewById(R.id.goods_weight_et);
		
		m3outOkTv =(ImageView) mContentView.findViewById(R.id.out3ofrange_ok_tv);
		View isBidYesLL=mContentView.findViewById(R.id.isBidYesLL);
		// Both over-height rows share checkBoxOnClick, which tells them apart by the row id.
		isBidYesLL.setOnClickListener(checkBoxOnClick);
		m3ouNoTv =(ImageView) mContentView.findViewById(R.id.out3ofrange_no_tv);
		View isBidNoLL=mContentView.findViewById(R.id.isBidNoLL);
		isBidNoLL.setOnClickListener(checkBoxOnClick);
		
		mTransportMoneyEt=(EditText)mContentView.findViewById(R.id.transport_money_et);
		mNotesTt=(EditText)mContentView.findViewById(R.id.notes_et);

		tvPhoneTitle1=(TextView)mContentView.findViewById(R.id.tv_phone_title_1);	
		tvPhoneTitle2=(TextView)mContentView.findViewById(R.id.tv_phone_title_2);	
		tvPhoneTitle3=(TextView)mContentView.findViewById(R.id.tv_phone_title_3);	
		
		// Phone 1 starts as the user's own cell phone and shows the clear icon, matching what
		// resetView restores.
		mReleasePhone1.setText(mPersonInfo.getCellPhone());
		ivPhonenumberMark1.setImageResource(R.drawable.search_clear_normal);
		mReleasePhone1.setOnClickListener(releasePhone);
		mReleasePhone2.setOnClickListener(releasePhone);
		mReleasePhone3.setOnClickListener(releasePhone);
		
		
		// Once the description spans two or more lines, the parent ScrollView is told not to
		// intercept touches so the text can scroll internally. This is released on up, cancel or
		// pointer-up, since ACTION_UP falls through to those cases. Returning false leaves the
		// touch unconsumed, so the EditText still handles it normally.
		mGoodsInfoEt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (mGoodsInfoEt.getLineCount() >= 2) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:

					case MotionEvent.ACTION_CANCEL:

					case MotionEvent.ACTION_POINTER_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});	

		resetPhontTitle();
	} 
	
	/**
	 * Returns the form to a blank listing: it clears mReleaseInfo, text fields, phone marks and
	 * check boxes, and refills phone 1 with the user's number. The location holders and the
	 * optional section's visibility are left as they are; setEditInfo sets those itself after
	 * calling this.
	 */
	public void resetView() {
		clearReleaseInfo();
		mStartSelectTv.setText("");
		mDestSelectTv.setText("");
		
		mStartInfoEt.setText("");
		mDestInfoEt.setText("");
		mGoodsInfoEt.setText("");
		mReleasePhone1.setText("");
		mReleasePhone2.setText("");
		mReleasePhone3.setText("");
		
		ivPhonenumberMark1.setImageResource(R.drawable.search_clear_normal);
		ivPhonenumberMark2.setImageResource(R.drawable.accessory02);
		ivPhonenumberMark3.setImageResource(R.drawable.accessory02);
		
		mReleasePhone1.setText(mPersonInfo.getCellPhone());
		mGoodsLongEt.setText("");
		mGoodsWidthEt.setText("");
		mGoodsHeightEt.setText("");
		mGoodsWeightEt.setText("");
		is3out="";
		m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
		m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
		m3outOkTv.setTag(false);
		m3ouNoTv.setTag(false);
		mTransportMoneyEt.setText("");
		mNotesTt.setText("");
		
		resetPhontTitle();
	}
	
	
	/**
	 * Holds "是", "否" or "" and is sent unchanged as the over-height value by checkGoods.
	 */
	private String is3out ;
	
	
	/**
	 * The yes and no boxes act as mutually exclusive toggles, and a missing tag counts as
	 * unchecked. Example: both unchecked, tap yes, and yes is checked, no is unchecked and is3out
	 * becomes "是"; tap yes again, and yes is unchecked and is3out becomes "". Checking one box
	 * always unchecks the other.
	 */
	private View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.isBidYesLL) {
				Boolean isChecked =(Boolean) m3outOkTv.getTag();
				if (isChecked == null) {
					isChecked = false;
				}
				Boolean newChecked = !isChecked;
				if(newChecked){
					is3out="是";
					m3outOkTv.setImageResource(R.drawable.checkbox_checked3);
					m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
					m3outOkTv.setTag(true);
					m3ouNoTv.setTag(false);
				}else {
					m3outOkTv.setTag(false);
					m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
					is3out="";
				}
				
			}
			else {
				Boolean isChecked =(Boolean) m3ouNoTv.getTag();
				if (isChecked == null) {
					isChecked = false;
				}
				Boolean newChecked = !isChecked;
				if(newChecked){
					m3outOkTv.setTag(false);
					m3ouNoTv.setTag(true);
					m3ouNoTv.setImageResource(R.drawable.checkbox_checked3);
					m3outOkTv.setImageResource(R.drawable.checkbox_unchecked3);
					is3out="否";
				}else {
					m3ouNoTv.setTag(false);
					is3out=null;
					m3ouNoTv.setImageResource(R.drawable.checkbox_unchecked3);
					is3out="";
				}
				
			}
		}
	};
	
	
	/**
	 * Any phone field opens the phone picker, which writes the chosen number back into the tapped
	 * field.
	 */
	private View.OnClickListener releasePhone=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TextView tv = (TextView) v;
			showPopupWindow(tv);
		}
	};
	
	
	/**
	 * Clears the phone in the same row. The field is taken as child 1 of the mark's parent, so the
	 * row layout must keep that order. An empty field is left untouched, and after clearing, the
	 * mark turns back to the add icon and the labels are recoloured.
	 */
	private View.OnClickListener ivPhonenumberMark=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ImageView iv = (ImageView) v;
			ViewGroup vg = (ViewGroup) v.getParent();
			TextView tv = (TextView) vg.getChildAt(1);
			String s = tv.getText().toString();
			if (!s.equals("")) {
				int numberCount = 0;
				if (mReleasePhone1.getText().equals("")) {
					numberCount++;
				}
				if (mReleasePhone2.getText().equals("")) {
					numberCount++;
				}
				if (mReleasePhone3.getText().equals("")) {
					numberCount++;
				}
				tv.setText("");
				iv.setImageResource(R.drawable.accessory02);
				resetPhontTitle();
			}
		}
	};
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException here.
		mActivity=(BaseActivity)activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Person info is fetched again because verification may have changed while
		// TrueNameActivity was open. Only the verification button is updated; the publish button's
		// background and width keep what ininView set.
		mPersonInfo=mApp.getPersonInfo();
		if (mPersonInfo.getVerifyFlag()==1) {
			verifyFlagBtn.setVisibility(View.GONE);
		}else if (mPersonInfo.getVerifyFlag()==2) {
			verifyFlagBtn.setVisibility(View.VISIBLE);
			verifyFlagBtn.setText("认证中");
		}else {
			verifyFlagBtn.setVisibility(View.VISIBLE);
			verifyFlagBtn.setText("去实名认证");
		}
	}
	
	/**
	 * Copies province, city and county from the selector's result into the start or destination
	 * holder. The parameter hides the field of the same name.
	 */
	private void setLocation(SelectLocation selectLocation,
			boolean mIsSelectStartLocation) {
		if (mIsSelectStartLocation) {
			mStartSelectLocation.setPro(selectLocation.getPro());
			mStartSelectLocation.setCity(selectLocation.getCity());
			mStartSelectLocation.setCounty(selectLocation.getCounty());
		}else {
			mDestSelectLocation.setPro(selectLocation.getPro());
			mDestSelectLocation.setCity(selectLocation.getCity());
			mDestSelectLocation.setCounty(selectLocation.getCounty());
		}
	}

	private void getSelectLocation(SelectLocation targetSelectLocation,SelectLocation oldSelectLocation) {
		oldSelectLocation.setPro(targetSelectLocation.getPro());
		oldSelectLocation.setPro(targetSelectLocation.getCity());
		oldSelectLocation.setPro(targetSelectLocation.getCounty());
	}
	
	private PopupWindow selectPhonePopupWindow;
	private SelectPhonePupupWindowAdapter selectPhonePupupWindowAdapter;
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_start_select:
			mIsSelectStartLocation = true;
			// The selector is created lazily on the first tap and reused; later taps only move its
			// anchor to the tapped TextView.
			if (mLocationSelector == null) {
				mLocationSelector = new LocationSelector(mActivity,
						allLocationTree, mStartSelectTv, mSelectionListener);
			} else {
				mLocationSelector.setmPositionView(mStartSelectTv);
			}
			mLocationSelector.showLocationPop();
			break;
		case R.id.rl_end_select:
			// Only the destination branch hides the keyboard before showing the selector.
			InputMethodManagerUtils.hide(mActivity);
			mIsSelectStartLocation = false;
			if (mLocationSelector == null) {
					mLocationSelector = new LocationSelector(mActivity,
						allLocationTree, mDestSelectTv, mSelectionListener);
			} else {
				mLocationSelector.setmPositionView(mDestSelectTv);
			}
			mLocationSelector.showLocationPop();
			break;
		case R.id.add_more_bt:
			isShowMoreLl=isShowMoreLl?false:true;
			if (isShowMoreLl) {
				moreInfoLl.setVisibility(View.VISIBLE);
				mIvAddMore.setRotation(180);
			}else {
				mIvAddMore.setRotation(0);
				moreInfoLl.setVisibility(View.GONE);
			}
			break;
		case R.id.goodsPublishBtn:
			// Checks run in order and the first failure shows a toast and stops: verify flag must
			// be 1, publish flag must be 2, both counties must be chosen, and the destination
			// latitude and longitude must both be non-zero. Example: an edited listing with no
			// stored destination latitude gets 0 from setEditInfo and stops at the fourth check.
			if (mPersonInfo.getVerifyFlag() != 1) {
				ToastUtil.showShortToast(mActivity, "没有通过认证，无法发布信息");
				return;
			}
			if (mPersonInfo.getInfoPublishFlag() != 2) {
				ToastUtil.showShortToast(mActivity, "您尚未开通发布权限，请联系客服");
				return;
			}
			if (!(mStartSelectLocation.getCounty() != null && mDestSelectLocation.getCounty() != null)) {
				ToastUtil.showShortToast(mActivity, "请选择地区");
				return;
			}
			if (!(mDestSelectLocation.getCounty().getmLatidude() != 0.0
					&& mDestSelectLocation.getCounty().getmLongitude() != 0.0)) {
				ToastUtil.showShortToast(mActivity, "目的地坐标数据非法，请重新设置。");
				return;
			}
			if (checkGoods()) {
				// checkGoods returns true only after the request has been sent, and this flag is
				// what checkIsJustSendNewCargo reports.
				isJustSendNewCargo=true;
			}
			return;
		case R.id.verifyFlagBtn:
			Intent i = new Intent(mActivity, TrueNameActivity.class);
			mActivity.startActivity(i);
			return;
		}
	}
	
	
	/**
	 * Validates the form, copies it into mReleaseInfo and sends it. It returns true only once the
	 * request has been issued; each validation failure shows a toast and returns false.
	 */
	private boolean checkGoods() {
		boolean result=false;
		int mUserId = mPersonInfo.getId();
		mTicket=mPersonInfo.getTicket();
		// The account is rejected only when the id is 0 and the ticket is null together; either
		// value alone passes.
		if (mPersonInfo.getId() == 0 && mPersonInfo.getTicket()==null ) {
			ToastUtil.showShortToast(mActivity, "账号异常");
		} else {
			mReleaseInfo.setUserId(mUserId + "");
			mReleaseInfo.setTicket(mTicket);
			if (mStartSelectLocation.getCounty()!=null&&mDestSelectLocation.getCounty()!=null) {
				//地址
				String  mStartPoint = mStartSelectTv.getText().toString();
				String mDestPoint=mDestSelectTv.getText().toString();
				// Names come from the displayed text built by getLocationName. A cancelled
				// selection leaves that text empty, which is caught here.
				if(!mStartPoint.equals("")&&!mDestPoint.equals("")){
						mReleaseInfo.setStartPoint(mStartPoint);
						mReleaseInfo.setDestPoint(mDestPoint);
				}else {
					ToastUtil.showShortToast(mActivity, "地址不能为空");
					return result;
				}
				//货物信息
				String  mGoodsInfo=mGoodsInfoEt.getText().toString();
				if(!mGoodsInfo.equals("")){
						mReleaseInfo.setTaskContent(mGoodsInfo);
				}else {
					ToastUtil.showShortToast(mActivity, "货物描述不能为空");
					return result;
				}
				
				// Screen coordinates are sent as two-decimal strings via formatNum.
				String mStartPx = formatNum(mStartSelectLocation.getCounty().getPx());
				String mStartPy = formatNum(mStartSelectLocation.getCounty().getPy());
				String mDestPx = formatNum(mDestSelectLocation.getCounty().getPx());
				String mDestPy = formatNum(mDestSelectLocation.getCounty().getPy());
				mReleaseInfo.setStartCoordX(mStartPx);
				mReleaseInfo.setStartCoordY(mStartPy);
				mReleaseInfo.setDestCoordX(mDestPx);
				mReleaseInfo.setDestCoordY(mDestPy);

				String  mStartDetailAddress = mStartInfoEt.getText().toString();
				String  mDestDetailAddress = mDestInfoEt.getText().toString();
				// Empty optional text is sent as null rather than ""; the same rule is applied to
				// weight, size, price and remarks below.
				if(mStartDetailAddress.equalsIgnoreCase("")){
					mStartDetailAddress=null;
				}
				if(mDestDetailAddress.equalsIgnoreCase("")){
					mDestDetailAddress=null;
				}
				
				mReleaseInfo.setStartDetailAdd(mStartDetailAddress);
				mReleaseInfo.setDestDetailAdd(mDestDetailAddress);

				//货源
				String mStartLongitude = formatNum(mStartSelectLocation.getCounty().getmLongitude());
				String mStartLatitude = formatNum(
						mStartSelectLocation.getCounty().getmLatidude());
				String mDestLongitude = formatNum(
						mDestSelectLocation.getCounty().getmLongitude());
				String mDestLatitude = formatNum(mDestSelectLocation.getCounty().getmLatidude());
				// calculateLineDistance returns metres, and dividing by 1000 gives kilometres,
				// stored as the float's default string. Example: 1234.5 m gives "1.2345".
				float fDistance = AMapUtils.calculateLineDistance(new LatLng(
						mStartSelectLocation.getCounty().getmLatidude(),
						mStartSelectLocation.getCounty().getmLongitude()),
						new LatLng(mDestSelectLocation.getCounty()
								.getmLatidude(), mDestSelectLocation
								.getCounty().getmLongitude()));
				fDistance = fDistance / 1000;
				mReleaseInfo.setStartLongitude(mStartLongitude);
				mReleaseInfo.setStartLatitude(mStartLatitude);
				mReleaseInfo.setDestLongitude(mDestLongitude);
				mReleaseInfo.setDestLatitude(mDestLatitude);
				mReleaseInfo.setDistance(fDistance + "");
				
				
				//发布时间
				String mPubTime=SignUtil.getHmsTime();
				String mPubDate=SignUtil.getDetaillTime();
				mReleaseInfo.setPubTime(mPubTime);
				mReleaseInfo.setPubDate(mPubDate);
				
	    		//联系电话
				String tel1=mReleasePhone1.getText().toString();
	    		String tel2=mReleasePhone2.getText().toString();
	    		String tel3=mReleasePhone3.getText().toString();
	    		String telTemp1=null,telTemp2=null,telTemp3=null;
	    		// Duplicate phones collapse because the numbers become HashMap keys, and empty
	    		// entries are skipped. Up to three distinct numbers are assigned to tel, tel3 and
	    		// tel4 in the map's iteration order, which need not match the on-screen order.
	    		// Example: phone 1 and phone 3 equal and phone 2 empty give one number in tel,
	    		// with tel3 and tel4 null.
	    		Map<String,String> telMap=new HashMap<String,String>();
	    			telMap.put(tel1,tel1);
	    			telMap.put(tel2,tel2);
	    			telMap.put(tel3,tel3);
	    		Set<String> telSet=telMap.keySet();
	    		int index=0;
	    		for (Iterator<String> iterator = telSet.iterator(); iterator.hasNext();) {
	    			String number = iterator.next();
	    			if (!number.equals("")) {
	    				index++;
	    				if (index==1) {
	    					telTemp1=number;
						}else if(index==2){
							telTemp2=number;
						}else {
							telTemp3=number;
						}
					}
				}
	    		
	    		// index 0 means all three fields were empty.
	    		if(index==0){					
	    			 ToastUtil.showShortToast(mActivity, "您至少需要填写一个电话号码");
					 return result;
	    		}else {
					mReleaseInfo.setTel(telTemp1);
					mReleaseInfo.setTel3(telTemp2);
					mReleaseInfo.setTel4(telTemp3);
				}
	    		
	    		
	    		//其他信息
	    		String mGoodsWeight=mGoodsWeightEt.getText().toString();
				if(mGoodsWeight.equalsIgnoreCase("")){
					mGoodsWeight=null;
				}
				String mGoodsLengs=mGoodsLongEt.getText().toString();
				if(mGoodsLengs.equalsIgnoreCase("")){
					mGoodsLengs=null;
				}
				String mGoodsWidth=mGoodsWidthEt.getText().toString();
				if(mGoodsWidth.equalsIgnoreCase("")){
					mGoodsWidth=null;
				}
				String mGoodsHigh=mGoodsHeightEt.getText().toString();
				if(mGoodsHigh.equalsIgnoreCase("")){
					mGoodsHigh=null;
				}
				
				mReleaseInfo.setWeight(mGoodsWeight);
				mReleaseInfo.setLength(mGoodsLengs);
				mReleaseInfo.setWide(mGoodsWidth);
				mReleaseInfo.setHigh(mGoodsHigh);
				
				// Passed through as is, so an unchecked over-height choice is sent as "" rather
				// than null.
				String mIsSuperelevation =is3out;
				if(mIsSuperelevation==null){
					mIsSuperelevation=null;
				}
				String mPrice = mTransportMoneyEt.getText().toString();
				if (mPrice.equalsIgnoreCase("")) {
					mPrice = null;
				}
				String mRemark = mNotesTt.getText().toString();
				if (mRemark.equalsIgnoreCase("")) {
					mRemark = null;
				}
				
				mReleaseInfo.setIsSuperelevation(mIsSuperelevation);
				mReleaseInfo.setPrice(mPrice);
				mReleaseInfo.setRemark(mRemark);
				
					// Set before the request goes out; the server's answer does not change the
					// return value.
					result=true;
				
					HttpManager mHttpManager = HttpManager.getInstance(null, mActivity);
					// Dismissing the progress dialog cancels requests tagged "releaseOrder", so
					// backing out of the dialog aborts the publish. Both response listeners
					// dismiss it once the request completes.
					mActivity.showProgress("",SweetAlertDialog.PROGRESS_TYPE).setOnDismissListener(
							new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									mHttpManager.cancelAll("releaseOrder");
								}
							});		
					mHttpManager.releaseOrder(mReleaseInfo, releaseListener, releaseError);

			} else {
				ToastUtil.showShortToast(mActivity, "请选择地区");
			}
		}
		
		return result;
	}


	/**
	 * 小数后两位
	 */
	public String formatNum(float x) {
		// The pattern requires no integer digit and exactly two decimals, with the default
		// HALF_EVEN rounding and the default locale's separator. For example, 116.404f gives
		// "116.40", 0.5f gives ".50" and 0 gives ".00".
		DecimalFormat df = new DecimalFormat(".00");
		return df.format(x);
	}
	
	
	/**
	 * Copies in place and returns the same holder, so the caller's assignment keeps the identical
	 * object.
	 */
	private SelectLocation reSetSelection(SelectLocation local,
			SelectLocation selectLocation) {
		local.setPro(selectLocation.getPro());
		local.setCity(selectLocation.getCity());
		local.setCounty(selectLocation.getCounty());
		return local;
	}
	
	/**
	 * Builds a display name without repeating a level. If the city name contains the province
	 * name, it uses the county alone when that contains the city name, and city plus county
	 * otherwise. Else, if the county contains the city, it uses province plus county; otherwise
	 * province, city and county. A leading "全" is dropped from the county in every branch.
	 * Example: province "X", city "X1", county "Y" gives "X1Y". A null selection or county gives
	 * "".
	 */
	private String getLocationName(SelectLocation selectLocation) {
		String locationName = "";
		if (selectLocation == null) {
			return locationName ;
		} else if (selectLocation.getCounty() == null) {
			return locationName ;
		}else {
			
			if (selectLocation.getCity().getName().contains(selectLocation.getPro().getName())) {
				if (selectLocation.getCounty().getName().contains(selectLocation.getCity().getName())) {
					locationName = selectLocation.getCounty().getName();
					if (selectLocation.getCounty().getName().startsWith("全")) {
						locationName = selectLocation.getCounty().getName().substring(1);
					}
				}else{
					String county = selectLocation.getCounty().getName();
					if (selectLocation.getCounty().getName().startsWith("全")) {
						county = selectLocation.getCounty().getName().substring(1);
					}
					locationName = selectLocation.getCity().getName() + county;
				}
			}
			else if(selectLocation.getCounty().getName().contains(selectLocation.getCity().getName())){
				String county = selectLocation.getCounty().getName();
				if (selectLocation.getCounty().getName().startsWith("全")) {
					county = selectLocation.getCounty().getName().substring(1);
				}
				locationName = selectLocation.getPro().getName() + county;
			}else{
				String county = selectLocation.getCounty().getName();
				if (selectLocation.getCounty().getName().startsWith("全")) {
					county = selectLocation.getCounty().getName().substring(1);
				}
				locationName = selectLocation.getPro().getName()
						+ selectLocation.getCity().getName() + county;
			}
		}
		return locationName ;
	}

	private void showPopupWindow(final TextView tv) {

		// The popup is built once and reused. Its height is a third of the decor view's measured
		// height plus 35 px, for example 1920 gives 675. It is created focusable so that the back
		// key and outside taps reach it.
		if (selectPhonePopupWindow == null) {
			View decor = getActivity().getWindow()// 获取当前activity的window
					.getDecorView();
			int height = decor.getMeasuredHeight();
			int windowHeight = height / 3 + 35;
			
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.popupwindow_showphone, null);
			selectPhonePupupWindowAdapter = new SelectPhonePupupWindowAdapter();
			ListView lv=(ListView) v.findViewById(R.id.lv_select_phone_number);
			lv.setAdapter(selectPhonePupupWindowAdapter);
			selectPhonePopupWindow = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,
					windowHeight, true);
			// A transparent background drawable is set on the popup.
			ColorDrawable dw = new ColorDrawable(0);
			selectPhonePopupWindow.setBackgroundDrawable(dw);
			selectPhonePopupWindow.setAnimationStyle(R.style.PopupAnimation);

			// 键盘事件
			v.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_BACK) {
						selectPhonePopupWindow.dismiss();
					}
					return false;
				}
			});
			// 菜单背景色

			selectPhonePopupWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
						}
					});
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectPhonePopupWindow.dismiss();
				}
			});
			// Adding a number closes the picker and opens TelbookAddActivity.
			View addBtn = v.findViewById(R.id.ll_add_phone_number);
			addBtn.setVisibility(View.VISIBLE);
			addBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					selectPhonePopupWindow.dismiss();
					Intent intent=new Intent(mActivity,TelbookAddActivity.class);
					mActivity.startActivity(intent);
				}
			});
		}
		// Each showing first recomputes which numbers are already in use and points the adapter at
		// the tapped field before the list is redrawn.
		setSelectPhone();
		View lv=selectPhonePopupWindow.getContentView().findViewById(R.id.lv_select_phone_number);
		lv.setVisibility(View.VISIBLE);
		selectPhonePupupWindowAdapter.setPhoneNumber(tv);
		selectPhonePupupWindowAdapter.notifyDataSetChanged();
		// Dims the activity window while the picker is open; the dismiss listener restores full
		// opacity.
		backgroundAlpha(0.5f);// 0.0-1.0
		selectPhonePopupWindow.showAtLocation(
				mActivity.getWindow().getDecorView(), Gravity.FILL_HORIZONTAL
						| Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The three phone fields joined together. The adapter treats a number as already used when it
	 * appears anywhere in this text, so matching is by substring.
	 */
	private String selectedPhoneNumber = "";

	private void setSelectPhone() {
		this.selectedPhoneNumber = "";
		selectedPhoneNumber += mReleasePhone1.getText().toString();
		selectedPhoneNumber += mReleasePhone2.getText().toString();
		selectedPhoneNumber += mReleasePhone3.getText().toString();
		
	}

	/**
	 * Row 0 is the user's own cell phone and rows 1 to n come from mApp.getPhoneNumbers(), so the
	 * count is that list's size plus one. Items and ids are not used.
	 */
	private class SelectPhonePupupWindowAdapter extends BaseAdapter {

		private TextView tvPhoneNumber;
		
		public void setPhoneNumber(TextView tvPhoneNumber) {
			this.tvPhoneNumber = tvPhoneNumber;
		}
		
		
		@Override
		public int getCount() {
			return mApp.getPhoneNumbers().size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				v = mActivity.getLayoutInflater().inflate(
						R.layout.popopwindow_listview_item_select_phone_number2, null);
			}

			final TextView tv = (TextView) v
					.findViewById(R.id.tv_phone_number);
			TextView yixuan=(TextView)v.findViewById(R.id.tv_phone_yiyue);
			String phoneText="";
			if (position==0) {
				phoneText=mPersonInfo.getCellPhone();
			}else{
				TelbookActivity.PhoneNumber pn = mApp.getPhoneNumbers().get(position-1);
				phoneText=pn.getTel();
			}
			
			// A number already in one of the fields is shown greyed with a "selected" marker and
			// no click action. The listener is cleared explicitly because convertView may be a
			// recycled row that still carries one.
			if (selectedPhoneNumber.contains(phoneText)) {
				// this pohone had selected
				// do nothing
				tv.setText(phoneText);
				yixuan.setVisibility(View.VISIBLE);
				v.setOnClickListener(null);
				Drawable colorDrawable=getResources().getDrawable(R.color.grey);
				CommonOperate.setBackgroundDrawable(v, colorDrawable);
				tv.setTextColor(getResources().getColor(
						R.color.froget_password_text));
			} else {
				// not this phone had selected
				// add onclick
				yixuan.setVisibility(View.INVISIBLE);
				tv.setText(phoneText);
				tv.setTextColor(getResources().getColor(
						R.color.black_text));
				Drawable d = getResources().getDrawable(
						R.drawable.press_list_selector);
				CommonOperate.setBackgroundDrawable(v, d);
				
				// Choosing a number writes it into the target field, closes the picker and sets
				// that row's mark (child 2 of the field's parent) to the clear icon before
				// recolouring the labels.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvPhoneNumber.setText(tv.getText());
						if (selectPhonePopupWindow.isShowing()) {
							selectPhonePopupWindow.dismiss();
						}
						ViewGroup vg = (ViewGroup) tvPhoneNumber.getParent();
						ImageView ivMark=(ImageView)vg.getChildAt(2);
						ivMark.setImageResource(R.drawable.search_clear_normal);
						resetPhontTitle();
					}
				});
				
			}

			return v;
		}
	}
	
	//在辅助线程中发布货源信息
	public void sendMessage(QueryInfo messageData) {
		
		// Runs the upload on BaseActivity's background thread with the same listeners that
		// checkGoods uses.
		mActivity.doInFreeThread(new ReleaseRunnable(messageData));
		
	}
	
	/**
	 * Sends a given QueryInfo rather than the form's; its field hides the fragment's mReleaseInfo.
	 */
	public class ReleaseRunnable implements Runnable {

		private QueryInfo mReleaseInfo;

		public ReleaseRunnable(int mUserId, String mTicket, String mStartPoint,
				String mDestPoint, String mStartCoordX, String mStartCoordY,
				String mDestCoordX, String mDestCoordY,
				String mStartDetailAdd, String mDestDetailAdd,
				String mStartLongitude, String mStartLatitude,
				String mDestLongitude, String mDestLatitude,
				String mDistance, String mTaskContent, String mLinkMan,
				String pubTime, String pubDate, 
				String mTel, String mTel3, String mTel4, String mWeight,
				String mLength, String mWide, String mHigh,
				String is3out,
				String mPrice, String mRemark) {
		};
		
		public ReleaseRunnable(QueryInfo messageData) {
			mReleaseInfo=messageData;
		}

		@Override
		public void run() {

			HttpManager mHttpManager = HttpManager.getInstance(null, mActivity);
			mHttpManager.releaseOrder(mReleaseInfo, releaseListener, releaseError);
		}
	}
	
	/**
	 * Sets the whole activity window's alpha: 0.5 while a popup is shown and 1 after it is
	 * dismissed.
	 */
	public void backgroundAlpha(float bgAlpha) {

		WindowManager.LayoutParams lp = mActivity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}
	
	
	/**
	 * 请求成功返回的事件监听器
	 */
	private Response.Listener<JSONObject> releaseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// The progress dialog is closed before the response is read, so its dismiss listener
			// runs whatever the outcome.
			mActivity.dismissProgress();

			try {
				if (response != null) {
					// 200 reports success and clears the form. 2008, 3002 and 2007 show the
					// server's msg text. Any other code closes the dialog silently. A response
					// without an integer "code" lands in the catch block and shows a failure
					// toast.
					int code = response.getInt("code");
					if (response.getInt("code") == 200) {
						ToastUtil.showShortToast(mActivity,
								"发布成功");
						//release success
						resetView();
						
					} else if (code == 2008) {
						ToastUtil.showShortToast(mActivity,
								response.optString("msg"));
					} else if (code == 3002) {
						ToastUtil.showShortToast(mActivity,
								response.optString("msg"));

					} else if (code == 2007) {
						ToastUtil.showShortToast(mActivity,
								response.optString("msg"));

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showShortToast(mActivity, "发布信息失败!");
			}
		}
	};

	
	/**
	 * 请求失败返回的事件监听器
	 */
	private Response.ErrorListener releaseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or server errors only close the progress dialog; no message is shown.
			mActivity.dismissProgress();

		}
	};
	
	
	ShowCargoDetailPopWindow detailWindow;

	/**
	 * The detail popup is created once, sized to the measured width of a view in the layout, and
	 * given the shared mReleaseInfo. Since that object is reused, later form changes are visible
	 * to it. setViewValues runs after each showing.
	 */
	private void showCargoDetail() {
		if (detailWindow == null) {
			View getViewSize=mContentView.findViewById(R.id.textView_other_id);
			detailWindow = new ShowCargoDetailPopWindow(mActivity, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
				}
				
			}, getViewSize.getMeasuredWidth());
			detailWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
						}
					}); 
			
			detailWindow.setReleaseInfo(mReleaseInfo);
			
		}
		backgroundAlpha(0.5f);// 0.0-1.0
		detailWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);// 设置输入法不遮盖popupWindow
		detailWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		detailWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.FILL_HORIZONTAL
				| Gravity.BOTTOM, 0, 0);
		detailWindow.setViewValues();
		
	}
	
	/**
	 * Overwrites the shared QueryInfo with a blank one instead of replacing the reference, so
	 * every holder keeps the same object. tsId "0" is restored as in ininView.
	 */
	private void clearReleaseInfo() {
		QueryInfo releaseInfo=new QueryInfo();
		mReleaseInfo.setCargoQueryInfo(releaseInfo);
		mReleaseInfo.setTsId("0");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the phone picker if it is still open when the fragment is destroyed.
		if (selectPhonePopupWindow != null && selectPhonePopupWindow.isShowing()) {
			selectPhonePopupWindow.dismiss();
		}
	}
	
	/**
	 * Starts as true and is set to true again after each request that checkGoods sends;
	 * checkIsJustSendNewCargo clears it.
	 */
	private boolean isJustSendNewCargo=true;

}
