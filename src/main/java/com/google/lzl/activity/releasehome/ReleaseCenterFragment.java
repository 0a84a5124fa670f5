/*
 * Personal-center page hosted by ReleaseInfoActivity: it shows the user's id, phone, role label
 * and avatar from the application's PersonInfo, and routes taps to avatar editing, attestation
 * screens, favorites or a version check. The version check goes through HttpManager to
 * mResponseListener, which on code 2006 records in isForce whether the update is mandatory and
 * asks the user. Accepting opens showUpdateDialog, which downloads the APK to external storage
 * with FinalHttp and tracks progress in loadingDialog. It installs the APK only when
 * hasSameSignature finds the running app's package name and signatures.
 */
package com.google.lzl.activity.releasehome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.TrueNameActivity;
import com.google.lzl.activity.UserIconActivity;
import com.google.lzl.activity.searchhome.CarAttestationActivity;
import com.google.lzl.activity.searchhome.KeepActivity;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.CircleImg;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.ImageLoaderUtil;
import com.google.lzl.utils.PrintAlertUtil;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心fragment 
 *
 */
public class ReleaseCenterFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Request code for the avatar screen; onActivityResult does not check it.
	 */
	public static int UPDATE_USER_ICON = 1;
	
	private ReleaseInfoActivity mActivity;
	private PersonInfo mPersonInfo;
	
	private CircleImg mPersonPhotoIV;
	private ImageView mPersonPerfectIV;
	private TextView mPersonUserNameTV;
	private TextView mPersonPhoneNumberTV;
	private TextView mPersonServceNumberTV;
	
	protected static final String TAG = "CarCenterFragment";
	
	/**
	 * Download progress dialog, created when the download button is pressed and dismissed by the
	 * download callbacks.
	 */
	ProgressDialog loadingDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ReleaseInfoActivity or the cast throws; loading data here ensures
		// mPersonInfo is set before onCreateView reads it.
		mActivity = (ReleaseInfoActivity) activity;
		initData();
	}
	
	private void initData(){
		TYTApplication app = (TYTApplication) mActivity.getApplication();
		mPersonInfo = app.getPersonInfo();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.release_person_center, null);
		mPersonPhotoIV = (CircleImg) contentView.findViewById(R.id.personPhotoIV);
		mPersonPhotoIV.setOnClickListener(this);
		mPersonPerfectIV = (ImageView) contentView.findViewById(R.id.personPerfectIV);
		mPersonPerfectIV.setOnClickListener(this);
		
		mPersonUserNameTV = (TextView) contentView.findViewById(R.id.personUserNameTV);
		// The user-name field shows the numeric account id.
		mPersonUserNameTV.setText(String.valueOf(mPersonInfo.getId()));
		mPersonPhoneNumberTV = (TextView) contentView.findViewById(R.id.personPhoneNumberTV);
		mPersonPhoneNumberTV.setText(mPersonInfo.getCellPhone());
		mPersonServceNumberTV = (TextView) contentView.findViewById(R.id.personServceNumberTV);
		
		// userSign 1 is shown as vehicle owner, 3 as cargo owner and 7 as driver; any other value,
		// including 0, is shown as administrator.
		switch (mPersonInfo.getUserSign()) {
		case 1:
			mPersonServceNumberTV.setText("车主");
			break;
		case 3:
			mPersonServceNumberTV.setText("货主");
			break;
		case 7:
			mPersonServceNumberTV.setText("司机");
			break;
		default:
			mPersonServceNumberTV.setText("管理员");
			break;
		}
		
		contentView.findViewById(R.id.personCarAttestationLl).setOnClickListener(this);
		contentView.findViewById(R.id.personTureNameAttestationLl).setOnClickListener(this);
		contentView.findViewById(R.id.personOrderKeepLl).setOnClickListener(this);
		
		contentView.findViewById(R.id.personReleasePhoneLl).setOnClickListener(this);
		
		contentView.findViewById(R.id.personCheckVersionLl).setOnClickListener(this);
		
		contentView.findViewById(R.id.personFeedbackLl).setOnClickListener(this);
		
		// The avatar address is the image base URL followed by the stored head path.
		showCacheBitmap(mPersonInfo.getHead_url(), mPersonPhotoIV);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void showCacheBitmap(String head_url, ImageView v) {
		ImageLoaderUtil.getImage(mActivity, v, CommonDefine.URL_BASE_IMG + head_url , 0, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent, whatever the request or result code, replaces the avatar with its
		// "headPic" bitmap; a null intent leaves the avatar unchanged.
		if(data != null){
			Bitmap bitmap = data.getParcelableExtra("headPic");
			mPersonPhotoIV.setImageBitmap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the photo, car attestation, real-name attestation, favorites and version-check
		// views are handled; other registered views fall through to default.
		switch (v.getId()) {
		case R.id.personPhotoIV:
			startActivityForResult(new Intent(mActivity, UserIconActivity.class), UPDATE_USER_ICON);
			break;
		case R.id.personCarAttestationLl:
			mActivity.startActivity(mActivity, CarAttestationActivity.class);
			break;
		case R.id.personTureNameAttestationLl:
			mActivity.startActivity(mActivity, TrueNameActivity.class);
			break;
		case R.id.personOrderKeepLl:
			mActivity.startActivity(mActivity, KeepActivity.class);
			break;
		case R.id.personCheckVersionLl:
			checkVersion();
			break;

		default:
			break;
		}
	}
	
	private void checkVersion() {
		// The reply arrives at mResponseListener, or at mResponseErrorListener on a network error.
		HttpManager mhttpManager = HttpManager.getInstance(null, mActivity);
		mhttpManager.checkVersion(CommonDefine.URL_UPDATE, mResponseListener, mResponseErrorListener);
	}

	private Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {

		public void onResponse(JSONObject response) {
			// Any progress shown for the request is dismissed before the reply is acted on.
			mActivity.dismissProgress();
			Message msg = Message.obtain(); 
			long systemTime = System.currentTimeMillis();
			try {
				int code = response.getInt("code");
				// Codes 500 and 200 only show the server's msg; 2006 means a newer version exists
				// and carries data.type and data.url; any other code is ignored.
				switch (code) {
				case 500:
					mActivity.showProgress(response.getString("msg"), 0);
					break;
				case 200:
					mActivity.showProgress(response.getString("msg"), 0);
					break;
				case 2006:
					String msgf = response.getString("msg");
					JSONObject dataobject = response.getJSONObject("data");
					String content = dataobject.getString("content");
					String type = dataobject.getString("type");
					final String url = dataobject.getString("url");
					// Type "1" is an optional update, and any other type is forced. The value is
					// kept in a field so the confirm listener below and showUpdateDialog see it.
					if(type.equals("1")){
						isForce=false;
					}else{
						isForce=true;
					}
					// The first argument is the inverse of isForce. Cancelling only dismisses,
					// while confirming opens the download dialog with the update URL.
					mActivity.showDialog(!isForce,"下次再说", "现在升级", msgf, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						showUpdateDialog(url, "正在升级", isForce);
						
					}
				});
					break;
				default:

					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
	/**
	 * Defaults to true and is overwritten by every 2006 reply.
	 */
	boolean isForce = true;
	
	
	private SweetAlertDialog.OnSweetClickListener lis = new SweetAlertDialog.OnSweetClickListener() {
		
		@Override
		public void onClick(SweetAlertDialog sweetAlertDialog) {
			sweetAlertDialog.dismiss();
		}
	};
	
	private Response.ErrorListener mResponseErrorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			// Network failures are only logged; the user sees nothing.
			TytLog.i(TAG, "checkVersion: " + error);
		}

	};
	
	/**
	 * Builds an integer from versionName by dropping the dots: "2.3.1" becomes 231.
	 */
	public Integer getCurrentVersion() {
		PackageManager packageManager = mActivity.getPackageManager();
		PackageInfo packageInfo = null;
		String replace = null;
		try {
			packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
			String versionName = packageInfo.versionName;
			replace = versionName.replace(".", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Integer.valueOf(replace);
	}
	
	/**
	 * isForce false adds a button that simply closes the dialog. isForce true makes the dialog
	 * non-cancelable, leaving only the download button.
	 */
	private void showUpdateDialog(final String apkurl, String description, boolean isForce) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getString(R.string.new_version));
		builder.setMessage(description);

		if (!isForce) {
			builder.setNegativeButton(mActivity.getResources().getText(R.string.ignore_update), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setCancelable(false);
		}

		// 点击按钮下载
		builder.setPositiveButton(R.string.immediately_update, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download starts only when external storage is mounted; otherwise a toast
				// reports that no SD card is usable.
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					FinalHttp finalHttp = new FinalHttp();
					// The file name is the text after the last '/': a URL ending in
					// "/files/tyt.apk" saves as "tyt.apk" in the external storage root.
					int lastIndexOf = apkurl.lastIndexOf("/");
					final String apkName = apkurl.substring(lastIndexOf + 1);
					// The maximum of 100 matches the percentage computed in onLoading.
					loadingDialog = PrintAlertUtil.showDialog(mActivity, mActivity.getString(R.string.update_current),
							100);
					finalHttp.download(apkurl, Environment.getExternalStorageDirectory() + "/" + apkName, new AjaxCallBack<File>() {

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									t.printStackTrace();
									loadingDialog.dismiss();
									ToastUtil.showShortToast(mActivity, R.string.update_failure);
									super.onFailure(t, errorNo, strMsg);
								}

								@Override
								public void onLoading(long count, long current) {
									super.onLoading(count, current);
									// The multiplication runs in long before the cast, so 512
									// bytes of 2048 gives 25; the dialog closes when current
									// reaches count.
									int progress = (int) (current * 100 / count);
									loadingDialog.setCanceledOnTouchOutside(false);
									loadingDialog.setProgress(progress);
									if (current == count) {
										loadingDialog.dismiss();
									}
								}

								@Override
								public void onSuccess(File t) {
									// Installation happens only after the signature check; a
									// mismatched or unreadable file shows the same failure toast
									// as a failed download.
									if (hasSameSignature(t)) {
										installApk(t);
									} else {
										ToastUtil.showShortToast(mActivity, R.string.update_failure);
									}
									super.onSuccess(t);
								}

								private void installApk(File t) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// ACTION_VIEW with the APK MIME type passes the file Uri to
									// the system package installer.
									intent.setDataAndType(Uri.fromFile(t),
											"application/vnd.android.package-archive");
									startActivity(intent);
								}
							});
				} else {
					// 没有sd卡
					Toast.makeText(mActivity, mActivity.getString(R.string.sd_not_use),
							Toast.LENGTH_LONG).show();
				}

			}

		});
		builder.show();
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and its signature array equals the installed one element by element, in order.
	 * It returns false on a null file or a failed lookup.
	 */
	private boolean hasSameSignature(File apk) {
		if (apk == null) {
			return false;
		}
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			return mActivity.getPackageName().equals(archive.packageName)
					&& own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}



}
