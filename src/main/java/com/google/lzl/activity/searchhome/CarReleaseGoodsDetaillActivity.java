/*
 * Shows the detail of one goods order fetched from the server by id, and lets the user dial its
 * phone numbers, open a map of its route or set its status. onCreate fills mQueryInfo with the
 * user's id and ticket and reads the "id" extra. While no order is loaded, onResume shows progress
 * and runs GetOrderInfo through doInFreeThread. releaseListener builds mOrderInfo from
 * data.detailBean and only then calls initview, which binds every field and sets the click
 * listeners, so onClick cannot fire before an order has arrived. The two buttons write status 4 or
 * 5 into the same mQueryInfo and post it with OperateOrderRunnable.
 */
package com.google.lzl.activity.searchhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.TeYunMapActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.OrderInfo;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CarReleaseGoodsDetaillActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "CarReleaseGoodsDetaillActivity";
	protected static final String ORDER_ID = "OrderId";
	private TextView mDetaillTv;
	private TextView mSizeTv;
	private TextView mWeightTv;
	private TextView mOut3Tv;
	private TextView mPriceTv;
	private TextView mUoteTv;
	private TextView mContactNameTv;
	private TextView mPhone1TV;
	private TextView mPhone2TV;
	private TextView mStartPointTv;
	private TextView mDestPointTv;
	private Button mCucceedBtn;
	private TextView mSstartDetaillPointTv;
	private TextView mDestDetaillPointTv;
	private QueryInfo mQueryInfo;
	private OperateOrderRunnable mOperateOrderRunnable;
	/**
	 * Status sent by the buttons: 4 from goodsCucceedBtn and 5 from goodsCancelBtn.
	 */
	private int mGoodsOperateStatus = 5;
	private OrderInfo mOrderInfo;
	/**
	 * getInt yields 0 when the extra is absent, and onResume treats 0 as nothing to load.
	 */
	private int mOrderId;
	private ImageView mDisabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_release_goods_detail);
		initData();
		mOrderId = getIntent().getExtras().getInt("id");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops a return to this screen from fetching again once the order is
		// loaded. If a fetch fails, mOrderInfo stays null and the next onResume tries again.
		if (mOrderId != 0 && mOrderInfo == null) {
			showProgress("", 6);
			mQueryInfo.setTsId(String.valueOf(mOrderId));
			doInFreeThread(new GetOrderInfo());
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * One mQueryInfo serves both the fetch and the status update, so it carries the user id, the
	 * ticket, tsId and status together.
	 */
	private void initData() {
		TYTApplication mTytApp = (TYTApplication) getApplication();
		PersonInfo mPersonInfo = mTytApp.getPersonInfo();
		mQueryInfo = new QueryInfo();
		mOperateOrderRunnable = new OperateOrderRunnable();
		mQueryInfo.setUserId(String.valueOf(mPersonInfo.getId()));
		mQueryInfo.setTicket(mPersonInfo.getTicket());
	}

	/**
	 * Runs only after mOrderInfo is set, from the Volley response listener, which Volley delivers
	 * on the main thread by default.
	 */
	public void initview() {
		dismissProgress();
		LinearLayout mGoodsQueryMapLl = (LinearLayout) findViewById(R.id.goods_mapLl);
		mGoodsQueryMapLl.setOnClickListener(this);

		mStartPointTv = (TextView) findViewById(R.id.goods_startPointTv);
		mStartPointTv.setText(mOrderInfo.getStartPoint());

		mSstartDetaillPointTv = (TextView) findViewById(R.id.goods_startDetaillPointTv);
		mSstartDetaillPointTv.setText(mOrderInfo.getmStartDetailAdd());

		mDestPointTv = (TextView) findViewById(R.id.goods_destPointTv);
		mDestPointTv.setText(mOrderInfo.getDestPoint());

		mDestDetaillPointTv = (TextView) findViewById(R.id.goods_destDetaillPointTv);
		mDestDetaillPointTv.setText(mOrderInfo.getmDestDetailAdd());
		
		mDisabled = (ImageView) findViewById(R.id.goods_disabled);
		// Status 0 shows the goods_disabled image; any other value leaves the visibility the
		// layout gives it.
		if (mOrderInfo.getStatus() == 0) {
			mDisabled.setVisibility(View.VISIBLE);
		}
		
		mDetaillTv = (TextView) findViewById(R.id.goods_detaillTv);
		mDetaillTv.setText(mOrderInfo.getTaskContent());

		mWeightTv = (TextView) findViewById(R.id.goods_weightTv);
		mWeightTv.setText(mOrderInfo.getWeight());

		mSizeTv = (TextView) findViewById(R.id.goods_sizeTv);
		mSizeTv.setText(mOrderInfo.getLength() + "*" + mOrderInfo.getWide() + "*" + mOrderInfo.getHigh());

		mOut3Tv = (TextView) findViewById(R.id.goods_out3Tv);
		// Only "1", compared without case, counts as yes; null or any other value falls to the
		// else branch.
		if (mOrderInfo.getIsSuperelevation() != null && mOrderInfo.getIsSuperelevation().equalsIgnoreCase("1")) {
			mOut3Tv.setText("是");
		} else {
			mOut3Tv.setText("不三超");
		}

		mPriceTv = (TextView) findViewById(R.id.goods_priceTv);
		mPriceTv.setText(mOrderInfo.getPrice());

		mUoteTv = (TextView) findViewById(R.id.goods_noteTv);
		mUoteTv.setText(mOrderInfo.getRemark());

		mContactNameTv = (TextView) findViewById(R.id.goods_contactNameTv);
		mContactNameTv.setText(mOrderInfo.getmLinkMan());

		mPhone1TV = (TextView) findViewById(R.id.goodsPhone1TV);
		mPhone1TV.setText(mOrderInfo.getTel());

		mPhone2TV = (TextView) findViewById(R.id.goodsPhone2TV);
		mPhone2TV.setText(mOrderInfo.getTel3());
		findViewById(R.id.goods_callPhone1Tv).setOnClickListener(this);
		findViewById(R.id.goods_callPhone2Tv).setOnClickListener(this);

		mCucceedBtn = (Button) findViewById(R.id.goodsCucceedBtn);
		mCucceedBtn.setOnClickListener(this);
		Button mCancelBtn = (Button) findViewById(R.id.goodsCancelBtn);
		mCancelBtn.setOnClickListener(this);

	}

	private Response.Listener<JSONObject> releaseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A response without data leaves the progress indicator showing and the views unbound.
			if (response.has("data")) {
				try {
					// The order is read from data.detailBean; if either key is missing, a
					// JSONException is thrown and printed.
					mOrderInfo = new OrderInfo(response.getJSONObject("data").getJSONObject("detailBean"));
					initview();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Response.ErrorListener releaseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgress();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_callPhone1Tv:
			callPhone(mPhone1TV.getText().toString());
			break;
		case R.id.goods_callPhone2Tv:
			callPhone(mPhone2TV.getText().toString());
			break;
		case R.id.goods_mapLl:
			Intent toMapIntent = new Intent(this, TeYunMapActivity.class);
			toMapIntent.putExtra("startPoint", mStartPointTv.getText().toString());
			toMapIntent.putExtra("destPoint", mDestPointTv.getText().toString());
			startActivity(toMapIntent);
			break;
		case R.id.goodsCucceedBtn:
			mGoodsOperateStatus = 4;
			mQueryInfo.setStatus(String.valueOf(mGoodsOperateStatus));
			// Both buttons share one runnable that reads mQueryInfo when it runs, so the status
			// set just before is what gets sent.
			mActivity.doInFreeThread(mOperateOrderRunnable);
			break;
		case R.id.goodsCancelBtn:
			mGoodsOperateStatus = 5;
			mQueryInfo.setStatus(String.valueOf(mGoodsOperateStatus));
			mActivity.doInFreeThread(mOperateOrderRunnable);
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so no
	 * call permission is needed. An empty or null number does nothing.
	 */
	private void callPhone(String num) {
		if (!TextUtils.isEmpty(num)) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
			startActivity(callIntent);
		}
	}

	private class OperateOrderRunnable implements Runnable {

		@Override
		public void run() {
			HttpManager mHttp = HttpManager.getInstance(null, CarReleaseGoodsDetaillActivity.this);
			mHttp.updateOrderInfo(mQueryInfo, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						try {
							response.getInt("code");
							// Only code 200 shows a toast; any other code shows nothing.
							if (response.getInt("code") == 200) {
								ToastUtil.showShortToast(mActivity, "设置完成");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed update is only logged and shows nothing to the user.
					TytLog.i(TAG, "updateOrderError: " + error);
				}
			});
		}
	}

	private class GetOrderInfo implements Runnable {

		@Override
		public void run() {
			HttpManager mHttp = HttpManager.getInstance(null, CarReleaseGoodsDetaillActivity.this);
			try {
				// Waits one second on the worker thread before the request is made.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The answer goes to releaseListener on success or to releaseError, which only hides
			// the progress indicator.
			mHttp.getOrderInfo(mQueryInfo, releaseListener, releaseError);
		}
	}

	private void getOhterInfo() {

	}
}
