/*
 * Lists the signed-in user's cars and opens the detail screen for a tapped car. The list comes
 * from the application's cached copy, unless the app-wide needDownloadmCarInfos flag asks for a
 * download through CarManager. A downloaded list is written back to that cache and the flag is
 * cleared. initList creates the adapter once and afterwards only refreshes it. Adding a car opens
 * CarAttestationActivity for a result, and a result that reports a submission triggers a fresh
 * download.
 */
package com.google.lzl.activity.searchhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.adpter.CarAtteseationAdapter;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.CarManager;
import com.google.lzl.data.OrderManager;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.my_interface.GetCarInfoListener;
import com.google.lzl.net.HttpManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarAttestationManagerAct extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<CarInfo> mCarInfos;

	private CarAtteseationAdapter mAtteseationAdapter;

	private ImageView mSearchBgImg;

	private ListView mCarAttestationLv;

	private OrderManager mOrderManager;

	private QueryCarInfo mQueryInfo;

	private TYTApplication tytApp;

	/**
	 * Ignores messages once the activity is finishing; message 200 redraws the list. The same
	 * handler is also handed to the adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 200:
				initList();
				break;
			default:
				break;
			}
		}
	};

	private void initTitle() {
		findViewById(R.id.backbefore_tv).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("我的车辆");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("我的车辆");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_manager);
		initTitle();
		// initView and initParams must run before either branch: initList needs the list view, the
		// empty-state image and mCarInfos, and initData needs mQueryInfo.
		initView();
		initParams();
		if (mApplication.needDownloadmCarInfos) {
			initData();
		} else {
			initList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		CarManager.getInstance().getCarList(mQueryInfo, mActivity,
				new GetCarInfoListener() {

					@Override
					public void getCarInfo(final ArrayList<CarInfo> mCarInfos) {

						if (isFinishing()) {
							return;
						}
						// Cleared even when no list arrives, so later openings use the cache
						// instead of downloading again.
						tytApp.needDownloadmCarInfos = false;
						if (mCarInfos != null) {
							CarAttestationManagerAct.this.mCarInfos = mCarInfos;
							tytApp.setCarInfos(CarAttestationManagerAct.this.mCarInfos);
							// initList is posted to mHandler so it runs on the handler's thread
							// whatever thread delivers this callback. It is skipped if the
							// activity began finishing in between.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (!isFinishing()) {
										initList();
									}
								}
							});
						}
					}
				});
	}

	private void initList() {
		// The adapter is built only once; later calls pass the current list to refreshDate instead
		// of replacing the adapter.
		if (mAtteseationAdapter == null) {
			mAtteseationAdapter = new CarAtteseationAdapter(this, mCarInfos,
					mHandler) {
				// Shows the empty-state image whenever the adapter has no rows. With 3 cars it is
				// hidden, and after a refresh to 0 cars it reappears.
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
					if (getCount() > 0) {
						mSearchBgImg.setVisibility(View.GONE);
					} else {
						mSearchBgImg.setVisibility(View.VISIBLE);
					}
				}
			};
			mCarAttestationLv.setAdapter(mAtteseationAdapter);
			mAtteseationAdapter.notifyDataSetChanged();
		} else {
			mAtteseationAdapter.refreshDate(mCarInfos);
		}
	}

	private void initView() {
		TextView mAddCarInfo = (TextView) findViewById(R.id.setting);
		mAddCarInfo.setVisibility(View.VISIBLE);
		mAddCarInfo.setText("添加车辆");
		mAddCarInfo.setOnClickListener(this);
		mCarAttestationLv = (ListView) findViewById(R.id.carAttestationLv);
		findViewById(R.id.contact_service_but).setOnClickListener(this);
		mCarAttestationLv.setOnItemClickListener(this);
		mSearchBgImg = (ImageView) findViewById(R.id.searchBgImg);
	}

	private void initParams() {
		// The empty list is replaced at once, so mCarInfos ends up as whatever the application's
		// getCarInfos returns.
		mCarInfos = new ArrayList<CarInfo>();
		mOrderManager = OrderManager.getInstance(mActivity);
		tytApp = (TYTApplication) getApplication();
		mCarInfos = tytApp.getCarInfos();

		PersonInfo mPersonInfo = tytApp.getPersonInfo();
		mQueryInfo = new QueryCarInfo();
		mQueryInfo.setUserId(String.valueOf(mPersonInfo.getId()));
		mQueryInfo.setTicket(mPersonInfo.getTicket());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.contact_service_but:
			mActivity.showDialog(true, "取消", "呼叫", "服务热线：400-000-0000", null,
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// ACTION_CALL places the call directly, and it runs only after the
							// user confirms in the dialog.
							Intent kefu = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + "400-000-0000"));
							mActivity.startActivity(kefu);
							sweetAlertDialog.dismiss();
						}
					});

			break;
		case R.id.backbefore_tv:
			finish();
			break;
		case R.id.setting:
			intent = new Intent(mActivity, CarAttestationActivity.class);
			// Request code 2; onActivityResult below matches on the result code instead.
			mActivity.startActivityForResult(intent, 2);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CarInfo carInfo = (CarInfo) parent.getItemAtPosition(position);
		toDetailAct(carInfo);
	}

	private void toDetailAct(CarInfo carInfo) {
		Intent toDetail = new Intent(this, CarAttestationInfoAct.class);
		// CarAttestationInfoAct reads this extra with getInt. It finds the id only when getId
		// supplies an int; otherwise it gets 0 and builds no query.
		toDetail.putExtra("id", carInfo.getId());
		startActivity(toDetail);
	}

	/**
	 * Queries the list through HttpManager and hands the reply to checkResponse; a failed request
	 * is ignored.
	 */
	private class QueryCarListRun implements Runnable {

		@Override
		public void run() {
			HttpManager mHttp = HttpManager.getInstance(null, mActivity);
			mHttp.queryCarAttestationInfoList(mQueryInfo,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(final JSONObject response) {
							checkResponse(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
		}
	}

	private void checkResponse(JSONObject response) {
		try {
			if (response != null) {
				if (response.getInt("code") == 200) {
					final JSONArray carListJa = response.getJSONArray("data");
					doInFreeThread(new Runnable() {

						@Override
						public void run() {
							// OrderManager.parse fills the list from the array. An empty result
							// sends no message, so the list on screen stays unchanged.
							mCarInfos = mOrderManager.parse(carListJa,
									mCarInfos);
							if (mCarInfos.size() != 0) {
								mHandler.obtainMessage(200).sendToTarget();
							}
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries the user id and ticket set in initParams; the overrides return the inherited values.
	 */
	private class QueryCarInfo extends QueryInfo {

		@Override
		public String getUserId() {
			return super.getUserId();
		}

		@Override
		public String getTicket() {
			return super.getTicket();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 2:
			// A missing submit_state counts as false, so the list is downloaded again only when
			// the add screen reports a submission.
			boolean submitted = data.getBooleanExtra("submit_state", false);
			if (submitted) {
				initData();
			}
			break;

		default:
			break;
		}
	}

}
