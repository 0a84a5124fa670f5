/*
 * Runs a password reset for a phone account: the user requests an SMS code, types it with a new
 * password twice, and the app sends the change on a worker thread. The code returned when
 * requesting the SMS is kept in mSmsText, together with the number it was sent to in smsMob.
 * checkVerifyCode compares the typed code and the current account against those two values, and
 * checkAccount gates the request on them. On a normal reply the app clears all activities, drops
 * the saved password and opens LoginActivity; on a server error it toasts and stays.
 */
package com.google.lzl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;
import com.google.lzl.utils.VerifyUtils;

public class AccountUpdateActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private static final String TAG = "AccountUpdateActivity";
	private EditText mAccountInput;
	private EditText mPasswordInput;
	private EditText mRePasswordInput;
	private EditText mVerifyCodeInput;
	private Animation animNextPage;
	private Animation animBeforePage;
	private boolean isNextPage = false;
	private TextView mTip1;
	private TextView vid;
	private Button mGetVerifyCode;
	private Button mOkCode;
	private String phone;
	private String password;
	private TYTApplication mApplication;
	/**
	 * Holds the value returned by VerifyUtils.getVerifyCode. It stays 0 until a code is requested,
	 * so "0" can never equal a six-character entry.
	 */
	private int mSmsText;
	private RelativeLayout rlPageOneLayout;
	/**
	 * Set only when a code is requested with an 11-character account. A later check requires the
	 * account field to still equal it.
	 */
	private String smsMob;
	private String password_re;
	/**
	 * Any non-empty "fromActivity" extra selects the account-safety title; a missing or empty
	 * extra selects the forgot-password title.
	 */
	private String fromActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_update);

		mApplication = (TYTApplication) getApplication();
		mApplication.addActivity(this);
		fromActivity = getIntent().getStringExtra("fromActivity");
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initWidget() {

		View img_backbefore = findViewById(R.id.backbefore_tv);
		img_backbefore.setVisibility(View.VISIBLE);
		img_backbefore.setOnClickListener(this);

		View mtitle = findViewById(R.id.title_line);
		TextView mtitleText = (TextView) mtitle.findViewById(R.id.title);

		String activityName;

		if (!TextUtils.isEmpty(fromActivity)) {

			mtitleText.setText(R.string.account_safe);
			activityName = getResources().getString(R.string.account_safe);
		} else {
			mtitleText.setText("忘记密码");
			activityName = "忘记密码";

		}

		mtitleText.setText(activityName);
		setActivityName(activityName);
		mtitle.findViewById(R.id.setting).setVisibility(View.GONE);

		TYTApplication mApplicaion = (TYTApplication)getApplicationContext();

		
		// 帐号输入框
		mAccountInput = (EditText) findViewById(R.id.account);
		
		// Any non-null "update_password" extra locks the account field, so the number comes only
		// from the stored person info.
		if(getIntent().getStringExtra("update_password")!=null)
			
		{
			mAccountInput.setEnabled(false);
		}
		

		//从application中获取手机号码
		if(mApplicaion.getPersonInfo()!=null)
		{
			
			String cellPhone = mApplicaion.getPersonInfo().getCellPhone();

			mAccountInput.setText(cellPhone);
		
		}


		// 密码输入框
		mPasswordInput = (EditText) findViewById(R.id.password);
		// The password, repeat-password and verify-code fields share one watcher that clears the
		// tip on edits. The account field does not clear it.
		mPasswordInput.addTextChangedListener(this);

		// 再次输入密码
		mRePasswordInput = (EditText) findViewById(R.id.re_password);
		mRePasswordInput.addTextChangedListener(this);

		mVerifyCodeInput = (EditText) findViewById(R.id.id_entifying);
		mVerifyCodeInput.addTextChangedListener(this);
		// 获取焦点
		mVerifyCodeInput.setFocusable(true);
		mVerifyCodeInput.setFocusableInTouchMode(true);
		// The verify-code field gets focus first, even though the account field sits above it.
		mVerifyCodeInput.requestFocus();
		
		mGetVerifyCode = (Button) findViewById(R.id.re_getvd);
		mGetVerifyCode.setOnClickListener(this);
		
		mOkCode = (Button) findViewById(R.id.ok);
		 mOkCode.setOnClickListener(this);

		mTip1 = (TextView) findViewById(R.id.tip_v);
		
		vid = (TextView) findViewById(R.id.vid);
		// 切换动画
		rlPageOneLayout = (RelativeLayout) findViewById(R.id.rlPageOneLayout);
		animBeforePage = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animNextPage = AnimationUtils.loadAnimation(this, R.anim.fade_out);

	}

	/**
	 * Checks in order: the code is non-empty, the code has exactly 6 characters, and the code
	 * equals mSmsText as decimal text. For example, 123456 must be typed as "123456". Each failure
	 * sets its own tip and returns false.
	 */
	private boolean checkVerifyCode() {
		boolean flag = false;

		String vauleText = mVerifyCodeInput.getText().toString();
		if (vauleText.length() == 0) {
			// 验证码为空
			mTip1.setText(R.string.err_no_verifycode);
		} else if (vauleText.length() != 6) {
			mTip1.setText(R.string.err_no_verifycode);
		}

		else if (!(mSmsText + "").equals(vauleText)) {
			mTip1.setText(R.string.err_verifycode);
		} else {
			String text = mAccountInput.getText().toString();
			// Catches a number edited after the code was sent. For example, a code requested for
			// one number fails with err_phone_error if the account now holds another.
			if (text.equals(smsMob)) {
				flag = true;
				TytLog.i(TAG, "checkVerifyCode:" + text);
			} else {
				mTip1.setText(R.string.err_phone_error);
			}
		}
		return flag;
	}

	/**
	 * Validates in order: an 11-character phone, then the verify code, then a password length of 6
	 * to 15 inclusive, then a matching repeat. Only the first failure's message is shown. It also
	 * caches phone and password for the update request.
	 */
	public boolean checkAccount() {
		boolean flag = false;
		mTip1.setVisibility(View.VISIBLE);

				phone = mAccountInput.getText().toString();
				password = mPasswordInput.getText().toString();
				if (phone.length() != 11) {
					// 手机号码长度不符合规范
					mTip1.setText(R.string.err_phone_length);
				} else if (checkVerifyCode()) {
					if (password.length() >= 6 && password.length() <= 15) {
						password_re = mRePasswordInput.getText().toString();
						if (password_re.equals(password)) {
							flag = true;
						} else {
							// 密码不一致
							mTip1.setText(R.string.err_password_no_same);
						}
					} else {
						// 密码设置不符合规范
						mTip1.setText(R.string.err_password_length);
					}
				}
		return flag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit to the watched fields wipes the previous error tip.
		mTip1.setText("");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void reset() {
		mGetVerifyCode.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbefore_tv:
			// 隐藏软键盘
			InputMethodManagerUtils.hide(mActivity);
			finish();
			break;
		case R.id.ok:
			// The progress dialog is shown before the worker starts. The reply handlers dismiss
			// it.
			if (checkAccount()) {
				showProgress("正在修改密码，请稍等……", SweetAlertDialog.PROGRESS_TYPE);
				// 开启子线程请求数据
				doInFreeThread(new UpdatePasswordRunnable(phone, password, null, null, null));
			}
			break;

		case R.id.re_getvd:
			smsMob = mAccountInput.getText().toString();
			mVerifyCodeInput.requestFocus();
			// Too short a number leaves the button clickable and shows the length error, and no
			// request is made.
			if (smsMob.length() != 11) {
				mGetVerifyCode.setClickable(true);
				mTip1.setText(R.string.err_phone_length);
			}else
			{
				VerifyUtils verifyUtils = new VerifyUtils(mActivity, mTip1, mGetVerifyCode);
				// The returned value becomes the reference for checkVerifyCode.
				mSmsText = verifyUtils.getVerifyCode(smsMob);
			}
			break;

		default:
			break;

		}
	}

	@Override
	public void handleOtherMsg(Message msg) {

	}

	@Override
	protected void handleNomal(String msg) {

		// Runs on success. It finishes this screen, clears every registered activity, and removes
		// the stored "Password" preference, then opens login.
		ToastUtil.showShortToast(mActivity, msg);
		// 停止dialog
		dismissProgress();

		finish();

		mApplication.cleanActivity();

		// 不保存密码：删除旧密码，新密码不落盘
		mSharedPreferences.edit().remove("Password").commit();

		Intent intent = new Intent(mApplication, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	// 子线程中修改密码
	// 主线程中进行通知和跳转
	class UpdatePasswordRunnable implements Runnable {

		private String mUserName;

		private String mPhone;

		private String mPassword;

		private String mIdcard;

		private String mQq;

		/**
		 * Only phone and password reach the request in run; the other arguments are only stored.
		 */
		public UpdatePasswordRunnable(String phone, String password, String qq, String userName, String idcard) {
			mPhone = phone;
			mPassword = password;
			mUserName = userName;
			mIdcard = idcard;
			mQq = qq;
		}

		@Override
		public void run() {

			// 开启连接，解析返回的数据
			HttpManager httpHandler = HttpManager.getInstance(mHandler, mApplication);
			// Passes mHandler so the request's result can reach this activity from the worker
			// thread.
			httpHandler.updatePassword(mPhone, mPassword);
		}
	}

	@Override
	protected void handleServerErr(String err) {

		// Shows the error and closes the progress dialog, then defers to the base handling. The
		// screen stays open so the user can retry.
		ToastUtil.showShortToast(this, err);
		dismissProgress();
		super.handleServerErr(err);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and, unlike the back button in the title bar, does not
		// hide the soft keyboard first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
