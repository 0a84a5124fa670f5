/*
 * Shows the details of one car verification record, whose id arrives as the "id" intent extra.
 * initParams builds the query from that id and from the signed-in user's id and ticket. Each
 * onResume sends that query through HttpManager. checkResponse turns a code-200 reply into a
 * CarInfo and passes it to the view code through mHandler message 200, where ininView fills the
 * labels and images.
 */
package com.google.lzl.activity.searchhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAttestationInfoAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Set by the parse step in checkResponse and read by ininView; it stays null until a reply
	 * with code 200 has been parsed.
	 */
	private CarInfo mCarInfo;
	
	private int carAttId;
	
	private QueryCarInfo mQueryCarInfo;
	
	/**
	 * Acts only on message 200, which moves the view update onto the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				ininView();
				break;
			default:
				break;
			}
		};
	};

    private void initTitle() {
        findViewById(R.id.backbefore_tv).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText("车辆信息");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("车辆信息");
		super.onCreate(savedInstanceState);
		initParams();
		setContentView(R.layout.car_attestation_info);
		initTitle();
	}
	
	private void initParams() {
		Intent intent = getIntent();
		// Only a nonzero id builds the query. With 0, or an extra that getInt cannot read as an
		// int and so returns 0, mQueryCarInfo stays null.
		carAttId = intent.getExtras().getInt("id");
		if (carAttId != 0) {
			TYTApplication tytApp = (TYTApplication) getApplication();
			PersonInfo mPersonInfo = tytApp.getPersonInfo();
			mQueryCarInfo = new QueryCarInfo();
			mQueryCarInfo.setUserId(String.valueOf(mPersonInfo.getId()));
			mQueryCarInfo.setTicket(mPersonInfo.getTicket());
			mQueryCarInfo.setId(String.valueOf(carAttId));
		}
	}
	
	private void ininView() {
		TextView mCarAttestationStateTv = (TextView)findViewById(R.id.carAttestationStateTv);
		// Only the exact string "1" counts as verified; null or any other value shows the pending
		// text and color.
		if (mCarInfo.getAuth() != null && mCarInfo.getAuth().equals("1")) {
			mCarAttestationStateTv.setText("已认证");
			mCarAttestationStateTv.setTextColor(getResources().getColor(R.color.attestation_text));
		} else {
			mCarAttestationStateTv.setText("认证中");
			mCarAttestationStateTv.setTextColor(getResources().getColor(R.color.verify_code));
		}
		TextView mCarHeadNumTv = (TextView)findViewById(R.id.carHeadNumTv);
		// Concatenation turns a null city into the text "null". For example, city null and number
		// "A123" give "nullA123".
		mCarHeadNumTv.setText(mCarInfo.getHeadCity() + mCarInfo.getHeadNo());
		TextView mCarTrailerNumTv = (TextView)findViewById(R.id.carTrailerNumTv);
		String trail = mCarInfo.getTailCity() + mCarInfo.getTailNo();
		// Both tail parts null give "nullnull", and both empty give "". Either case is shown as no
		// trailer, but a single null part still shows the word "null".
		if(TextUtils.isEmpty(trail) || trail.equals("nullnull")){
			mCarTrailerNumTv.setText("");
		}else{
			mCarTrailerNumTv.setText(mCarInfo.getTailCity() + mCarInfo.getTailNo());
		}
		ImageView mCarHeadNumImg = (ImageView)findViewById(R.id.carHeadNumImg);
		// The record's image path is appended to CommonDefine.URL_BASE_IMG to form the URI.
		mCarHeadNumImg.setImageURI(Uri.parse(CommonDefine.URL_BASE_IMG + mCarInfo.getHeadDrivingUrl()));
		ImageView mCarTrailerNumImg = (ImageView)findViewById(R.id.carTrailerNumImg);
		// A null or empty trailer image path hides the view rather than loading a URI built from
		// the base alone.
		if (TextUtils.isEmpty(mCarInfo.getTailDrivingUrl())) {
			mCarTrailerNumImg.setVisibility(View.GONE);
		} else {
			mCarTrailerNumImg.setVisibility(View.VISIBLE);
			mCarTrailerNumImg.setImageURI(Uri.parse(CommonDefine.URL_BASE_IMG + mCarInfo.getTailDrivingUrl()));
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume refreshes the details whenever the user comes back to this
		// screen.
		initData();
	}

	private void initData() {
		doInFreeThread(new QueryCarListRun());
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbefore_tv:
			finish();
			break;
		case R.id.setting:
			mActivity.startActivity(mActivity, CarAttestationActivity.class);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels outstanding requests under this tag so their replies are not delivered after the
		// activity is destroyed.
		HttpManager.getInstance(null,mActivity).cancelAll("queryCarAttestationInfo");
		super.onDestroy();
	}

	/**
	 * Sends the detail query. The error listener is empty, so a failed request leaves the screen
	 * as it was.
	 */
	private class QueryCarListRun implements Runnable {

		@Override
		public void run() {
			HttpManager mHttp = HttpManager.getInstance(null,mActivity);
			mHttp.queryCarAttestationInfo(mQueryCarInfo,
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
				// A missing code field throws JSONException, which is caught below; any code other
				// than 200 is ignored.
				if (response.getInt("code") == 200) {
					final JSONObject jsObj = response.getJSONObject("data");
									// Parsing runs in the Runnable given to doInFreeThread; views
									// are touched only after the handler message.
									doInFreeThread(new Runnable() {
										
										@Override
										public void run() {
											mCarInfo = new CarInfo(jsObj);
											if(mCarInfo != null){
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
	 * Carries the user id, ticket and record id set in initParams; each override returns the
	 * inherited value.
	 */
	private class QueryCarInfo extends QueryInfo{

		@Override
		public String getUserId() {
			return super.getUserId();
		}

		@Override
		public String getTicket() {
			return super.getTicket();
		}

		@Override
		public String getId() {
			return super.getId();
		}
		
	}
}
