/*
 * Shows the signed-in user's profile page: header photo, phone number, role label, verification
 * and membership marks, and a menu whose rows open other screens. Profile data is read from the
 * application's PersonInfo when the view is created, and the membership text is recomputed in
 * onResume. Tapping the photo opens a picture chooser; its result is shown through Fresco and
 * uploaded on a worker via HttpManager, and the upload listener posts 200 or 1 to a Handler that
 * hides the progress and shows a toast. The update-check code fetches version data, shows a
 * dialog, downloads the APK to external storage and opens the installer only when its signatures
 * match the installed app's. Quit clears the stored login keys and returns to the login screen.
 */
package com.google.lzl.activity.searchhome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.lzl.R;
import com.google.lzl.activity.AccountUpdateActivity;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.CommedActivity;
import com.google.lzl.activity.FunctionAdviseActivity;
import com.google.lzl.activity.SelectPictureActivity;
import com.google.lzl.activity.TelbookActivity;
import com.google.lzl.activity.TrueNameActivity;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.SelectPicPopupWindow;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.my_interface.OnCheckVersionListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.net.UploadLinsener;
import com.google.lzl.net.VersionManage;
import com.google.lzl.utils.DateUtils;
import com.google.lzl.utils.PrintAlertUtil;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;
import com.squareup.okhttp.Call;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for most rows and dispatches on the view id in onClick.
 */
public class CarCenterFragment extends Fragment implements View.OnClickListener{
	protected static final String TAG = "CarCenterFragment";
	/**
	 * Set in onCreateView by casting the host, so the host must be a BaseActivity; its
	 * showProgress, dismissProgress, doInFreeThread and startActivity(context, class) helpers are
	 * used throughout.
	 */
	private BaseActivity mActivity;
	private SimpleDraweeView mPersonPhotoIV;
	private SelectPicPopupWindow mSelectPopWin;//上传头像选择框
	private TextView mPersonPhoneNumberTV;
	private TextView mPersonServceNumberTV;
	private PersonInfo mPersonInfo;
	/**
	 * Built once by checkInfo and then cached, so every later upload sends the id and ticket read
	 * the first time.
	 */
	private UploadUserIconInfo mUploadInfo;
	/**
	 * Request code for the picture chooser; onActivityResult does not check it and only tests the
	 * result code.
	 */
	public static int UPDATE_USER_ICON = 1;
	private TextView ivMemberEndTime;
	private ImageView ivVipMark;
	private View llEditNickname;
	private TextView tvUserName;
	/**
	 * Created by the update dialog's positive button and shared with the download callbacks that
	 * update and dismiss it.
	 */
	ProgressDialog loadingDialog = null;
	private TYTApplication app;
	/**
	 * Holds the latest upload so a new upload or onDestroy can cancel it; uploadFail checks
	 * isCanceled to skip the failure toast.
	 */
	private Call updatePhotoCall = null;//上传头像

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Must run before initHeadIcon and the view setup, which all dereference mPersonInfo; it only
	 * reads cached application state and makes no network call.
	 */
	private void initData(){
		app = (TYTApplication) mActivity.getApplication();
		mPersonInfo = app.getPersonInfo();
	}
	
	/**
	 * The background keeps a fixed aspect ratio of 2.428, so for example a 1080 px wide view is
	 * drawn about 445 px high.
	 */
	private void initHeadIcon(View contentView){
		mPersonPhotoIV = (SimpleDraweeView)contentView.findViewById(R.id.personPhotoIV);
		mPersonPhotoIV.setOnClickListener(this);
		showNetBitmap(mPersonInfo.getHead_url(), mPersonPhotoIV);
		SimpleDraweeView ivTopBg = (SimpleDraweeView)contentView.findViewById(R.id.iv_top_bg);
		Uri uri = Uri.parse("res://com.google.lzl/" + R.drawable.car_center_top_bg);
		ivTopBg.setImageURI(uri);
		ivTopBg.setAspectRatio(2.428f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against a
		// container.
		View contentView = inflater.inflate(R.layout.car_person_center, null);
		mActivity = (BaseActivity) getActivity();
		
		// initData has to come first because every view set up below reads mPersonInfo.
		initData();
		
		initHeadIcon(contentView);
		
		mPersonPhoneNumberTV = (TextView)contentView.findViewById(R.id.personPhoneNumberTV);
		mPersonPhoneNumberTV.setText(mPersonInfo.getCellPhone());
		
		mPersonServceNumberTV = (TextView)contentView.findViewById(R.id.personServceNumberTV); 

		View mQuitBtn = contentView.findViewById(R.id.quitAppBtn);
		mQuitBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("CommitPrefEdits") @Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Setting", Context.MODE_PRIVATE);
				// commit writes synchronously, so the id and ticket are gone before the login
				// screen starts; the lint warning about commit is suppressed for this method.
				sharedPreferences.edit().remove("user_id").remove("Ticket").commit(); //清楚本地保存的ID和ticket
				
				app.removePersonInfo();
				app.resetApplicationConfigInfo();

				mActivity.startActivity(mActivity, BeforeLoginActivity.class);
				mActivity.finish();
			}
		});

		llEditNickname = contentView.findViewById(R.id.ll_edit_nickname);
		llEditNickname.setOnClickListener(this);
		tvUserName = (TextView) contentView.findViewById(R.id.tv_nickname);
		ivMemberEndTime = (TextView) contentView.findViewById(R.id.iv_member_end_time);
		
		// Value 1 and any unknown value show the same label; 2 and 3 share a label; 7 has its own.
		switch (mPersonInfo.getUserSign()) {
		case 1:
			mPersonServceNumberTV.setText("车主");
			break;
		case 2:
		case 3:
			mPersonServceNumberTV.setText("发货方");
			break;
		case 7:
			mPersonServceNumberTV.setText("司机");
			break;
		default:
			mPersonServceNumberTV.setText("车主");
			break;
		}
		
		LinearLayout mPersonCommendLl = (LinearLayout)contentView.findViewById(R.id.personCommendLl);
		mPersonCommendLl.setOnClickListener(this);
		
		LinearLayout mPersonCarAttestationLl = (LinearLayout)contentView.findViewById(R.id.personCarAttestationLl);
		mPersonCarAttestationLl.setOnClickListener(this);
		
		LinearLayout mPersonTureNameAttestationLl = (LinearLayout)contentView.findViewById(R.id.personTureNameAttestationLl);
		mPersonTureNameAttestationLl.setOnClickListener(this);
		
		LinearLayout mPersonOrderKeepLl = (LinearLayout)contentView.findViewById(R.id.personOrderKeepLl);
		mPersonOrderKeepLl.setOnClickListener(this);
		
		LinearLayout mPersonReleasePhoneLl = (LinearLayout)contentView.findViewById(R.id.personReleasePhoneLl);
		mPersonReleasePhoneLl.setOnClickListener(this);
		
		LinearLayout mPersonCheckVersionLl = (LinearLayout)contentView.findViewById(R.id.personCheckVersionLl);
		mPersonCheckVersionLl.setOnClickListener(this);
		
		LinearLayout mPersonFeedbackLl = (LinearLayout)contentView.findViewById(R.id.personFeedbackLl);
		mPersonFeedbackLl.setOnClickListener(this); 

		View contactServiceLL = contentView.findViewById(R.id.contact_service_ll);
		contactServiceLL.setOnClickListener(this);

		LinearLayout changePassword = (LinearLayout) contentView.findViewById(R.id.change_password_ll);
		changePassword.setOnClickListener(this);
		ImageView ivRealnameMark = (ImageView) contentView.findViewById(R.id.iv_realname_mark);
		ivVipMark = (ImageView) contentView.findViewById(R.id.iv_vip_mark);
		ImageView ivIscar = (ImageView) contentView.findViewById(R.id.iv_iscar);
		// Only a flag of exactly 1 shows the verified mark; any other value shows the unverified
		// one.
		if(mPersonInfo.getVerifyFlag()==1){
			ivRealnameMark.setImageResource(R.drawable.realname_mark);
		}else{
			ivRealnameMark.setImageResource(R.drawable.notrealname_mark);
		}
		//主要用于判断登陆账户的身份
		int userSign = mPersonInfo.getUserSign();
		// For user sign 2 or 3 the car mark, the car attestation and order-keep rows and their
		// divider lines are hidden; any other sign keeps them and picks the car mark from isCar ==
		// 1.
		if(userSign ==3||userSign ==2){
			ivIscar.setVisibility(View.GONE);
			mPersonCarAttestationLl.setVisibility(View.GONE);
			contentView.findViewById(R.id.personCarAttestation_line).setVisibility(View.GONE);
			contentView.findViewById(R.id.personOrderKeep_line).setVisibility(View.GONE);
			mPersonOrderKeepLl.setVisibility(View.GONE);
		}else{
			//是否车找货提供是车服务的标记  是显示【车】标记  否则显示【非车】标记
			if(mPersonInfo.getIsCar() == 1){
				ivIscar.setImageResource(R.drawable.iscar_mark);
			}else{
				ivIscar.setImageResource(R.drawable.isnotcar_mark);
			}
		}

		return contentView;
	}

	/**
	 * Runs on each onResume and reads fields of the PersonInfo captured in initData, not a fresh
	 * one from the application. For signs 2 and 3, a closed phone flag means no membership;
	 * otherwise the VIP mark needs userType 1 and positive serveDays. For other signs with a
	 * closed flag, the non-VIP mark is shown, but an end date still appears when phoneServeDays is
	 * positive.
	 */
	private void updateViews(){
		String userName = mPersonInfo.getUserName();
		if( TextUtils.isEmpty(userName)){
			tvUserName.setText("修改用戶名");
		}else{
			tvUserName.setText(userName);
		}
		//判断是否开通会员  如货源、货主 未开通会员时 显示未开通会员
		if(mPersonInfo.getUserSign() == 2 ||
				mPersonInfo.getUserSign() == 3){
			if(mPersonInfo.getPhoneOpenFlag() == 0){//phoneOpenFlag 0:未开通   1:开通
				ivMemberEndTime.setText("未开通会员");
				ivVipMark.setImageResource(R.drawable.notvip_mark);
			}else {
				//展示会员到期时间
				if(mPersonInfo.getUserType() == 1 && mPersonInfo.getServeDays() > 0){
					//是VIP会员
					String lastTime = getLastTime(mPersonInfo.getServeDays());
					ivMemberEndTime.setText("至"+lastTime);
					//VIP会员标示
					ivVipMark.setImageResource(R.drawable.vip_mark);
				}else {//非车主用户  会员失效或者 未开通会员
					ivVipMark.setImageResource(R.drawable.notvip_mark);
					ivMemberEndTime.setText("未开通会员");
				}
			}
		}else{
			//车主用户
			//判断是否开通会员  0:未开通  1:开通
			if(mPersonInfo.getPhoneOpenFlag() == 0){
				ivVipMark.setImageResource(R.drawable.notvip_mark);
				// 后台传过来的是天数，要 换算成时间
				if(mPersonInfo.getPhoneServeDays() <= 0){
					ivMemberEndTime.setText("未开通会员");
				}else{
					String lastTime = getLastTime(mPersonInfo.getPhoneServeDays());
					ivMemberEndTime.setText("至"+lastTime);
				}
			}else {
				//展示会员到期时间
				if(mPersonInfo.getUserType() == 1 && mPersonInfo.getServeDays() > 0){
					//是VIP会员
					String lastTime = getLastTime(mPersonInfo.getServeDays());
					ivMemberEndTime.setText("至"+lastTime);
					//VIP会员标示
					ivVipMark.setImageResource(R.drawable.vip_mark);
				}else {//会员失效或者 未开通会员
					ivVipMark.setImageResource(R.drawable.notvip_mark);
					ivMemberEndTime.setText("未开通会员");
				}
			}
		}
	}

	/**
	 * Converts a day count to an end date measured from now, for example 30 days gives
	 * 30*24*3600*1000 = 2,592,000,000 ms added to the current time. The product is computed in
	 * long because lastDays is long, so it does not overflow int. Callers only pass positive
	 * counts.
	 */
	private String getLastTime(long lastDays) {
		String lastTime = "";
		long addtime = lastDays*24*3600*1000;
		long time = System.currentTimeMillis() + addtime;
		lastTime=DateUtils.getYMDFromLong(time);
		return lastTime;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateViews();
	}
	
	private String headUrl = "";
	
	/**
	 * An empty or null path leaves the view as the layout set it and leaves headUrl empty;
	 * otherwise the relative path is appended to the image base URL.
	 */
	private void showNetBitmap(String head_url, SimpleDraweeView v){

		//不为空，加载网络图片
        if(!TextUtils.isEmpty(head_url))
        {
        	headUrl = CommonDefine.URL_BASE_IMG+head_url;

            Uri uri = Uri.parse(headUrl);
            TytLog.i(TAG, "图片："+uri);
            //加载网络图片
            v.setImageURI(uri);
        }
	}
	
	/**
	 * Bound to the thread that constructs the fragment, so the upload listener posts here instead
	 * of touching views itself. Progress is dismissed for every message, but a toast appears only
	 * for what 200 or 1 while the activity is not finishing.
	 */
	@SuppressLint("HandlerLeak") private Handler mIconHander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mActivity.dismissProgress();
			if(!mActivity.isFinishing()){
				switch(msg.what)
				{
				case 200:
					ToastUtil.showShortToast(mActivity, "上传头像成功");
					break;
				case 1:
					ToastUtil.showShortToast(mActivity, "上传头像失败");
					break;
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chooser reports success with result code 1123 and the path in RESULTPATH; data must
		// be non-null here or the extra lookup throws.
		if(resultCode == 1123){
			String resultPath = data.getStringExtra("RESULTPATH");
	        Uri uri = Uri.parse("file://"+resultPath);
			headUrl = "file://"+resultPath;
			// 将缓存中的图片清除
			Fresco.getImagePipeline().evictFromCache(uri);
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setOldController(mPersonPhotoIV.getController())
					.build();
			mPersonPhotoIV.setController(controller);
			
			//用于上传头像
			if(checkInfo()){
				 filePath.put("headPic",resultPath);					
				mActivity.showProgress("正在上传...", SweetAlertDialog.PROGRESS_TYPE);
				// The runnable is handed to the activity's doInFreeThread, and the result comes
				// back through mUploadLinsener.
				mActivity.doInFreeThread(mUploadUserIcon);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.personPhotoIV:
			showSelect();
			break;
		case R.id.ll_edit_nickname:
			Intent intent = new Intent(v.getContext(), EditNicknameActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.personCommendLl:
			mActivity.startActivity(mActivity, CommedActivity.class);
			break;
		case R.id.personTureNameAttestationLl://真实姓名认证
			Intent intentReal = new Intent(mActivity, TrueNameActivity.class);
			// Passes headUrl, which may still be empty if no photo was ever loaded or picked.
			intentReal.putExtra("userCard", headUrl);//把当前用户的头像通过图片地址传进去
			mActivity.startActivity(intentReal);
			break;
		case R.id.personCarAttestationLl:
			mActivity.startActivity(mActivity, CarAttestationManagerAct.class);
			break;
		case R.id.personOrderKeepLl:
			mActivity.startActivity(mActivity, KeepActivity.class);
			break;
		case R.id.personReleasePhoneLl://发布电话
			Intent inTel = new Intent(mActivity, TelbookActivity.class);
			mActivity.startActivity(inTel);
			
			break;
		case R.id.personCheckVersionLl:
			// The listener ignores its isNext result; checkVersion(true) is called on a new
			// VersionManage for each tap.
			new VersionManage(mActivity, new OnCheckVersionListener() {
				@Override
				public void onCheckVersionListener(boolean isNext) {
				}
			}).checkVersion(true);
			break;
		case R.id.personFeedbackLl:
			mActivity.startActivity(mActivity, FunctionAdviseActivity.class);
			break;
		case R.id.contact_service_ll:
			// The call button uses ACTION_CALL, which dials without user confirmation and needs
			// the CALL_PHONE permission on the platform.
			mActivity.showDialog(true, "取消", "呼叫", "服务热线：400-0000-000", null, new SweetAlertDialog.OnSweetClickListener(){
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog){
					Intent kefu = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:400-0000-000"));
					mActivity.startActivity(kefu);
					sweetAlertDialog.dismiss();
				}
			});
			break;
			// 修改密码
		case R.id.change_password_ll:
			Intent passwordIntent = new Intent(v.getContext(), AccountUpdateActivity.class);
			// Tells the password screen which activity opened it, using the class's toString text,
			// and marks the request as a password update.
			passwordIntent.putExtra("fromActivity", mActivity.getClass().toString());
			passwordIntent.putExtra("update_password", "up");
			mActivity.startActivity(passwordIntent);
			break;
		}
	}
	
	//检查更新begin
		boolean isForce = true;
		private void checkVersion(){
			HttpManager mhttpManager = HttpManager.getInstance(null, mActivity);
			mhttpManager.checkVersion(CommonDefine.URL_UPDATE,mResponseListener,mResponseErrorListener);
		}
		  
		/**
		 * Codes 200 and 500 show the server message through showProgress with type 0. Code 2006
		 * carries content, type and url in data; type "1" makes the update optional, and any other
		 * type forces it. Other codes are ignored, and JSON errors are only printed.
		 */
		private Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mActivity.dismissProgress();
				try {
					int code = response.getInt("code");
					switch(code)
					{
					case 200:
						String msg200 = response.getString("msg");
						mActivity.showProgress(msg200, 0);
						break;
					case 500:
						String msg500 = response.getString("msg");
						mActivity.showProgress(msg500, 0);
						break;
					case 2006:
						String msg=response.getString("msg");
						JSONObject jsData = response.getJSONObject("data");
						String updateContent = jsData.getString("content");
						String updateType = jsData.getString("type");//0:强制   1:非强制更新
						String updateUrl = jsData.getString("url");
						
						if(updateType.equals("1")){
							isForce = false;
						}else{
							isForce = true;
						}
						mActivity.dismissProgress();
						//显示更新对话框
						showUpdateDialog(updateUrl, updateContent, isForce);							
						break;
					}										
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		};
		//自定义确定对话框
		private SweetAlertDialog.OnSweetClickListener lis = new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		};		
		/**
		 * Network errors from the version request are only logged; no message reaches the user.
		 */
		private Response.ErrorListener mResponseErrorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				TytLog.i(TAG, "checkVersion: "+error);
			}	
		};
		
		/**
		 * Turns the version name into a number by removing its dots, for example "2.3.1" becomes
		 * "231" and then 231.
		 */
		public Integer getCurrentVersion(){

			PackageManager packageManager = mActivity.getPackageManager();
			PackageInfo packageInfo;
			Integer currentVersionCode = null;
			String versionNameSub = null;
			try {
				packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
				String versionName = packageInfo.versionName;
				versionNameSub = versionName.replace(".", "");
				
				
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
			currentVersionCode = Integer.valueOf(versionNameSub);
			return currentVersionCode;
		
		}
		
		//显示对话框将信息展示给用户
		private void showUpdateDialog(final String apkurl,String description,boolean isForce) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(mActivity.getString(R.string.new_version));
			
			builder.setMessage(description);
			if(isForce==false){
				builder.setNegativeButton(mActivity.getResources().getText(R.string.ignore_update), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});				
			}else{
				builder.setCancelable(false);
			}			
			builder.setPositiveButton(R.string.immediately_update, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
			// Requires mounted external storage; the file name is the text after the last slash,
			// so ".../app.apk" is saved as "app.apk" at the storage root.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				FinalHttp finalHttp = new FinalHttp();
				int start = apkurl.lastIndexOf("/");
				String apkName = apkurl.substring(start + 1);

				// The progress dialog counts to 100, matching the percentage computed in
				// onLoading.
				loadingDialog = PrintAlertUtil.showDialog(mActivity, mActivity.getString(R.string.update_current), 100);
				finalHttp.download(apkurl,
						Environment.getExternalStorageDirectory() + "/"
								+ apkName, new AjaxCallBack<File>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								t.printStackTrace();
								loadingDialog.dismiss();
								ToastUtil.showShortToast(mActivity, R.string.update_failure);
								super.onFailure(t, errorNo, strMsg);
							}

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								// Multiplies before dividing to keep whole percentages, for
								// example current 512 of count 2048 gives 25.
								int progress = (int) (100 * current / count);
								loadingDialog.setCanceledOnTouchOutside(false);
								loadingDialog.setProgress(progress);
								if (current == count) {
									loadingDialog.dismiss();
								}
							}

							@Override
							public void onSuccess(File t) {
								installApk(t);
								super.onSuccess(t);
							}

							// The downloaded file is deleted and a failure toast shown unless
							// hasSameSignature accepts it; only then is the package installer
							// opened.
							private void installApk(File t) {
								if (!hasSameSignature(t)) {
									t.delete();
									ToastUtil.showShortToast(mActivity, R.string.update_failure);
									return;
								}
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setDataAndType(Uri.fromFile(t),
										"application/vnd.android.package-archive");
								startActivity(intent);
							}
						});
			} else {
				ToastUtil.showShortToast(mActivity, R.string.sd_not_use);
			}
				}
			});
			builder.show();
		}

		/**
		 * Returns false when the archive cannot be parsed, has no signatures or declares a
		 * different package name. Otherwise it compares the installed app's signature array with
		 * the archive's using Arrays.equals, which depends on element order.
		 */
		private boolean hasSameSignature(File apk) {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !mActivity.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			try {
				PackageInfo ownInfo = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	//end检查更新
	

	private void showSelect(){
		// The popup is built on the first tap and reused. Its listener asks for a 300x300 output
		// at the fixed userIcon path, with select type 1 for the camera and 2 for the gallery, and
		// any other button only dismisses it.
		if(mSelectPopWin == null){
			mSelectPopWin = new SelectPicPopupWindow(mActivity, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectPopWin.dismiss();
					Intent intent = new Intent(mActivity, SelectPictureActivity.class);				
					String path = Environment.getExternalStorageDirectory()+ "/" + "userIcon";
					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);
					intent.putExtra("RESULTPATH", path);
					switch(v.getId()){
					case R.id.takePhotoBtn:
						intent.putExtra("selectType", 1);
						// Uses the fragment's startActivityForResult so the result is delivered to
						// this fragment's onActivityResult.
						startActivityForResult(intent, UPDATE_USER_ICON);
						break;
					case R.id.pickPhotoBtn:
						intent.putExtra("selectType", 2);
						startActivityForResult(intent, UPDATE_USER_ICON);
						break;
					}
				}
			});
		}
		
		// Anchored to the window's decor view, the popup appears at the bottom across the full
		// width.
		mSelectPopWin.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
	}
	
	private boolean checkInfo(){
		if(mUploadInfo == null){
			mUploadInfo = new UploadUserIconInfo();
			mUploadInfo.setUserId(String.valueOf(mPersonInfo.getId()));
			mUploadInfo.setTicket(mPersonInfo.getTicket());
		}
		
		return !TextUtils.isEmpty(mUploadInfo.getUserId()) && !TextUtils.isEmpty(mUploadInfo.getTicket());
	}
	
	/**
	 * Re-exposes the QueryInfo getters; the id and ticket are set once in checkInfo.
	 */
	private class UploadUserIconInfo extends QueryInfo{
		public String getUserId(){
			return super.getUserId();
		}
		
		public String getTicket(){
			return super.getTicket();
		}
		
		public String getHeadPic(){
			return super.getHeadPic();
		}
	}
	
	/**
	 * Maps a form field name to a local file path for the multipart upload; only headPic is ever
	 * put.
	 */
	private HashMap<String, String> filePath = new HashMap<String, String>();
	
	/**
	 * Cancels any earlier call first, so only the newest upload reports a result.
	 */
	private Runnable mUploadUserIcon = new Runnable() {
		
		@Override
		public void run() {
			if(updatePhotoCall!=null){
				updatePhotoCall.cancel();
			}
			HttpManager mHttpManager = HttpManager.getInstance(null, mActivity);	
			updatePhotoCall = mHttpManager.uploadUserIconBitMap(mUploadInfo, CommonDefine.URL_USER_UPLOAD_ICON, filePath, mUploadLinsener);
		}
	};
	
	/**
	 * Progress updates are ignored. A success callback maps code 200 to message 200, and any other
	 * code or unparsable JSON to message 1. Nothing is posted once the activity is finishing.
	 */
	private UploadLinsener mUploadLinsener = new UploadLinsener() {
		
		@Override
		public void uploading(double loadxt) {
			
		}
		
		@Override
		public void uploadSucsess(String info) {
			if(!mActivity.isFinishing()){
				try {
					JSONObject jsObject = new JSONObject(info);
					if(jsObject.getInt("code") == 200){
						
						mIconHander.obtainMessage(200).sendToTarget();
					}else if(info.contains("500")){
						mIconHander.obtainMessage(1).sendToTarget();
					}else{
						mIconHander.obtainMessage(1).sendToTarget();
					}
				} catch (JSONException e) {
					mIconHander.obtainMessage(1).sendToTarget();
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void uploadFail(String info) {
			// A failure is reported only when the call was not cancelled, so cancelling in a new
			// upload or in onDestroy gives no failure toast.
			if(updatePhotoCall==null||!updatePhotoCall.isCanceled()){
			   mIconHander.obtainMessage(1).sendToTarget();
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling here stops a pending upload from posting to the Handler after the fragment is
		// gone; dismissing progress clears any spinner left from the upload.
		if(updatePhotoCall!=null){
			updatePhotoCall.cancel();
		}
		mActivity.dismissProgress();
	}
}
