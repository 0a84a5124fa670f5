/*
 * Lets the user pick a start and end place, enter goods and a phone number, and send a freight
 * order through HttpManager. A click on the release button checks the profile's permission and the
 * fields, builds the task text and a duplicate key, then sends the request. The Volley listeners
 * or MyHandler handle the reply, reset the button, clear the form and store the accepted order.
 * LocationSelector callbacks post message 8 to MyHandler, which writes the chosen place into the
 * field being edited. The static mStart and mEnd are created only by InitShowRunnable, so it has
 * to run before a place is picked or an order is sent.
 */
package com.google.lzl.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.LocationSelector;
import com.google.lzl.data.LocationInfo;
import com.google.lzl.data.LocationManager;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.SelectLocation;
import com.google.lzl.my_interface.OnLocationSelectorListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.TytLog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseFragment extends Fragment implements View.OnClickListener, TextWatcher, OnLocationSelectorListener {
	protected static final String TAG = "ReleaseFragment";
	private EditText mGoods, mPhone;
	private TextView mStartSelect, mEndSelect, mStartSelectFlow, mEndSelectFlow, mTip;
	private LocationSelector mLocationStartSelector;
	private LocationSelector mLocationEndSelector;
	/**
	 * Tells which selector is open; it decides whether a chosen place goes to mStart or mEnd and
	 * which field resetLocation clears.
	 */
	private boolean mIsSelectStartLocation = false;
	/**
	 * mLastOrder is the duplicate key of the last order the server accepted, and thisOrder is the
	 * key of the attempt in flight. The location-info strings are the labels from
	 * setSelectLocationViewText that are sent to the server.
	 */
	private String end, goods, phone, mLastOrder, thisOrder, destCoord, startLocationInfo, endLocationInfo;
	protected Handler mHandler;
	private View mBackView, releaseView;
	private TextView mSelectProView, mSelectCityView, mSelectCountyView;
	private MyCustomDialog mCustomDialog;
	private Button mRelease;
	/**
	 * Set true on an accepted order; the countdown thread for message 2 only runs while it is
	 * true, and message 5 clears it.
	 */
	boolean resetReleaseBtu = false;
	private TYTApplication mApplication;
	private SharedPreferences mSettingSPF;
	private List<LocationInfo> mAllLocationInfos;
	/**
	 * Resend interval sent with the order: "ResendTime" (default 10) when the "IsResend" setting
	 * is true (its default), otherwise 0.
	 */
	private int reSendTime;
	/**
	 * Set in onCreate and cleared by InitShowRunnable, so the phone and permission defaults are
	 * filled once per onCreate.
	 */
	private boolean isCreate;
	/**
	 * Code 200 marks success and code 500 shows the server message; other codes and JSON errors
	 * are only logged.
	 */
	private Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response == null) {
            	handleNetErr(getString(R.string.err_net));
            }else {
				try {
					int code = response.getInt("code");
					if (code == 200) {
						TytLog.i(TAG, "onResponse 发布结果:");
						resetReleaseBtu = true;
						// The key is kept only after the server accepts, so failed attempts can be
						// retried with the same content.
						mLastOrder = thisOrder;
						// The message is queued rather than handled at once, so handleNomal below
						// runs before message 5 clears the form and shows the success dialog.
						mHandler.obtainMessage(5).sendToTarget();
						if (response.has("data")) {
							TytLog.i(TAG, "onResponse 发布结果1");
							handleNomal(response.getString("data"));//发布成功
						}else {
							TytLog.i(TAG, "onResponse 发布结果2");
							handleNomal(response.getString("msg"));
						}
						
					}else if (code == 500) {
						handleServerErr(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		TytLog.i(TAG, "onResponse 发布"+response.toString());
        		
            	
            }
        }
    };
    /**
     * A network failure clears the form and re-enables the button through resetInfo, without
     * showing a dialog.
     */
    private Response.ErrorListener mResponseErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
	     	TytLog.i(TAG, "onErrorResponse : "+error);
			resetInfo();
		}
	};
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "Setting" preferences supply the resend options and the saved phone numbers.
		mSettingSPF = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
		mHandler = new MyHandler(this);
		mCustomDialog = new MyCustomDialog();
		mApplication = (TYTApplication) getActivity().getApplication();
		LocationManager locationManager = LocationManager.getInstance(mApplication);
		mAllLocationInfos = locationManager.getAllLocationTree();
		TytLog.i(TAG, "mAllLocationInfos 1"+(mAllLocationInfos==null));
		// If the location tree is not loaded yet, it is initialised and read again; the log shows
		// whether the second read still gave null.
		if (mAllLocationInfos == null) {
			locationManager.initLocationInfo();
			mAllLocationInfos = locationManager.getAllLocationTree();
			TytLog.i(TAG, "mAllLocationInfos 2"+(mAllLocationInfos==null));
		}
		isCreate = true;
	}
	private boolean isCreateView = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and reused on later calls. It is detached from any old
		// parent so that the container can add it again.
		if (releaseView == null) {
			releaseView = inflater.inflate(R.layout.release, container, false);
			isCreateView = true;
		}
		// initView runs on every call, so listeners are bound again and new selectors are built
		// each time.
		initView();
		
		ViewGroup parent = (ViewGroup) releaseView.getParent();
        if (parent != null) {
            parent.removeView(releaseView);
        }
        return releaseView;
	}
	private void initView() {
		mTip = (TextView) releaseView.findViewById(R.id.tip);
		mGoods = (EditText) releaseView.findViewById(R.id.goods);
		mPhone = (EditText) releaseView.findViewById(R.id.release_phone);
		mRelease = (Button) releaseView.findViewById(R.id.release);
		mStartSelect = (TextView) releaseView.findViewById(R.id.start_select);
		mEndSelect = (TextView) releaseView.findViewById(R.id.end_select);
		mStartSelectFlow = (TextView) releaseView.findViewById(R.id.start_select_flow);
		mEndSelectFlow = (TextView) releaseView.findViewById(R.id.end_select_flow);
		mBackView = releaseView.findViewById(R.id.back_view);
		mBackView.setVisibility(View.GONE);
		mGoods.addTextChangedListener(this);
		mPhone.addTextChangedListener(this);
		mRelease.setOnClickListener(this);
		mStartSelect.setOnClickListener(this);
		mEndSelect.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		// Both selectors share the same location tree. Each one writes into its own text view and
		// reports back to this fragment.
		mLocationStartSelector = new LocationSelector((BaseActivity) getActivity(), mAllLocationInfos, mStartSelect, this);
		mLocationEndSelector = new LocationSelector((BaseActivity) getActivity(), mAllLocationInfos, mEndSelect, this);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			initData();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
        if (getUserVisibleHint()) {
        	initData();
        }
	}
	private InitShowRunnable initShowRunnable;
	private void initData() {
		initShowRunnable = new InitShowRunnable();
		// The 1.5 second delay gives the view time to exist, since the runnable needs isCreateView
		// to be true.
		mHandler.postDelayed(initShowRunnable, 1500);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Restores the release button to its clickable state, its normal text and its normal
	 * background.
	 */
	public void handleReFresh() {
		mRelease.setClickable(true);
		mRelease.setText(R.string.release);
		mRelease.setBackgroundResource(R.drawable.release_btn);
	}
	/**
	 * Fills the phone field and checks publish permission once, after both onCreate and
	 * onCreateView have run.
	 */
	private class InitShowRunnable implements Runnable {

		@Override
		public void run() {
			if (isCreate && isCreateView) {
				isCreate = false;
				mStart = new SelectLocation(mApplication);
				mEnd = new SelectLocation(mApplication);
				PersonInfo info = mApplication.getPersonInfo();
				if (info != null) {
					// The profile phone is used first. If it is null, the last phone used in a
					// release is taken from "ReleasePhone". With no profile at all, "Account" is
					// used instead.
					String phone = info.getCellPhone();
					if (phone != null) {
						mPhone.setText(phone);
					}else {
						phone = mSettingSPF.getString("ReleasePhone", "");
						mPhone.setText(phone);
					}
					// A publish flag other than 2 leaves the button disabled with a no-permission
					// text; onClick applies the same test before sending.
					if (mApplication.getPersonInfo().getInfoPublishFlag() != 2) {
						mRelease.setText(R.string.err_no_permission);
						mRelease.setBackgroundResource(R.drawable.btn_register_gy);
						mRelease.setClickable(false);
					}
				}else {
					String phone = mSettingSPF.getString("Account", "");
					mPhone.setText(phone);
				}
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Picking a start place first clears leftover selection state. Picking an end place goes
		// straight to its selector.
		case R.id.start_select:
			resetAllView();
			mIsSelectStartLocation = true;
			mLocationStartSelector.showLocationPop();
			mBackView.setVisibility(View.VISIBLE);
			break;
		case R.id.end_select:
			mBackView.setVisibility(View.VISIBLE);
			mIsSelectStartLocation = false;
			mLocationEndSelector.showLocationPop();
			
			break;
		case R.id.back_view:
			resetAllView();
			break;
		// Only the release button is left among the registered views, so this branch sends an
		// order.
		default:
			mCustomDialog.dissmissDialog();
			//发布中，禁用发布按钮
			mRelease.setText(R.string.release_ing);
			// The button stays disabled until a validation failure, a server reply or a network
			// error re-enables it.
			mRelease.setClickable(false);
			//校验用户权限
			if (mApplication.getPersonInfo() != null && mApplication.getPersonInfo().infoPublishFlag == 2) {
				//开始发布
				mTip.setText("");
				String start = mStartSelect.getText().toString();
				// A leading 全 from the selector label is dropped before the empty check, so a
				// start made only of that character counts as empty.
				if (start.startsWith("全")) {
					start = start.substring(1);
				}
				if (start.equals("")){
					resetBt();
					mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.err_no_start), getString(R.string.ok), 3);
					return;
				}
				end = mEndSelect.getText().toString();
				if (end.startsWith("全")) {
					end = end.substring(1);
				}
				goods = mGoods.getText().toString();
				phone = mPhone.getText().toString();
				// mStart keeps the coordinates of the last chosen start, so the start coordinate
				// is built even if the user never picked a start.
				String startCoord = mStart.getX()+","+mStart.getY();
				//只有目的地不为空 才计算终点坐标
				if (!end.equals("")) {
					destCoord = mEnd.getX()+","+mEnd.getY();
				}else {
					// With no destination, the end label, the end text and the end coordinate are
					// all sent as empty strings.
					endLocationInfo = "";
					end = "";
					destCoord = "";
				}
				// Duplicate key, for example start "A", goods "B" and no end give "AB". It is
				// stored only when the server accepts the order, so a rejected or failed attempt
				// does not block a retry.
				thisOrder = start+goods+end;
				// checkInfo shows its own dialog on failure; the duplicate check below still runs
				// before its result is used.
				boolean ckeck = checkInfo();
				
				if (mSettingSPF.getBoolean("IsResend", true)) {
					reSendTime = mSettingSPF.getInt("ResendTime", 10);
				}else {
					reSendTime = 0;
				}
				// Sending the same start, goods and end again after a success is refused until the
				// content changes.
				if (mLastOrder != null && mLastOrder.equals(thisOrder)) {
					resetBt();
					mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.err_order_has_release), getString(R.string.ok), 3);
					return;
				}
				if (ckeck) {
					// The phone is saved before sending, and InitShowRunnable reads it back as a
					// fallback later.
					mSettingSPF.edit().putString("ReleasePhone", phone).commit();
					String taskContent;
					// Start "A", end "B" and goods "C" give "A---B C"; with no end the text is "A
					// C".
					taskContent = start;
					if (end != null && !end.equals("")) {
						taskContent +="---"+end;
					}
					taskContent += " "+goods;
					taskContent.replaceAll("'", " ");
					taskContent.replaceAll(".", " ");
					taskContent.replaceAll("_", "-");
					releaseOrder(false, mHandler, mApplication, startLocationInfo, endLocationInfo, taskContent, phone,startCoord,destCoord,reSendTime);
				}
			}else {
				resetBt();
				mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.err_no_permission), getString(R.string.ok), 3);
			}
			break;
		}
		
	}
	/**
	 * Sends the order through the HttpManager singleton bound to mHandler. Nickname, qq and cell
	 * phone are read from the profile, so getPersonInfo must not be null; onClick checks this
	 * first.
	 */
	private void releaseOrder(boolean isReRelease, Handler handler,
			TYTApplication application, String startLocationInfo,
			String endLocationInfo, String goods, String phone,
			String startCoord, String destCoord, int reSendTime) {
		HttpManager httpManager = HttpManager.getInstance(mHandler, getActivity());
		httpManager.releaseOrder(false, startLocationInfo, endLocationInfo, goods, phone, mApplication.getPersonInfo().nickName, mApplication.getPersonInfo().qq, mApplication.getPersonInfo().getCellPhone(), startCoord, destCoord, reSendTime, mResponseListener, mResponseErrorListener);
		
	}
	/**
	 * Checks run in order: goods empty, then phone empty, then phone shorter than 7 characters.
	 * The first failure re-enables the button and shows a warning. For example, phone "123456"
	 * fails the third check.
	 */
	public boolean checkInfo(){
		boolean result = true;
		if (goods.equals("")) {
			resetBt();
			mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.err_no_goods), getString(R.string.ok), 3);
			result = false;
		}else if (phone.equals("")) {
			resetBt();
			mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.err_err_phone), getString(R.string.ok), 3);
			result = false;
		}else if (phone.length() < 7) {
			resetBt();
			mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.err_err_phone), getString(R.string.ok), 3);
			result = false;
		}
		return result;
	}
	public void resetBt(){
		mRelease.setClickable(true);
		mRelease.setText(R.string.release);
		mRelease.setBackgroundResource(R.drawable.release_btn);
	}
	/**
	 * Re-enables the button and always shows the generic network error text.
	 */
	public void handleNetErr(String msg) {
		mRelease.setClickable(true);
		mRelease.setText(R.string.release);
		mRelease.setBackgroundResource(R.drawable.release_btn);
		mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.err_net), getString(R.string.ok), 3);
	}
	public void handleServerErr(String msg) {
		mRelease.setClickable(true);
		mRelease.setText(R.string.release);
		mRelease.setBackgroundResource(R.drawable.release_btn);
		// A server message containing "transport exist" means the order already exists; any other
		// message shows the general failure text.
		if (msg.contains("transport exist")) {
			mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.order_exist), getString(R.string.cancel), 3);
		}else {
			mCustomDialog.showDialog(getActivity(), null, getString(R.string.warning), null, getString(R.string.release_fail), getString(R.string.cancel), 3);
		}
	} 
	/**
	 * Stores the accepted order, read from the static mCurrentOrder that ReleaseRunnable sets. It
	 * does nothing when there is no order or the reply text is empty.
	 */
	public void handleNomal(String msg) {
		if (mCurrentOrder == null || msg.equals("")) {
			return;
		}
		TytLog.i(TAG, "handleNomal 发布成功"+mCurrentOrder.getResend()+mCurrentOrder.toString());
		// An order without a resend value gets the current setting, or "0" when resending is
		// turned off.
		if (mCurrentOrder.getResend() == null) {//未设置重发
			//取设置重发
			if (mSettingSPF.getBoolean("IsResend", true)) {
				reSendTime = mSettingSPF.getInt("ResendTime", 10);
			}else {
				reSendTime = 0;
			}
			mCurrentOrder.setResend(String.valueOf(reSendTime));
		}
		// The save is handed to mApplication.doInFreeThread instead of running inside the
		// listener.
		mApplication.doInFreeThread(new Runnable() {
			@Override
			public void run() {
				OrderManager.getInstance(mApplication).addOrderInfo(mCurrentOrder);
			}
			
		});
		
	}
	/**
	 * Holds the fragment weakly so queued or delayed messages do not keep it alive. Each message
	 * first dismisses the dialog and, after its case, hides the back view.
	 */
	static class MyHandler extends Handler{
		private WeakReference<ReleaseFragment> mReleaseFragment;
		public MyHandler(ReleaseFragment releaseFragment) {
			mReleaseFragment = new WeakReference<ReleaseFragment>(releaseFragment);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ReleaseFragment relReleaseFragment = mReleaseFragment.get(); 
			if (relReleaseFragment != null) {
				relReleaseFragment.mCustomDialog.dissmissDialog();
				switch (msg.what) {
				// Handles a JSON reply string passed in msg.obj, with the same code 200 and 500
				// rules as mResponseListener.
				case 0:
					try {
		    			JSONObject msgJson = new JSONObject(msg.obj.toString());
		    			int code = msgJson.getInt("code");
		    			if (code == 200) {
		    				TytLog.i(TAG, "handleMessage 发布结果:");
		    				if (msgJson.has("data")) {
		    					TytLog.i(TAG, "handleMessage 发布结果1");
		    					relReleaseFragment.handleNomal(msgJson.getString("data"));//发布成功
		    				}else {
		    					TytLog.i(TAG, "handleMessage 发布结果2");
		    					relReleaseFragment.handleNomal(msgJson.getString("msg"));
		    				}
		    				
		    			}else if (code == 500) {
		    				relReleaseFragment.handleServerErr(msgJson.getString("msg"));
		    			}
		    		} catch (JSONException e) {
		    			e.printStackTrace();
		    		}
					break;
				case 1:
					relReleaseFragment.handleNetErr(relReleaseFragment.getString(R.string.err_net));
					break;
				// arg1 1 is a cancelled pick and clears the field being edited. arg1 3 only closes
				// the overlay. arg1 2 writes the chosen place's label into the start or end field
				// and into its mirror view.
				case 8:
					if (msg.arg1 == 1) {
		    			TytLog.i("nty", "handleMessage SELECT_OVER取消生效");
		    			relReleaseFragment.resetLocation();
		    			relReleaseFragment.mBackView.setVisibility(View.GONE);
		    			break;
		    		}else if (msg.arg1 == 3) {
		    			relReleaseFragment.mBackView.setVisibility(View.GONE);
		    			break;
		    		}else if (msg.arg1 == 2) {
		    			if (relReleaseFragment.mIsSelectStartLocation) {
							relReleaseFragment.startLocationInfo = relReleaseFragment.setSelectLocationViewText(relReleaseFragment.mStart,relReleaseFragment.mStartSelect,relReleaseFragment.mStartSelectFlow);
						}else {
							relReleaseFragment.endLocationInfo = relReleaseFragment.setSelectLocationViewText(relReleaseFragment.mEnd,relReleaseFragment.mEndSelect,relReleaseFragment.mEndSelectFlow);
						}
		    			relReleaseFragment.mBackView.setVisibility(View.GONE);
		    			break;
		    		}
					// 其它 arg1 继续执行下一个分支
				case 2:
					// When the last release succeeded, this posts "等待3秒", "等待2秒" and "等待1秒" to the
					// button one second apart, then posts message 5. The thread keeps a strong
					// reference to the fragment until it ends.
					new Thread(){
						@Override
						public void run() {
							if (relReleaseFragment.resetReleaseBtu) {
								int total = 3;
								for (int i = total; i > 0; i--) {
							        relReleaseFragment.mHandler.obtainMessage(4, "等待"+i+"秒")
							                .sendToTarget();
							        try {
										sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								relReleaseFragment.mHandler.obtainMessage(5).sendToTarget();
							}
						};
					}.start();
					break;
				case 4:
					relReleaseFragment.mRelease.setText((String) msg.obj);
					break;
				// Ends a release: clears the form, shows the success dialog and clears the flag,
				// so a later message 2 starts no countdown.
				case 5:
					TytLog.i(TAG, "handleMessage TIME_VERIFYCODE_END");
					relReleaseFragment.resetInfo();
					relReleaseFragment.mCustomDialog.showDialog(relReleaseFragment.getActivity(), relReleaseFragment.getString(R.string.release_succ), null, null, null, null, 4);
					relReleaseFragment.resetReleaseBtu = false;
					break;
				default:
					break;
				}
				relReleaseFragment.mBackView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Clears the start, end and goods text but keeps the phone. mStart and mEnd keep their last
	 * places.
	 */
	public void resetInfo() {
		mTip.setText("");
		mEndSelect.setText(null);
		mStartSelect.setText(null);
		mGoods.setText(null);
		
		mRelease.setClickable(true);
		mRelease.setText(R.string.release);
		mRelease.setBackgroundResource(R.drawable.release_btn);
	}
	/**
	 * Shows both place fields again and hides the overlay. It also strips drawables from any
	 * remembered level views and forgets them.
	 */
	public void resetAllView() {
		mTip.setText("");
		mEndSelect.setVisibility(View.VISIBLE);
		mStartSelect.setVisibility(View.VISIBLE);
		mBackView.setVisibility(View.GONE);
		if (mSelectProView != null) {
			mSelectProView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mSelectProView = null;
		}
		if (mSelectCityView != null) {
			mSelectCityView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mSelectCityView = null;
		}
		if (mSelectCountyView != null) {
			mSelectCountyView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mSelectCountyView = null;
		}
	}
	/**
	 * Clears only the field being edited, in both its main and mirror views, and restores its
	 * hint.
	 */
	private void resetLocation() {
		if (mIsSelectStartLocation) {
			mStartSelect.setText(null);
			mStartSelectFlow.setText(null);
			mStartSelect.setHint(R.string.release_start);
			mStartSelectFlow.setHint(R.string.release_start);
		}else {
			mEndSelect.setText(null);
			mEndSelectFlow.setText(null);
			mEndSelect.setHint(R.string.release_end);
			mEndSelectFlow.setHint(R.string.release_end);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit to goods or phone clears the tip line.
		mTip.setText("");
		
	}

	@Override
	public void onSelectLocationListener(SelectLocation selectLocation) {
		// The selector keeps editing its own object, so the chosen place is copied; message 8
		// with arg1 2 then writes it into the field being edited.
		if (mIsSelectStartLocation) {
			mStart.setLocation(selectLocation);
		} else {
			mEnd.setLocation(selectLocation);
		}
		mHandler.obtainMessage(8, 2, 0).sendToTarget();
	}

	@Override
	public void onSelectCancelListener(SelectLocation selectlocation) {
		// arg1 1 makes MyHandler clear the field being edited.
		mHandler.obtainMessage(8, 1, 0).sendToTarget();
	}

	/**
	 * Builds the place label, writes it to both views and returns it. With province P and city P,
	 * a county "PX" gives "PX" and a county "全Y" gives "PY". With province P and city C, a county
	 * "CZ" gives "PCZ" and a county "Y" gives "PCY".
	 */
	public String setSelectLocationViewText(SelectLocation mSelectLocation,TextView selectView,TextView selectFlowView) {
		String result = "";
		if (mSelectLocation.getPro().getName().equals(mSelectLocation.getCity().getName())) {
			if (mSelectLocation.getCounty().getName().contains(mSelectLocation.getCity().getName())) {
				result = mSelectLocation.getCounty().getName();
				selectView.setText(result);
				selectFlowView.setText(result);
			}else {
				String countyName = mSelectLocation.getCounty().getName();
				if (mSelectLocation.getCounty().getName().startsWith("全")) {
					countyName = mSelectLocation.getCounty().getName().substring(1);
				}
				selectView.setText(mSelectLocation.getCity().getName()+countyName);
				selectFlowView.setText(mSelectLocation.getCity().getName()+countyName);
				result = mSelectLocation.getCity().getName()+countyName;
			}
		}else {
			if (mSelectLocation.getCounty().getName().contains(mSelectLocation.getCity().getName())) {
				String countyName = mSelectLocation.getCounty().getName();
				selectView.setText(mSelectLocation.getPro().getName()+countyName);
				selectFlowView.setText(mSelectLocation.getPro().getName()+countyName);
				result = mSelectLocation.getPro().getName()+countyName;
			}else {
				String countyName = mSelectLocation.getCounty().getName();
				if (mSelectLocation.getCounty().getName().startsWith("全")) {
					countyName = mSelectLocation.getCounty().getName().substring(1);
				}
				selectView.setText(mSelectLocation.getPro().getName()+mSelectLocation.getCity().getName()+countyName);
				selectFlowView.setText(mSelectLocation.getPro().getName()+mSelectLocation.getCity().getName()+countyName);
				result = mSelectLocation.getPro().getName()+mSelectLocation.getCity().getName()+countyName;
			}
		}
		return result;
	};
	/**
	 * Takes the profile's nickname, qq and cell phone when it is built, so getPersonInfo must not
	 * be null at that point. run calls the HttpManager overload without listeners and stores its
	 * OrderInfo in the static mCurrentOrder, which handleNomal later reads.
	 */
	public static class ReleaseRunnable implements Runnable {
		private String mGoods;
		private String mPhone;
		private boolean mIsReRelease;
		private String mUploadCellPhone;
		private Handler mHandler;
		private String mStartStr;
		private String mEndStr;
		private String mQq;
		private int mResend;
		private String mDestCoord;
		private String mNickName;
		private String mStartCoord;

		public ReleaseRunnable(boolean isReRelease, Handler handler, TYTApplication application, String start, String end, String goods, String phone, String startCoord, String destCoord, int resend) {
			this.mIsReRelease = isReRelease;
			this.mHandler = handler;
			this.mStartStr = start;
			this.mEndStr = end;
			this.mGoods = goods;
			this.mPhone = phone;
			this.mNickName = application.getPersonInfo().nickName;
			this.mQq = application.getPersonInfo().qq;
			this.mUploadCellPhone = application.getPersonInfo().getCellPhone();
			this.mStartCoord = startCoord;
			this.mDestCoord = destCoord;
			this.mResend = resend;
		}

		@Override
		public void run() {
			HttpManager httpHandler = HttpManager.getInstance(this.mHandler, TYTApplication.mContext);
			mCurrentOrder = httpHandler.releaseOrder(mIsReRelease, mStartStr, mEndStr, mGoods, mPhone, mNickName, mQq, mUploadCellPhone,mStartCoord,mDestCoord, mResend);
			if (mCurrentOrder != null) {
				TytLog.i(TAG, "发布得到结果："+mCurrentOrder.toString());
			}
			
		}

		
	}
	/**
	 * Static, so every instance of the fragment shares the last order and the chosen places;
	 * InitShowRunnable replaces mStart and mEnd on each new onCreate.
	 */
	private static OrderInfo mCurrentOrder;
	private static SelectLocation mStart;
	private static SelectLocation mEnd;
}
