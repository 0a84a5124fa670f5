/*
 * Runs the phone-and-password sign-in screen. onCreate fills the fields from saved preferences and
 * routes the clicks. login checks the input and hands the request to LoginUtils; on success,
 * loadUserData fetches the phone book and car list and then opens the personal home page. One
 * progress dialog covers both network stages, and cancelling it cancels the LoginUtils request.
 * Every callback checks isFinishing, so a result that arrives after the screen has closed is
 * dropped. Every exit by the back key, back link or "look around" goes through gotoBeforeLogin,
 * which clears the activity stack.
 */
package com.google.lzl.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.lzl.R;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.data.CarInfo;
import com.google.lzl.data.CarManager;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.my_interface.GetCarInfoListener;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.LoginUtils;
import com.google.lzl.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录界面：手机号+密码登录，可去注册、找回密码或先以未登录身份浏览
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mAccountInput;
	private EditText mPasswordInput;
	private TextView mTip;
	private LoginUtils mLoginUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The name is set before super.onCreate runs, so it is already in place while BaseActivity
		// initialises.
		setActivityName("登录");
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mAccountInput = (EditText) findViewById(R.id.account);
		mPasswordInput = (EditText) findViewById(R.id.password);
		mTip = (TextView) findViewById(R.id.tip);
		// Values saved under "Account" and "Password" are prefilled; the fields stay blank when
		// nothing has been stored yet.
		mAccountInput.setText(mSharedPreferences.getString("Account", ""));
		mPasswordInput.setText(mSharedPreferences.getString("Password", ""));
		findViewById(R.id.backbefore_tv).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forget_password_tv).setOnClickListener(this);
		findViewById(R.id.look_around_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.setting:
			// The view with id setting opens registration, not a settings screen.
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_password_tv:
			startActivity(new Intent(this, AccountUpdateActivity.class));
			break;
		case R.id.backbefore_tv:
		// The back link and "look around" fall through to the same exit.
		case R.id.look_around_tv:
			gotoBeforeLogin();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		gotoBeforeLogin();
	}

	/**
	 * Starts BeforeLoginActivity marked as coming from here, then finishes every tracked activity;
	 * the explicit finish closes this screen even if it is not in the application's list.
	 */
	private void gotoBeforeLogin() {
		Intent intent = new Intent(this, BeforeLoginActivity.class);
		intent.putExtra("whereFrom", "LoginActivity");
		startActivity(intent);
		mApplication.cleanActivity();
		finish();
	}

	private void login() {
		final String phone = mAccountInput.getText().toString().trim();
		String password = mPasswordInput.getText().toString();
		// Only the length is checked, after trimming, so any 11 characters pass (for example
		// "12345678901"); on failure the error appears in mTip and no request is sent.
		if (phone.length() != 11) {
			mTip.setText(R.string.err_phone_length);
			return;
		}
		// The password is not trimmed and must be 6 to 15 characters inclusive: 5 characters is
		// rejected and 15 is accepted.
		if (password.length() < 6 || password.length() > 15) {
			mTip.setText(R.string.err_password_length);
			return;
		}
		// Clears any earlier validation error before the request starts.
		mTip.setText("");
		mLoginUtils = new LoginUtils(new LoginUtils.LoginListener() {
			@Override
			public void over(boolean failed, String msg) {
				// The login result can arrive after the user has left, so the UI is not touched
				// then.
				if (isFinishing()) {
					return;
				}
				if (failed) {
					dismissProgress();
					// LoginUtils reports an empty message for network failures, and that is
					// replaced by the generic network error text.
					ToastUtil.showShortToast(mActivity, msg.equals("") ? getString(R.string.err_net) : msg);
				} else {
					// On success the progress dialog stays open; it is dismissed only when the car
					// list callback in loadUserData runs.
					loadUserData();
				}
			}
		});
		// showProgress can return null, in which case there is no cancel hook and the login cannot
		// be aborted from the dialog.
		Dialog dialog = showProgress("正在登录……", SweetAlertDialog.PROGRESS_TYPE);
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog forwards to the LoginUtils instance created above.
					mLoginUtils.cancel();
				}
			});
		}
		mLoginUtils.login(this, phone, password);
	}

	/**
	 * 与自动登录相同：缓存电话本和车辆列表后进入个人首页
	 */
	private void loadUserData() {
		// These values are read back from preferences, so the login step must have written user_id
		// and Ticket before reporting success; otherwise both requests go out with empty strings.
		String userId = mSharedPreferences.getString("user_id", "");
		String ticket = mSharedPreferences.getString("Ticket", "");
		// The phone book request is not awaited: navigation waits only for the car list, so this
		// list may be filled in later, and on error the existing list is kept.
		HttpManager.getInstance(null, mActivity).getTelBooks(userId, ticket, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// Only code 200 with a data array replaces the list. Clearing and refilling keeps
				// the same shared list instance that other screens hold.
				if (json.optInt("code") == 200 && json.optJSONArray("data") != null) {
					List<TelbookActivity.PhoneNumber> tels = new Gson().fromJson(json.optJSONArray("data").toString(),
							new TypeToken<List<TelbookActivity.PhoneNumber>>() {}.getType());
					mApplication.getPhoneNumbers().clear();
					mApplication.getPhoneNumbers().addAll(tels);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		QueryInfo queryInfo = new QueryInfo();
		queryInfo.setUserId(userId);
		queryInfo.setTicket(ticket);
		CarManager.getInstance().getCarList(queryInfo, mActivity, new GetCarInfoListener() {
			@Override
			public void getCarInfo(final ArrayList<CarInfo> carInfos) {
				// The callback is posted to the UI thread so the views and application state are
				// updated there, whichever thread delivers it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						mApplication.setCarInfos(carInfos);
						// A null list marks the fetch as failed, so later screens download again;
						// setCarInfos stores an empty list in its place.
						mApplication.needDownloadmCarInfos = carInfos == null;
						dismissProgress();
						// The home page opens first, and then the whole stack, including this
						// screen, is finished so back does not return to login.
						selectPersonPage(mApplication.getPersonInfo());
						mApplication.cleanActivity();
						finish();
					}
				});
			}
		});
	}
}
