/*
 * Registration screen: the user enters an 11-digit phone number, requests an SMS code, types the
 * code and a password twice, picks one of three roles and accepts the agreement. Pressing OK runs
 * checkInfo, which stops at the first failed rule and shows its message in mTip. Typing in any
 * input clears that message. When every rule passes, a progress dialog opens and
 * HttpManager.register is sent. On success, handleNomal logs in with the same phone and password,
 * routes by the stored user sign and finishes. Network and server errors close the dialog and show
 * a toast.
 */
package com.google.lzl.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.LoginUtils;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;
import com.google.lzl.utils.VerifyUtils;

public class RegisterActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private final static String TAG = "RegisterActivity";

	public static final int FLGA_LOCATION = 1;
	public static final String FLAG_PHONE = "phone";
	private EditText mAccountInput;
	private EditText mPasswordInput;
	private EditText mRePasswordInput;
	private EditText mVerifyCodeInput;
	private Button mGetVerifyCode;
	private Button mOkCode;
	private TextView mTip;
	/**
	 * Value returned by VerifyUtils.getVerifyCode for the last requested number; checkVerifyCode
	 * compares its decimal text with the typed code.
	 */
	private int mSmsText;
	private TextView tytProtocol;
	private TextView vid;
	private TextView tipTv;

	private ImageView is_agree;

	/**
	 * Account text read during checkVerifyCode, to compare with the number the code was requested
	 * for.
	 */
	private String newSmsMob;
	// 手机号码，密码，确认密码，验证码
	private String password;
	private String phone;
	private String password_re;
	/**
	 * Phone number captured when the code was requested; checkVerifyCode rejects the code if the
	 * account field no longer equals it.
	 */
	private String smsMob;

	/**
	 * Role code sent with register: "3", "1" or "7" from the three role buttons. It stays null
	 * until one is pressed, which checkInfo rejects.
	 */
	private String mUserSign = null;
	/**
	 * Starts true, so the agreement checkbox begins selected; the is_agree view toggles it.
	 */
	private boolean isAgree = true;
	// 货主
	private ImageButton goodsMasterIb;
	private TextView goodsMasterTv;
	// 车主
	private ImageButton carMasterIb;
	private TextView carMasterTv;
	// 司机
	private ImageButton driverMasteIb;
	private TextView driverMasteTv;

	/**
	 * Assigned only when OK passes checkInfo and stays null otherwise, so onDestroy checks it
	 * before cancelling.
	 */
	private HttpManager httpHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActivityName("注册");
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initWidget();
		// Runs after initWidget, so its back listener replaces the one initWidget set on the same
		// view, and back closes the activity.
		initTitle();
	}

	private void initTitle() {
		TextView tipTextView = (TextView) findViewById(R.id.title);
		tipTextView.setText("注册");
		View backBeforeView = findViewById(R.id.backbefore_tv);
		backBeforeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	public void initWidget() {

		View img_backbefore = findViewById(R.id.backbefore_tv);
		img_backbefore.setVisibility(View.VISIBLE);
		img_backbefore.setOnClickListener(this);
		LinearLayout goodsMasterLl = (LinearLayout) findViewById(R.id.goods_master_ll);
		goodsMasterIb = (ImageButton) findViewById(R.id.goodsMasterIb);
		goodsMasterTv = (TextView) findViewById(R.id.goodsMasterTv);
		goodsMasterIb.setOnClickListener(this);
		LinearLayout carMasterLl = (LinearLayout) findViewById(R.id.car_master_ll);
		carMasterIb = (ImageButton) findViewById(R.id.carMasterIb);
		carMasterTv = (TextView) findViewById(R.id.carMasterTv);
		carMasterIb.setOnClickListener(this);
		LinearLayout driverMasterLl = (LinearLayout) findViewById(R.id.driver_master_ll);
		driverMasteIb = (ImageButton) findViewById(R.id.driverMasteIb);
		driverMasteTv = (TextView) findViewById(R.id.driverMasteTv);
		driverMasteIb.setOnClickListener(this);

		tipTv = (TextView) findViewById(R.id.tip_tv);

		mAccountInput = (EditText) findViewById(R.id.account);
		// All four inputs share this activity as TextWatcher, so editing any of them clears mTip
		// through onTextChanged.
		mAccountInput.addTextChangedListener(this);

		mPasswordInput = (EditText) findViewById(R.id.password);
		mPasswordInput.addTextChangedListener(this);

		mRePasswordInput = (EditText) findViewById(R.id.re_password);
		mRePasswordInput.addTextChangedListener(this);

		mVerifyCodeInput = (EditText) findViewById(R.id.id_entifying);
		mVerifyCodeInput.addTextChangedListener(this);

		mGetVerifyCode = (Button) findViewById(R.id.re_get);
		mGetVerifyCode.setOnClickListener(this);
		is_agree = (ImageView) findViewById(R.id.is_agree);
		is_agree.setOnClickListener(this);

		is_agree.setSelected(isAgree);

		mOkCode = (Button) findViewById(R.id.ok);
		mOkCode.setOnClickListener(this);
		mTip = (TextView) findViewById(R.id.tip);
		tytProtocol = (TextView) findViewById(R.id.user_protocol);
		tytProtocol.setOnClickListener(this);
		vid = (TextView) findViewById(R.id.vid);
		setPageTitleName(getString(R.string.register));
		((TextView) findViewById(R.id.setting)).setVisibility(View.GONE);

		animBeforePage = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animNextPage = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		tipTv.setText("如您同时拥有发货和找货需求，请选择车主身份");
	}

	Animation animBeforePage, animNextPage;

	protected TextView setPageTitleName(String string) {
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(string);
		return titleTextView;
	}

	/**
	 * Empty input and wrong-length input show the same message. A 6-character code must equal
	 * String.valueOf(mSmsText), and the account must still equal smsMob. Example: the code is
	 * requested for number A, the user edits the field to B and types the right code; the second
	 * test fails and err_phone_error is shown.
	 */
	private boolean checkVerifyCode() {
		String verifyCode = mVerifyCodeInput.getText().toString();
		if (verifyCode.length() == 0) {
			// 验证码没有输入
			mTip.setText(R.string.err_no_verifycode);
		} else if (verifyCode.length() != 6) {
			// 验证码长度不对
			mTip.setText(R.string.err_no_verifycode);
		} else {
			newSmsMob = mAccountInput.getText().toString();
			if (!String.valueOf(mSmsText).equals(verifyCode)) {
				// 提示验证码输入错误
				mTip.setText(R.string.err_verifycode);
			} else {
				if (!newSmsMob.equals(smsMob)) {
					// 不相同，验证码错误
					mTip.setText(R.string.err_phone_error);
				} else {
					// 相同注册
					TytLog.i(TAG, "checkVerifyCode mSmsTextToString:"
							+ newSmsMob + "    verifyCode:" + verifyCode);
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * 验证注册信息是否正确
	 */
	public boolean checkInfo() {
		// 验证手机号码
		phone = mAccountInput.getText().toString();
		// Checks run in a fixed order and return at the first failure, so mTip holds one message:
		// phone length, code present, code match, password length, confirmation equal, role
		// chosen, agreement accepted. The phone and password fields set here are what OK sends to
		// register.
		if (phone.length() != 11) {
			mTip.setText(R.string.err_phone_length);
			return false;
		}

		// 验证验证码
		if (mVerifyCodeInput.getText().toString().isEmpty()) {
			mTip.setText(R.string.err_no_verifycode);
			return false;
		}
		// checkVerifyCode sets its own message on failure, so none is set here.
		if (checkVerifyCode() == false) {
			return false;
		}
		// 判断密码正确否
		password = mPasswordInput.getText().toString();
		// Both bounds are inclusive: 6 and 15 characters pass, while 5 and 16 fail.
		if (password.length() < 6 || password.length() > 15) {
			mTip.setText(R.string.err_password_length);
			return false;
		}
		// 判断两次密码是否一样
		password_re = mRePasswordInput.getText().toString();
		if (!password_re.equals(password)) {
			mTip.setText(R.string.err_password_no_same);
			return false;
		} else {
			// 判断是否选择了用户类型
			if (mUserSign == null) {
				mTip.setText(R.string.err_select_userSign);
				return false;
			} else if (!isAgree) {
				mTip.setText("请同意特运通用户协议");
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before,
			int count) {
		// Clears any shown error as soon as one of the four inputs is edited.
		mTip.setText("");
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	/**
	 * 恢复获取验证码按钮为可点击
	 */
	public void reset() {
		mGetVerifyCode.setClickable(true);
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.is_agree:
			// Flips the flag and mirrors it in the view's selected state; checkInfo reads the
			// flag.
			isAgree = isAgree ? false : true;
			is_agree.setSelected(isAgree);
			break;
		case R.id.user_protocol: // 查看用户协议
			Intent intent = new Intent(this, ShowWebActivity.class);
			// direction 2 makes ShowWebActivity load the agreement page.
			intent.putExtra("direction", 2);
			startActivity(intent);
			break;
		case R.id.goodsMasterIb:
			// 货主
			mUserSign = "3";
			// Index 1 to 3 only picks which button resetUserType highlights; the role code string
			// sent to the server is set separately above.
			resetUserType(1);
			break;
		case R.id.carMasterIb:
			// 车主
			mUserSign = "1";
			resetUserType(2);

			break;
		case R.id.driverMasteIb:
			// 司机
			mUserSign = "7";
			resetUserType(3);

			break;
		case R.id.re_get:
			// 判断手机号码是否正确
			smsMob = mAccountInput.getText().toString();
			if (smsMob.length() != 11) {
				mTip.setText(R.string.err_phone_length);
			} else {
				VerifyUtils verifyUtils = new VerifyUtils(mActivity, mTip,
						mGetVerifyCode);
				// The returned value becomes the expected code that checkVerifyCode compares
				// against.
				mSmsText = verifyUtils.getVerifyCode(smsMob);
				TytLog.i(TAG, "onClick re_get 获取手机：" + smsMob);
			}
			break;
		case R.id.ok:
			if (checkInfo()) {
				// Dismissing the dialog, by the user or in code, cancels requests tagged "login"
				// through httpHandler. httpHandler is assigned just below, before the request is
				// sent.
				Dialog dialog = showProgress("正在注册……", SweetAlertDialog.PROGRESS_TYPE);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						httpHandler.cancelAll("login");
					}
				});
				httpHandler = HttpManager.getInstance(mHandler, mActivity);
				httpHandler.register(phone, password, mUserSign);
			}
			break;
		case R.id.my_location:
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Service.INPUT_METHOD_SERVICE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog and cancels pending "login" requests if a registration was
		// started.
		dismissProgress();
		if (null != httpHandler) {
			httpHandler.cancelAll("login");
		}
		super.onDestroy();
	}

	/**
	 * Clears all three buttons and labels first, then highlights the one for select 1, 2 or 3; any
	 * other value leaves none highlighted.
	 */
	private void resetUserType(int select) {
		goodsMasterIb.setSelected(false);
		carMasterIb.setSelected(false);
		driverMasteIb.setSelected(false);
		goodsMasterTv.setTextColor(getResources().getColor(
				R.color.froget_password_text));
		carMasterTv.setTextColor(getResources().getColor(
				R.color.froget_password_text));
		driverMasteTv.setTextColor(getResources().getColor(
				R.color.froget_password_text));
		switch (select) {
		case 1:
			goodsMasterIb.setSelected(true);
			goodsMasterTv.setTextColor(getResources().getColor(
					R.color.custom_background));
			break;
		case 2:
			carMasterIb.setSelected(true);
			carMasterTv.setTextColor(getResources().getColor(
					R.color.custom_background));
			break;
		case 3:
			driverMasteIb.setSelected(true);
			driverMasteTv.setTextColor(getResources().getColor(
					R.color.custom_background));
			break;
		}

	}

	private void showAnim() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_translate);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		tipTv.startAnimation(animation);
	}

	/**
	 * Runs on a successful registration reply. It shows a toast, then logs in with the phone and
	 * password still in the inputs; the progress dialog stays open until login reports back.
	 */
	@Override
	protected void handleNomal(String msg) {
		// 注册成功
		Toast.makeText(getApplicationContext(), R.string.register_ok,
				Toast.LENGTH_SHORT).show();

		try {
			final String phone = mAccountInput.getText().toString();
			LoginUtils loginUtils = new LoginUtils(
					new LoginUtils.LoginListener() {
						@Override
						public void over(boolean failed, String msg) {
							dismissProgress();
							// If the activity is already closing, the login result is dropped
							// after the dialog is closed.
							if (isFinishing()) {
								return;
							}
							if (failed) {
								// An empty login message falls back to a fixed network or server
								// hint.
								if (!msg.equals("")) {
									ToastUtil.showShortToast(mActivity, msg);
								} else {
									ToastUtil
											.showShortToast(mActivity,
													"可能因为网络或服务器原因，您注册后，登录失败。");
								}
							} else {
								PersonInfo personInfo = ((TYTApplication) getApplication())
										.getPersonInfo();
								// User sign 3 or 2 goes to real-name verification, with the "auth"
								// extra set to this class's toString. Any other sign goes to
								// selectPersonPage.
								if (personInfo.getUserSign() == 3
										|| personInfo.getUserSign() == 2) {
									// 用户类型为3或2时进入实名认证
									Intent intent = new Intent(mActivity,
											TrueNameActivity.class);
									intent.putExtra("auth",
											RegisterActivity.class.toString());
									startActivity(intent);
								} else {
									selectPersonPage(((TYTApplication) getApplication())
											.getPersonInfo());
								}
								// 清除注册，登录等activity
								((TYTApplication) getApplication())
										.cleanActivity();
								// cleanActivity runs before finish whichever page was opened, so
								// the register and login screens are cleared in both branches.
								finish();
							}
						}
					});
			String password = mPasswordInput.getText().toString();
			loginUtils.login(this, phone, password);
		} catch (Exception e) {
			// Any exception while setting up login closes the dialog and shows the registration
			// reply text, or the fixed hint when that text is empty.
			dismissProgress();
			if (!msg.equals("")) {
				ToastUtil.showShortToast(mActivity, msg);
			} else {
				ToastUtil.showShortToast(mActivity, "可能因为网络或服务器原因，您注册后，登录失败。");
			}
			e.printStackTrace();
		}

	}

	@Override
	protected void handleServerErr(String result) {
		dismissProgress();
		if (isFinishing()) {
			return;
		}
		ToastUtil.showLongToast(this, result);
		// Base handling runs only here, not in handleNetErr, and is skipped when the activity is
		// finishing.
		super.handleServerErr(result);
	}

	@Override
	protected void handleNetErr(String result) {
		dismissProgress();
		if (isFinishing()) {
			return;
		}
		ToastUtil.showLongToast(this, result);
	}

}
