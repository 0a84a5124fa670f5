/*
 * Lets the signed-in user pick a picture, crop it to a square and upload it as their head
 * portrait. Tapping the portrait opens a content picker. Its result goes to the system crop
 * action, and the returned bitmap is kept in photo and mBitMapParams and shown in the view.
 * Submitting builds the request from the application's PersonInfo and runs the upload on a worker
 * thread through HttpManager. The upload listener posts status codes to mIconHander, which
 * dismisses the progress dialog on the UI thread. On leaving, the cropped bitmap is handed back to
 * the caller as a rounded image.
 */
package com.google.lzl.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.R;
import com.google.lzl.activity.searchhome.CarCenterFragment;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.CircleImg;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.UploadLinsener;
import com.google.lzl.utils.FileUtil;
import com.google.lzl.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIconActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * File name FileUtil uses for each cropped bitmap, so every new crop writes to the same name.
	 */
	private static final String TEMP_BITMAP = "temp.png";
	/**
	 * Handled in onActivityResult by cropping the userIcon file at the root of external storage.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * Request code pickPhoto uses; its result is sent straight to startPhotoZoom.
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int REQUESTCODE_CUTTING = 3; // 图片裁切标记
	private PersonInfo mPersonInfo;
	private Bitmap photo; // 裁剪后的图像
	/**
	 * Built once by checkInfo on the first submit and reused by later submits.
	 */
	private UploadUserIconInfo mUploadInfo;
	private ImageView mUserPhotoIv;
	private SharedPreferences.Editor mSpEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_upload_icon_layout);
		mUserPhotoIv = (ImageView) findViewById(R.id.userPortraitIv);
		mUserPhotoIv.setOnClickListener(this);
		Button mBackbefore = (Button) findViewById(R.id.backbefore_tv);
		mBackbefore.setOnClickListener(this);
		Button mSubmitUserIconBtn = (Button) findViewById(R.id.submitUserIconBtn);
		mSubmitUserIconBtn.setOnClickListener(this);
		initData();
	}

	/**
	 * Must run before any submit, because checkInfo reads the id and ticket from mPersonInfo.
	 */
	private void initData() {
		TYTApplication application = (TYTApplication) getApplication();
		mPersonInfo = application.getPersonInfo();
		SharedPreferences mSp = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		mSpEdit = mSp.edit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbefore_tv:
			setRuslt();
			finish();
			break;
		case R.id.userPortraitIv:
			pickPhoto();
			break;
		case R.id.submitUserIconBtn:
			// The progress dialog opens before the worker starts and stays until mIconHander
			// handles the listener's message.
			if (checkInfo()) {
				mActivity.showProgress("\u6b63\u5728\u4e0a\u4f20...", SweetAlertDialog.PROGRESS_TYPE);
				mActivity.doInFreeThread(mUploadUserIcon);
			}
		default:
			break;
		}
	}

	/**
	 * Only acts after a crop has produced photo; the caller then receives a rounded copy under the
	 * headPic extra with result code UPDATE_USER_ICON.
	 */
	private void setRuslt() {
		if (photo != null) {
			Intent result = new Intent();
			result.putExtra("headPic", CircleImg.GetRoundedCornerBitmap(photo));
			setResult(CarCenterFragment.UPDATE_USER_ICON, result);
		}
	}

	/**
	 * Runs on the thread doInFreeThread supplies, sending mUploadInfo and the bitmaps in
	 * mBitMapParams as checkInfo left them.
	 */
	private Runnable mUploadUserIcon = new Runnable() {

		@Override
		public void run() {
			HttpManager.getInstance(null, mActivity).uploadParamsAndBitMap(mUploadInfo,
					CommonDefine.URL_USER_UPLOAD_ICON, mBitMapParams, mUploadLinsener);
		}
	};

	/**
	 * Request fields for the upload; checkInfo fills in userId and ticket, and each accessor
	 * returns the inherited value.
	 */
	private class UploadUserIconInfo extends QueryInfo {
		@Override
		public String getUserId() {
			return super.getUserId();
		}

		@Override
		public String getTicket() {
			return super.getTicket();
		}

		@Override
		public String getHeadPic() {
			return super.getHeadPic();
		}
	}

	private UploadLinsener mUploadLinsener = new UploadLinsener() {
		@Override
		public void uploadSucsess(String result) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				int code = mJsonObject.getInt("code");
				// For example, {"code":200} posts 200, a reply whose raw text contains 500
				// anywhere posts 500, and {"code":401} posts 1, which the handler treats as
				// dismiss-only.
				if (code == 200) {
					mIconHander.obtainMessage(200)
							.sendToTarget();
				} else if (result.contains("500")) {
					mIconHander.obtainMessage(500)
							.sendToTarget();
				} else {
					mIconHander.obtainMessage(1)
							.sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void uploadFail(String result) {
			// The reply is parsed only to check that it is JSON. A non-JSON text (the upload's own
			// error text) is logged and reported as a failure without it.
			try {
				@SuppressWarnings("unused")
				JSONObject mJsonObject = new JSONObject(result);
				// Both branches post 500, so the same failure toast appears whether or not the
				// reply parsed.
				Message obtainMessage = mIconHander.obtainMessage(500);
				obtainMessage.obj = result;
				obtainMessage.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				mIconHander.obtainMessage(500).sendToTarget();
			}
		}

		@Override
		public void uploading(double progress) {

		}
	};
	/**
	 * Null until the first crop result. It holds at most one entry, under headPic, and checkInfo
	 * requires it to be non-empty.
	 */
	private HashMap<String, Bitmap> mBitMapParams;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		// A cancelled picker or crop leaves the current photo untouched and skips even the super
		// call.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case SELECT_PIC_BY_PICK_PHOTO: // 直接从相册获取
				startPhotoZoom(imageReturnIntent.getData());
				break;
			case SELECT_PIC_BY_TACK_PHOTO: // 调用相机拍照
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/userIcon");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case REQUESTCODE_CUTTING:
				// A crop without result data is ignored.
				if (imageReturnIntent != null) {
					doPhoto(requestCode, imageReturnIntent);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also calls setRuslt here, covering exits that do not go through the back button or back
		// key.
		setRuslt();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with repeat count 0 finishes the activity; other keys go to the default
		// handling.
		boolean consumed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			setRuslt();
			finish();
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * Example: with id 42 and an empty ticket, this returns false with no message; with both set
	 * but no crop yet, it toasts and returns false.
	 */
	private boolean checkInfo() {
		if (mUploadInfo == null) {
			mUploadInfo = new UploadUserIconInfo();
			mUploadInfo.setUserId(mPersonInfo.getId() + "");
			mUploadInfo.setTicket(mPersonInfo.getTicket());
		}
		if (TextUtils.isEmpty(mUploadInfo.getUserId())
				|| TextUtils.isEmpty(mUploadInfo.getTicket())) {
			return false;
		}
		if (mBitMapParams == null || mBitMapParams.size() == 0) {
			Toast.makeText(mActivity, "\u8bf7\u4e0a\u4f20\u7167\u7247", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Asks for a 1:1 crop scaled to 300x300 and returned inline in the data extra; the result
	 * comes back as REQUESTCODE_CUTTING.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * Stores the crop in three places: photo for setRuslt, the temp file, and mBitMapParams for
	 * upload. The map is created lazily, so the first crop also enables submit.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (data == null) {
			Toast.makeText(mActivity, "\u9009\u62e9\u56fe\u7247\u6587\u4ef6\u51fa\u9519", Toast.LENGTH_LONG).show();
			return;
		} else {
			if (mBitMapParams == null) {
				mBitMapParams = new HashMap<String, Bitmap>();
			}
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				FileUtil.saveFile(mActivity, TEMP_BITMAP, photo);
				data.getData();
				// Replaces any earlier crop, because the key is always headPic.
				mBitMapParams.put("headPic", photo);
				mUserPhotoIv.setImageBitmap(photo);

			}
		}

	}

	/**
	 * Asks only for PNG content.
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/png");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@SuppressLint("HandlerLeak")
	private Handler mIconHander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mActivity.dismissProgress();
			switch (msg.what) {
			case 200:
				ToastUtil.showShortToast(mActivity, "\u4e0a\u4f20\u6210\u529f");
				break;
			case 500:
				ToastUtil.showShortToast(mActivity, "\u4e0a\u4f20\u5931\u8d25");
				break;
			default:
				break;
			}
		};
	};
}
