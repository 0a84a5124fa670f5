/*
 * Lets the signed-in user either submit a real-name verification (name, ID number, a photo of the
 * ID card and agreement to terms) or see the result of an earlier one. The shared PersonInfo from
 * TYTApplication drives everything: its verify flag chooses between the submit form and the result
 * panel, and its cached status and image URL decide whether the server must be asked. Photos come
 * back from SelectPictureActivity as a file path in filePath, and the upload runs on a background
 * thread through HttpManager. Upload callbacks post messages to mHandler, which updates the UI and
 * switches to the result panel on success.
 */
package com.google.lzl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.lzl.R;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.SelectPicPopupWindow;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.UploadLinsener;
import com.google.lzl.utils.CheckIsOperate;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TrueNameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
	 */
	static String regEx = "[\u4e00-\u9fa5]";
	static Pattern pat = Pattern.compile(TrueNameActivity.regEx);

	private View mBackbefore;
	private View mContentView;
	private EditText mAotonymNameEt;
	private EditText mUserCardEt;
	private ImageView mUserCardPhotoIv;
	private ImageView isAgreesCb;
	private CheckBox truename_chekbox;
	private SelectPicPopupWindow mSelectPhoto;
	private Button mAutonymSubmit;
	/**
	 * Passed to the picker as its "selectType" extra; each is also used as a request code by a
	 * picker path below.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int REQUESTCODE_CUTTING = 3;
	public static final String IMAGE_FILE_NAME = "userCard";
	/**
	 * Created on first use in doPhoto; holds bitmaps returned inline by a crop or picker, separate
	 * from filePath.
	 */
	private HashMap<String, Bitmap> mBitMapParams;
	/**
	 * Verification status as text: "1" passed, "2" under review, anything else failed (see
	 * initResultview).
	 */
	private String authStatus = "0";
	private PersonInfo mPerson;
	private AutonymDttestation mQueryInfo;
	private String mImgUrl;
	/**
	 * Zero shows the submit form; any other value shows the result panel.
	 */
	private int mVerifyFlag;

	private TextView title;
	/**
	 * True when the launching intent carries any "auth" extra, even an empty one; it adds a skip
	 * action and sends back and skip to selectPersonPage.
	 */
	private boolean is2Master;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("实名认证");
		super.onCreate(savedInstanceState);
		// Must run before initTitle, which reads mPerson and is2Master, and before mVerifyFlag is
		// read below.
		ininData();
		setContentView(R.layout.activity_true_name);
		initTitle();
		mVerifyFlag = mPerson.getVerifyFlag();
		initContentView();
		// An optional image URI from the caller is shown as the portrait; an empty or absent extra
		// leaves it unchanged.
		String img = getIntent().getStringExtra("userCard");
		if (!TextUtils.isEmpty(img)){
			SimpleDraweeView mUserPortraitIv = (SimpleDraweeView) findViewById(R.id.userPortraitIv);
			mUserPortraitIv.setImageURI(Uri.parse(img));
		}
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText("实名认证");
		mBackbefore = findViewById(R.id.backbefore_tv);
		mBackbefore.setOnClickListener(this);
		if (is2Master) {
			TextView setting = (TextView) findViewById(R.id.setting);
			setting.setText("跳过");
			setting.setVisibility(View.VISIBLE);
			setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPersonPage(mPerson);
					finish();
				}
			});
		}
		TextView mUserId = (TextView) findViewById(R.id.userIdTv);
		if(!TextUtils.isEmpty(mPerson.getCellPhone())){
			mUserId.setText(mPerson.getCellPhone());
		}
		TextView mUserSignTv = (TextView) findViewById(R.id.userSignTv);
		// Maps the user sign to a role label: 1 and 7 each have their own, 2 and 3 share one, and
		// every other value falls to the default label.
		switch (mPerson.getUserSign()) {
			case 1:
				mUserSignTv.setText("车主");
				break;
			case 2:
				mUserSignTv.setText("发货方");
				break;
			case 3:
				mUserSignTv.setText("发货方");
				break;
			case 7: {
				mUserSignTv.setText("司机");
			}
			break;
			default:
				mUserSignTv.setText("管理员");
				break;
		}
	}

	private void initContentView() {
		// Hides whichever panel was shown before, so calling this again after a successful upload
		// swaps the form for the result panel.
		if (mContentView != null) {
			mContentView.setVisibility(View.GONE);
		}
		if (mVerifyFlag == 0) {
			mContentView = findViewById(R.id.autonymSubmitLayout);
			mContentView.setVisibility(View.VISIBLE);
			initSubmitview();
		} else {
			mContentView = findViewById(R.id.autonymResultLayout);
			mContentView.setVisibility(View.VISIBLE);
			authStatus = mPerson.getStatus();
			mImgUrl = mPerson.getMainurl();
			// The server is queried whenever no status is cached on the shared PersonInfo (a
			// cached image URL alone is not enough), since the result view needs the status.
			if (TextUtils.isEmpty(authStatus)) {
				getAttestationUserResult();
			} else {
				initResultview();
			}
		}
	}

	/**
	 * Seeds the request object with the user id and ticket; checkInfo later adds the real name and
	 * ID number to the same object.
	 */
	private void ininData() {
		TYTApplication application = (TYTApplication) getApplication();
		mPerson = application.getPersonInfo();
		mQueryInfo = new AutonymDttestation();
		mQueryInfo.setUserId(String.valueOf(mPerson.getId()));
		mQueryInfo.setTicket(mPerson.getTicket());

		is2Master = getIntent().getStringExtra("auth") != null;
	}

	private void initSubmitview() {
		mAotonymNameEt = (EditText) findViewById(R.id.autonymNameEt);
		mUserCardEt = (EditText) findViewById(R.id.userCardEt);
		mUserCardPhotoIv = (ImageView) findViewById(R.id.submitUserCardPhotoIv);
		mUserCardPhotoIv.setOnClickListener(this);
		isAgreesCb = (ImageView) findViewById(R.id.agreesCb);
		// Starts in the state held by isAgrees (true by default), so the terms box begins ticked.
		isAgreesCb.setSelected(isAgrees);
		isAgreesCb.setOnClickListener(this);
		TextView mTytAgreementTv = (TextView) findViewById(R.id.tytAgreementTv);
		mTytAgreementTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForData(mActivity, ShowWebActivity.class, 2);
			}
		});
		mAutonymSubmit = (Button) findViewById(R.id.autonymSubmit);
		mAutonymSubmit.setOnClickListener(this);
		Button mContactServceBtn = (Button) findViewById(R.id.contactServceBtn);
		mContactServceBtn.setOnClickListener(this);

	}

	private void reRollView() {
		mAotonymNameEt.setText("");
		mUserCardEt.setText("");
		mUserCardPhotoIv.setImageBitmap(null);
	}

	/**
	 * Writes the verify flag back to the shared PersonInfo: 2 for status "2" and 1 for every other
	 * status, including failure.
	 */
	private void initResultview() {
		PersonInfo pInfo = ((TYTApplication) getApplication()).getPersonInfo();
		SimpleDraweeView resultUserCardPhotoIv = (SimpleDraweeView) findViewById(R.id.resultUserCardPhotoIv);
		TextView mAttestationResutTv = (TextView) findViewById(R.id.attestationResutTv);
		if (authStatus.equalsIgnoreCase("2")) {
			pInfo.setVerifyFlag(2);
			mAttestationResutTv.setText("您的资料已经提交，客服人员正在审核");
			setBackgroundDrawable(resultUserCardPhotoIv, getResources().getDrawable(
					R.drawable.car_attestation_wait));
			mAttestationResutTv.setTextColor(getResources().getColor(R.color.verify_code));
		} else if (authStatus.equalsIgnoreCase("1")) {
			pInfo.setVerifyFlag(1);
			setBackgroundDrawable(resultUserCardPhotoIv, getResources().getDrawable(
					R.drawable.car_attestation_pass));
			mAttestationResutTv.setText("恭喜您，您通过了实名认证!");
			mAttestationResutTv.setTextColor(getResources().getColor(R.color.verify_code));
		} else {
			// Failure keeps the existing background of the photo view; only the two known statuses
			// change it.
			pInfo.setVerifyFlag(1);
			mAttestationResutTv.setText("您的资料认证失败，请联系客服");
			mAttestationResutTv.setTextColor(getResources().getColor(R.color.verify_code));
		}
		Button mContactServceBtn = (Button) findViewById(R.id.resultContactServceBtn);
		mContactServceBtn.setOnClickListener(this);

	}

	@SuppressWarnings("deprecation")
	private void setBackgroundDrawable(View v, Drawable drawable) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// Below KitKat (API 19) the deprecated setter is used; otherwise setBackground is found
		// and called by reflection, and any exception is printed and leaves the background as it
		// was.
		if (sdkVersion < Build.VERSION_CODES.KITKAT) {
			v.setBackgroundDrawable(drawable);
		} else {
			Class<?> cl = v.getClass();
			Method method;
			try {
				method = cl.getMethod("setBackground", Drawable.class);
				method.invoke(v, drawable);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void getAttestationUserResult() {
		this.doInFreeThread(mAuthResultRun);
	}

	/**
	 * Runs off the main thread via doInFreeThread; the response listener is skipped once the
	 * activity is finishing.
	 */
	private Runnable mAuthResultRun = new Runnable() {
		@Override public void run() {
			HttpManager
					.getInstance(null, TrueNameActivity.this.mActivity)
					.getAuthResult(mQueryInfo, CommonDefine.URL_USER_IDENTITY,
							new Response.Listener<JSONObject>() {
								@Override public void onResponse(JSONObject response) {
									if (TrueNameActivity.this.isFinishing()) {
										return;
									}
									// A reply without "data" falls back to the locally known flag,
									// e.g. mVerifyFlag 2 becomes status "2" and shows the
									// under-review panel.
									if ((response != null) && response.has("data")) {
										checkResponse(response);
									} else {
										authStatus = String.valueOf(mVerifyFlag);
										initResultview();
									}
								}
							}, new Response.ErrorListener() {
								// Network errors are ignored, so the result panel stays without a
								// status message.
								@Override public void onErrorResponse(VolleyError error) {

								}
							});
		}
	};

	private boolean isAgrees = true;

	/**
	 * Handles both buttons of the photo popup; both open SelectPictureActivity with request code
	 * 1, and only the "selectType" extra tells them apart.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mSelectPhoto.dismiss();
			Intent intent = new Intent(mActivity, SelectPictureActivity.class);
			// The picker writes its output under this fixed path on external storage, so every new
			// photo reuses the same file.
			String path = Environment.getExternalStorageDirectory() + "/userCard";
			intent.putExtra("aspectX", 10);
			intent.putExtra("aspectY", 9);
			// output size follows the window width, capped at 640
			int screenWidth = mActivity.getWindow().getDecorView().getWidth();
			// For example a 1080-pixel-wide window requests 640 by 640, while a 480-pixel one
			// requests 480 by 480.
			if (screenWidth > 640) {
				screenWidth = 640;
			}
			intent.putExtra("outputX", screenWidth);
			intent.putExtra("outputY", screenWidth);
			intent.putExtra("RESULTPATH", path);
			switch (v.getId()) {
				case R.id.takePhotoBtn:
					intent.putExtra("selectType", SELECT_PIC_BY_TACK_PHOTO);
					startActivityForResult(intent, 1);
					break;
				case R.id.pickPhotoBtn:
					intent.putExtra("selectType", SELECT_PIC_BY_PICK_PHOTO);
					startActivityForResult(intent, 1);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast; the name is stored
	 * on mQueryInfo before the ID number is checked, so a failed check can leave earlier fields
	 * updated.
	 */
	private boolean checkInfo() {
		String mAotonyName = mAotonymNameEt.getText().toString();
		if (TextUtils.isEmpty(mAotonyName)) {
			Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (mAotonyName.length() < 2) {
			Toast.makeText(this, "姓名过短", Toast.LENGTH_SHORT).show();
			return false;
		}
		mQueryInfo.setRealName(mAotonyName);
		String mUserCard = mUserCardEt.getText().toString();
		if (TextUtils.isEmpty(mUserCard)) {
			Toast.makeText(this, "身份证不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (mUserCard.length() < 15) {
			Toast.makeText(this, "号码过短", Toast.LENGTH_SHORT).show();
			return false;
		}
		mQueryInfo.setIdentity(mUserCard);
		// A photo counts only once onActivityResult has put a "mainPic" path into filePath.
		if (filePath == null || filePath.size() < 1) {
			Toast.makeText(this, "请上传照片！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!isAgreesCb.isSelected()) {
			Toast.makeText(this, "请确认条款！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.resultContactServceBtn:
				callServer();
				break;
			case R.id.submitUserCardPhotoIv:
				showSelect();
				break;
			case R.id.agreesCb:
				// isAgrees and the view's selected state are toggled together; checkInfo reads the
				// view, not the field.
				isAgrees = !isAgrees;
				isAgreesCb.setSelected(isAgrees);
				break;
			case R.id.autonymSubmit:
				// Submission proceeds only when CheckIsOperate allows the click; the progress
				// dialog shown here is dismissed by mHandler when the upload reports back.
				if (CheckIsOperate.checkViewIsClick(mAutonymSubmit, mActivity)) {
					if (checkInfo()) {
						showProgress("正在上传", SweetAlertDialog.PROGRESS_TYPE);
						doInFreeThread(autonymAttestationRun);
					}
				}
				break;
			case R.id.contactServceBtn:
				callServer();
				break;
			// Clears picked photo paths before leaving, and in the "auth" flow opens the person
			// page instead of returning plainly.
			case R.id.backbefore_tv:
				if (filePath != null) {
					filePath.clear();
				}
				if(is2Master) {
					selectPersonPage(mPerson);
				}
				InputMethodManagerUtils.hide(mActivity);
				finish();
				break;
		}
	}

	@Override public void onBackPressed() {
		if(is2Master) {
			selectPersonPage(mPerson);
		}
		InputMethodManagerUtils.hide(mActivity);
		finish();
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which needs the
	 * CALL_PHONE permission.
	 */
	private void callServer() {
		Intent kefu = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
		mActivity.startActivity(kefu);
	}

	/**
	 * The picker reports success with its own RESULT_OK (1123) rather than Activity.RESULT_OK, so
	 * this checks the result code and ignores the request code. Its RESULTPATH extra becomes the
	 * "mainPic" upload entry that checkInfo requires.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==SelectPictureActivity.RESULT_OK){
			String resultPath=data.getStringExtra("RESULTPATH");
			Uri uri = Uri.parse("file://" + resultPath);
			filePath.put("mainPic", resultPath);
			// Clearing first makes ImageView reload, because it skips setImageURI when the URI
			// equals the current one, and the picker reuses the same path.
			mUserCardPhotoIv.setImageURI(null);
			mUserCardPhotoIv.setImageURI(uri);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Builds a fresh popup on every tap and anchors it at the bottom centre of the content layout.
	 */
	private void showSelect() {
			mSelectPhoto = new SelectPicPopupWindow(this,itemsOnClick);
			mSelectPhoto.showAtLocation((View) findViewById(R.id.autonymContentLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Asks any app that can supply PNG images, with the result arriving under request code 2.
	 */
	private void pickPhoto() {
		/* 开启Pictures画面Type设定为image */
		Intent intent = new Intent();
		intent.setType("image/png");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * Expects the bitmap inline in the "data" extra, as startPhotoZoom requests with return-data;
	 * a null intent shows an error toast and stores nothing.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (data == null) {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;
		}
		if (mBitMapParams == null) {
			mBitMapParams = new HashMap<>();
		}
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			mBitMapParams.put("mainPic", photo);
			mUserCardPhotoIv.setImageBitmap(photo);
		}
	}

	/**
	 * Asks the system crop activity for a 2:1 crop scaled to 480 by 240, returned inline under
	 * request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when external storage is not mounted; an IOException from createNewFile is
	 * swallowed, so the file may not exist.
	 */
	private File getTempFile() {
		File f = null;
		if (isSDCARDMounted()) {
			f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		return f;
	}

	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Only code 200 is acted on; a missing code, status or mainurl throws JSONException, which is
	 * printed and leaves the panel without a status.
	 */
	private void checkResponse(JSONObject response) {
		try {
			if (response.getInt("code") == 200) {
				JSONObject resultJson = response.getJSONObject("data");
				authStatus = resultJson.getString("status");
				mImgUrl = resultJson.getString("mainurl");
				// Caching on the shared PersonInfo lets initContentView skip the server request
				// next time.
				mPerson.setStatus(authStatus);
				mPerson.setMainurl(mImgUrl);
				initResultview();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps upload field names to local file paths; "mainPic" is the only key written here, and the
	 * whole map is sent with mQueryInfo.
	 */
	private HashMap<String, String> filePath = new HashMap<String, String>();
	private Runnable autonymAttestationRun = new Runnable() {
		@Override public void run() {
			HttpManager.getInstance(null, TrueNameActivity.this.mActivity).uploadParamsAndFiles(
					mQueryInfo, CommonDefine.URL_USER_IDENTITY, filePath, uploadLinsener);
		}
	};

	/**
	 * Created on the main thread with its looper, so upload callbacks from other threads reach the
	 * UI through these messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, the message is dropped without dismissing the
			// progress dialog.
			if (!isFinishing()) {
				dismissProgress();
				switch (msg.what) {
					case 200: {
						reRollView();
						// Forcing the flag to 1 makes initContentView show the result panel, which
						// reuses the cached status or asks the server when none is cached.
						mVerifyFlag = 1;
						initContentView();
						ToastUtil.showShortToast(mActivity, "上传成功");
					}
					break;
					case 1:
						ToastUtil.showShortToast(mActivity, "上传失败");
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	};

	private UploadLinsener uploadLinsener = new UploadLinsener() {
		@Override
		public void uploading(double level) {

		}

		@Override
		public void uploadSucsess(String msg) {
			if (!TrueNameActivity.this.isFinishing()) {
				JSONObject js;
				try {
					js = new JSONObject(msg);
					// Only a JSON reply with code 200 counts as success; any other code, and text
					// that does not parse as JSON, all send message 1.
					if (msg != null && js.getInt("code") == 200) {
						mHandler.obtainMessage(200).sendToTarget();
					} else {
						if (msg.contains("500")) {
							mHandler.obtainMessage(1).sendToTarget();
						} else {
							mHandler.obtainMessage(1).sendToTarget();
						}
					}
				} catch (JSONException e) {
					mHandler.obtainMessage(1).sendToTarget();
					e.printStackTrace();
				}

			}
		}

		// Posts failure even if the activity is finishing; the handler's own check then ignores
		// it.
		@Override
		public void uploadFail(String msg) {
			mHandler.obtainMessage(1).sendToTarget();
		}
	};

	/**
	 * Request object for this screen; each override returns the inherited value unchanged.
	 */
	private class AutonymDttestation extends QueryInfo {
		@Override
		public String getUserId() {
			return super.getUserId();
		}

		@Override
		public String getTicket() {
			return super.getTicket();
		}

		@Override
		public String getIdentity() {
			return super.getIdentity();
		}

		@Override
		public String getRealName() {
			return super.getRealName();
		}
	}

}
