/*
 * Collects a tractor plate (region prefix plus number), an optional trailer plate and two licence
 * photos, and uploads them in one multipart call. Region prefixes come from a single
 * SelectCarLocationPop whose target text view is swapped on each tap. Photos come from
 * SelectPictureActivity, whose request code tells which slot the result fills in filePath. submit
 * validates on the UI thread and uploads on a free worker thread. mUploadLinsener sends every
 * outcome to submitOver, which returns to the UI thread and, on success, sets result code 2 and
 * closes.
 */
package com.google.lzl.activity.searchhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.SelectPictureActivity;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.custom_view.SelectCarLocationPop;
import com.google.lzl.custom_view.SelectPicPopupWindow;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.UploadLinsener;
import com.google.lzl.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加车辆（车辆认证）：车头/挂车牌照与行驶证照片，提交成功后以结果码2和submit_state返回
 */
public class CarAttestationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These values double as request codes for the picture screen and choose the image view, file
	 * name and upload key for each slot.
	 */
	private static final int HEAD_PIC = 1;
	private static final int TAIL_PIC = 2;

	private TextView mHeadCityTv;
	private TextView mTailCityTv;
	/**
	 * The city view tapped most recently; it is set just before the popup opens, so the selection
	 * callback always has a target.
	 */
	private TextView mSelectCityTv;
	private EditText mHeadNoEt;
	private EditText mTailNoEt;
	private SelectCarLocationPop mCityPop;
	private SelectPicPopupWindow mSelectPhoto;
	private int mPicType;
	/**
	 * Maps an upload field name ("headDrivingPic" or "tailDrivingPic") to a local file path.
	 * Picking the same slot again overwrites the entry, and submit does not require either photo
	 * to be present.
	 */
	private HashMap<String, String> filePath = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("添加车辆");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_attestation);
		mHeadCityTv = (TextView) findViewById(R.id.headCityTv);
		mTailCityTv = (TextView) findViewById(R.id.tailCityTv);
		mHeadNoEt = (EditText) findViewById(R.id.headNoEt);
		mTailNoEt = (EditText) findViewById(R.id.tailNoEt);
		mHeadCityTv.setOnClickListener(this);
		mTailCityTv.setOnClickListener(this);
		findViewById(R.id.headDrivingIv).setOnClickListener(this);
		findViewById(R.id.tailDrivingIv).setOnClickListener(this);
		findViewById(R.id.carSubmitBtn).setOnClickListener(this);
		findViewById(R.id.backbefore_tv).setOnClickListener(this);
		mCityPop = new SelectCarLocationPop(this, findViewById(R.id.carAttestationRootLl), new OnSelectorListener() {
			@Override
			public void onSelectListener(String plateHead) {
				// The "X" choice clears the prefix instead of being shown.
				mSelectCityTv.setText("X".equals(plateHead) ? "" : plateHead);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headCityTv:
		case R.id.tailCityTv:
			mSelectCityTv = (TextView) v;
			mCityPop.showPop();
			break;
		case R.id.headDrivingIv:
			showSelect(HEAD_PIC);
			break;
		case R.id.tailDrivingIv:
			showSelect(TAIL_PIC);
			break;
		case R.id.carSubmitBtn:
			submit();
			break;
		case R.id.backbefore_tv:
			finish();
			break;
		}
	}

	private void showSelect(int picType) {
		mPicType = picType;
		mSelectPhoto = new SelectPicPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectPhoto.dismiss();
				Intent intent = new Intent(mActivity, SelectPictureActivity.class);
				// Each slot has a fixed result path under external storage, so the head and tail
				// photos never share a file.
				intent.putExtra("RESULTPATH", Environment.getExternalStorageDirectory()
						+ (mPicType == HEAD_PIC ? "/carHead" : "/carTail"));
				// A 3:2 crop ratio with a 600×400 output; 600/400 equals 3/2, so the output is not
				// stretched.
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 2);
				intent.putExtra("outputX", 600);
				intent.putExtra("outputY", 400);
				// selectType is 1 when the take-photo button is tapped and 2 for any other button
				// in the popup.
				intent.putExtra("selectType", v.getId() == R.id.takePhotoBtn ? 1 : 2);
				startActivityForResult(intent, mPicType);
			}
		});
		mSelectPhoto.showAtLocation((View) findViewById(R.id.carAttestationRootLl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results leave the slot unchanged.
		if (resultCode == SelectPictureActivity.RESULT_OK && data != null) {
			String path = data.getStringExtra("RESULTPATH");
			ImageView iv = (ImageView) findViewById(requestCode == HEAD_PIC ? R.id.headDrivingIv : R.id.tailDrivingIv);
			filePath.put(requestCode == HEAD_PIC ? "headDrivingPic" : "tailDrivingPic", path);
			// Clearing the image first makes the view reload even when the new path matches the
			// old one, as it does when the same slot is picked again.
			iv.setImageURI(null);
			iv.setImageURI(Uri.fromFile(new File(path)));
		}
	}

	private void submit() {
		String headCity = mHeadCityTv.getText().toString();
		// Plate numbers are trimmed and upper-cased; the city prefixes are taken as displayed.
		String headNo = mHeadNoEt.getText().toString().trim().toUpperCase();
		String tailCity = mTailCityTv.getText().toString();
		String tailNo = mTailNoEt.getText().toString().trim().toUpperCase();
		// The tractor plate needs both a prefix and a number.
		if (TextUtils.isEmpty(headCity) || TextUtils.isEmpty(headNo)) {
			ToastUtil.showShortToast(mActivity, "请填写车头牌照");
			return;
		}
		// The trailer plate is optional, but it is all or nothing: a prefix without a number is
		// rejected, while both empty passes.
		if (TextUtils.isEmpty(tailCity) != TextUtils.isEmpty(tailNo)) {
			ToastUtil.showShortToast(mActivity, "请填写完整的挂车牌照");
			return;
		}
		PersonInfo person = mApplication.getPersonInfo();
		final CarSaveInfo info = new CarSaveInfo(headCity, headNo, tailCity, tailNo);
		info.setUserId(person.getId() + "");
		info.setTicket(person.getTicket());
		// The progress dialog is shown before the worker starts; the upload runs off the UI thread
		// on the free pool.
		showProgress("正在提交", SweetAlertDialog.PROGRESS_TYPE);
		doInFreeThread(new Runnable() {
			@Override
			public void run() {
				HttpManager.getInstance(null, mActivity).uploadParamsAndFiles(info, CommonDefine.URL_CAR_SAVE,
						filePath, mUploadLinsener);
			}
		});
	}

	private void submitOver(final boolean ok, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The upload can finish after the screen has closed, so nothing is shown then.
				if (isFinishing()) {
					return;
				}
				dismissProgress();
				// A message from the server takes priority; otherwise a generic success or failure
				// text is shown.
				ToastUtil.showShortToast(mActivity, TextUtils.isEmpty(msg) ? (ok ? "提交成功" : "提交失败") : msg);
				if (ok) {
					// Marks the cached car list as stale and reports success to the caller through
					// result code 2 and submit_state.
					mApplication.needDownloadmCarInfos = true;
					setResult(2, new Intent().putExtra("submit_state", true));
					finish();
				}
			}
		});
	}

	private UploadLinsener mUploadLinsener = new UploadLinsener() {
		@Override
		public void uploading(double process) {
		}

		@Override
		public void uploadSucsess(String result) {
			try {
				JSONObject js = new JSONObject(result);
				// Success means code equals 200. A missing code makes getInt throw, which lands in
				// the catch as a failure.
				submitOver(js.getInt("code") == 200, js.optString("msg"));
			} catch (Exception e) {
				// Any unparseable reply is reported as a generic failure.
				submitOver(false, "");
			}
		}

		@Override
		public void uploadFail(String error) {
			submitOver(false, "");
		}
	};

	/**
	 * Request parameters for the upload: the plate values on top of the user id and ticket
	 * inherited from QueryInfo.
	 */
	private class CarSaveInfo extends QueryInfo {
		private String headCity;
		private String headNo;
		private String tailCity;
		private String tailNo;

		CarSaveInfo(String headCity, String headNo, String tailCity, String tailNo) {
			this.headCity = headCity;
			this.headNo = headNo;
			this.tailCity = tailCity;
			this.tailNo = tailNo;
		}

		@Override
		public String getUserId() {
			return super.getUserId();
		}

		@Override
		public String getTicket() {
			return super.getTicket();
		}

		public String getHeadCity() {
			return headCity;
		}

		public String getHeadNo() {
			return headNo;
		}

		public String getTailCity() {
			return tailCity;
		}

		public String getTailNo() {
			return tailNo;
		}
	}

	/**
	 * Callback through which SelectCarLocationPop delivers the chosen plate prefix.
	 */
	public interface OnSelectorListener {
		void onSelectListener(String plateHead);
	}
}
