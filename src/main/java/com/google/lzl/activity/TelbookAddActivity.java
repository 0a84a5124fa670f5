/*
 * Lets the user verify and save a new phone number: either a mobile number, or a landline made of
 * an area code plus a number, whose code is requested through getVoiceVerifyCode. The numbers
 * saved are then returned to the caller. A click on a get-code button creates the code on the
 * device and asks HttpManager to deliver it. It also remembers the number the code went to and
 * starts a 60-second countdown that blocks repeat requests. Submit checks the visible tab's fields
 * against those remembered values, then posts the number through delayHandler to addPhoneNumber.
 * addPhoneNumber saves it on the server and records the new entry both in the application's list
 * and in lists. Leaving by either back path passes lists back as the activity result.
 */
package com.google.lzl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.TelbookActivity.PhoneNumber;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.VerifyCodeTimer;
import com.google.lzl.utils.VerifyCodeTimer.TimerListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class TelbookAddActivity extends BaseActivity {

	TYTApplication app;
	private String ticket;
	private int userId;

	/**
	 * Grows only in the success branch of addPhoneNumber, and back() hands the whole list to the
	 * caller, so it holds exactly the numbers the server confirmed during this visit.
	 */
	private ArrayList<PhoneNumber> lists = new ArrayList<TelbookActivity.PhoneNumber>();
	private View backBtn;

	/**
	 * Display width in pixels, read once in onCreate; the tab underline is half of it, and each
	 * tab step moves the underline by that half.
	 */
	private int screenWidth;

	private RelativeLayout scrollViewTab;
	private ImageView scrollViewTabLine;
	private TextView titleTv;
	/**
	 * Separate countdowns for the two code buttons, so a running mobile countdown does not block a
	 * landline request or the reverse; both are stopped in restAll and onDestroy.
	 */
	private VerifyCodeTimer cellPhonetimer = new VerifyCodeTimer();
	private VerifyCodeTimer telePhonetimer = new VerifyCodeTimer();

	/**
	 * Carries the number to save from the submit click to addPhoneNumber; msg.obj must already be
	 * the final string, with the area code prefixed for landlines.
	 */
	Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			addPhoneNumber((String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("添加电话");
		super.onCreate(savedInstanceState);
		app = (TYTApplication) getApplication();
		// Ticket and user id are read once here and reused by the voice-code and save requests.
		ticket = app.getPersonInfo().getTicket();
		userId = app.getPersonInfo().getId();
		setContentView(R.layout.telbook_addphone_window);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;

		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("添加电话");

		View cellPhoneBtn = findViewById(R.id.btn_cell_phone);
		View telePhoneBtn = findViewById(R.id.btn_telephone);

		View btnSubmit = findViewById(R.id.btn_submit);
		backBtn = findViewById(R.id.backbefore_tv);

		scrollViewTab = (RelativeLayout) findViewById(R.id.scroll_tab);

		// The underline is built in code at half the screen width and the strip's full height; on
		// a 1080-pixel screen it is 540 wide and starts under the first tab, matching lastPosition
		// 0.
		scrollViewTabLine = new ImageView(mActivity);
		LayoutParams ly = new LayoutParams(screenWidth / 2,
				LayoutParams.MATCH_PARENT);
		scrollViewTabLine.setLayoutParams(ly);
		scrollViewTabLine.setBackgroundColor(Color.parseColor("#109a88"));

		scrollViewTab.addView(scrollViewTabLine);

		final View rlPhoneNumberPanel = findViewById(R.id.rl_phone_number_panel);
		final View rlTelephoneNumberPanel = findViewById(R.id.rl_telephone_number_panel);

		final EditText etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		final EditText etCheckCode = (EditText) findViewById(R.id.et_check_code);
		final TextView getCheckCode = (TextView) findViewById(R.id.btn_get_check_code);
		getCheckCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the countdown runs the click does nothing, so at most one code is
				// requested per 60 seconds.
				if (!cellPhonetimer.isStarted()) {
					String phoneNumber = etPhoneNumber.getText().toString();
					// The code is created here and kept in cellphoneVeryfyCode; checkCellPhone
					// later compares the typed code with this value on the device.
					cellphoneVeryfyCode = VerifyCodeTimer.getVerifycode();
					if (TextUtils.isEmpty(phoneNumber)) {
						ToastUtil.showShortToast(v.getContext(), "电话号码不能为空");
					} else if (phoneNumber.length() < 11) {
						ToastUtil.showShortToast(v.getContext(), "手机号码长度错误");
					} else {
						// Remembers which number the code went to; submit rejects the form if the
						// field no longer matches it.
						cellphoneNumber = phoneNumber;
						HttpManager
								.getInstance(null, mActivity)
								.getVerifyCode(
										phoneNumber,
										cellphoneVeryfyCode);
						etCheckCode.requestFocus();
						getCheckCode.setText("60 秒重发");
						cellPhonetimer.setTimeLimit(60);
						cellPhonetimer.startTimer(new TimerListener() {
							@Override
							public void timeUp() {
								getCheckCode.setText("重新获取");
							}

							@Override
							public void progress(int second) {
								getCheckCode.setText(second + " 秒重发");
							}
						});
					}
				}
			}
		});

		final EditText etAreaCode = (EditText) findViewById(R.id.et_area_code);
		final EditText etTelephoneNumber = (EditText) findViewById(R.id.et_telephone_number);
		final EditText etTelephoneCheckCode = (EditText) findViewById(R.id.et_telephone_check_code);
		final TextView getTelephoneCheckCode = (TextView) findViewById(R.id.btn_get_telephone_check_code);
		getTelephoneCheckCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!telePhonetimer.isStarted()) {
					telephoneVeryfyCode = VerifyCodeTimer.getVerifycode();
					String telephoneNumber = etTelephoneNumber.getText().toString();
					String areaCode = etAreaCode.getText().toString();
					// Only emptiness of the area code is checked here; the three-character minimum
					// is enforced at submit by checkTelephone.
					if (TextUtils.isEmpty(areaCode)) {
						ToastUtil.showShortToast(v.getContext(), "区号不能为空");
					} else if (TextUtils.isEmpty(telephoneNumber)) {
						ToastUtil.showShortToast(v.getContext(), "电话号码不能为空");
					} else if (telephoneNumber.length() < 7) {
						ToastUtil.showShortToast(v.getContext(), "电话号码长度错误");
					} else {
						// Area code and number are joined for the request, e.g. "021" and
						// "1234567" give "0211234567".
						String phoneNumber = areaCode + telephoneNumber;
						TelbookAddActivity.this.telephoneNumber = telephoneNumber;
						TelbookAddActivity.this.areaCode = areaCode;
						etTelephoneCheckCode.requestFocus();
						HttpManager.getInstance(null, mActivity)
								.getVoiceVerifyCode(userId + "", ticket, phoneNumber, telephoneVeryfyCode);
						getTelephoneCheckCode.setText("60 秒重发");
						telePhonetimer.setTimeLimit(60);
						telePhonetimer.startTimer(new TimerListener() {
							@Override
							public void timeUp() {
								getTelephoneCheckCode.setText("重新获取");
								
							}
							@Override
							public void progress(int second) {
								getTelephoneCheckCode.setText(second + " 秒重发");
							}
						});
					}
				}
			}
		});

		// Submit picks its branch from the mobile panel's visibility, so the mobile tab is the
		// default form.
		rlPhoneNumberPanel.setVisibility(View.VISIBLE);
		rlTelephoneNumberPanel.setVisibility(View.GONE);

		cellPhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTabAnimation(0);
				rlTelephoneNumberPanel.setVisibility(View.INVISIBLE);
				rlPhoneNumberPanel.setVisibility(View.VISIBLE);
			}
		});
		telePhoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTabAnimation(1);
				rlTelephoneNumberPanel.setVisibility(View.VISIBLE);
				rlPhoneNumberPanel.setVisibility(View.INVISIBLE);
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.hide(mActivity);
				String checkCode;
				String phoneNumber;
				// The visible panel decides which inputs are validated and which remembered number
				// they must match.
				if (rlPhoneNumberPanel.getVisibility() == View.VISIBLE) {
					checkCode = etCheckCode.getText().toString();
					phoneNumber = etPhoneNumber.getText().toString();
					if (checkCellPhone(checkCode, phoneNumber)) {
						return;
					}
					// cellphoneNumber stays empty until a code has been requested, so a
					// valid-looking form still fails here until then.
					if (!cellphoneNumber.equals(phoneNumber)) {
						ToastUtil.showShortToast(v.getContext(), "电话号码已经变动，请重新获取验证码。");
						return;
					}
				} else {
					checkCode = etTelephoneCheckCode.getText().toString();
					String areaCode = etAreaCode.getText().toString();
					phoneNumber = etTelephoneNumber.getText().toString();
					if (checkTelephone(areaCode, phoneNumber, checkCode)) {
						return;
					}
					if (!telephoneNumber.equals(phoneNumber) || !TelbookAddActivity.this.areaCode.equals(areaCode)) {
						ToastUtil.showShortToast(v.getContext(), "电话号码已经变动，请重新获取验证码。");
						return;
					} else {
						// The area code is prefixed only after both checks pass, so the saved
						// string equals the one the code was requested for.
						phoneNumber = areaCode + phoneNumber;
					}
				}
				
				// Posting instead of calling addPhoneNumber directly lets this click return first;
				// the save starts about 100 ms later on the handler's thread.
				Message msg = delayHandler.obtainMessage();
				msg.obj = phoneNumber;
				delayHandler.sendMessageDelayed(msg, 100);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManagerUtils.hide(mActivity);
				// back() sets the result before finish(), which it must, or the caller would not
				// receive lists.
				back();
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity.
		back();
		super.onBackPressed();
	}

	private void back() {
		Intent i = new Intent();
		// The whole list is always returned, empty if nothing was saved.
		i.putExtra("listphones", lists);
		setResult(12422, i);
	}

	private int lastPosition = 0;

	/**
	 * Animation to switch tab from lastPosition to position
	 * 
	 * @param position
	 */
	private void doTabAnimation(int position) {
		// A click on the tab already selected is ignored, so the animation does not restart.
		if (lastPosition != position) {
			int desX = screenWidth / 2;

			TranslateAnimation animation;
			
			RelativeLayout.LayoutParams layout = (LayoutParams) scrollViewTabLine
					.getLayoutParams();
			// The margin jumps straight to the target tab and the animation starts one step back,
			// sliding to zero offset. For 0 to 1 on a 1080-pixel screen, leftMargin becomes 540
			// and the slide starts at -540, so the line glides right.
			if (position > lastPosition) {
				layout.leftMargin = position * desX;
				scrollViewTabLine.setLayoutParams(layout);

				animation = new TranslateAnimation(-desX, 0, 0, 0);

			} else {
				layout.leftMargin = position * desX;
				scrollViewTabLine.setLayoutParams(layout);

				// Going back to tab 0 sets leftMargin 0 and starts the slide at +desX, so the line
				// glides left.
				animation = new TranslateAnimation(desX, 0, 0, 0);
			}

			animation.setDuration(300);

			scrollViewTabLine.startAnimation(animation);

			// Both the early return and the slide direction rely on lastPosition matching the tab
			// the underline is under.
			lastPosition = position;
		}
	}
	
	/**
	 * 手机验证
	 * @param checkCode
	 * @param phoneNumber
	 * @return true if the input is invalid
	 */
	private boolean checkCellPhone(String checkCode, String phoneNumber) {
		// Checks run in order and only the first failure is shown. The code must equal the last
		// mobile code written as a decimal string, e.g. 4821 matches "4821" but not "04821".
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showShortToast(this, "电话号码不能为空");
			return true;
		} else if (phoneNumber.length() < 11) {
			ToastUtil.showShortToast(this, "电话号码长度错误");
			return true;
		}else if (TextUtils.isEmpty(checkCode)) {
			ToastUtil.showShortToast(this, "验证码不能为空");
			return true;
		} else if (!checkCode.equals(cellphoneVeryfyCode+"")){
			ToastUtil.showShortToast(this, "验证码错误");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 座机验证
	 * @param areaCode
	 * @param phoneNumber
	 * @param checkCode
	 * @return true if the input is invalid
	 */
	private boolean checkTelephone(String areaCode, String phoneNumber, String checkCode) {
		// Stricter than the request button: the area code needs at least three characters and the
		// number at least seven before the typed code is compared with telephoneVeryfyCode.
		if (TextUtils.isEmpty(areaCode)) {
			ToastUtil.showShortToast(this, "区号不能为空");
			return true;
		} else if (areaCode.length() < 3) {
			ToastUtil.showShortToast(this, "区号错误");
			return true;
		} else if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showShortToast(this, "电话号码不能为空");
			return true;
		} else if (phoneNumber.length() < 7) {
			ToastUtil.showShortToast(this, "电话号码长度错误");
			return true;
		}else if (TextUtils.isEmpty(checkCode)) {
			ToastUtil.showShortToast(this, "验证码不能为空");
			return true;
		} else if (!checkCode.equals(telephoneVeryfyCode+"")){
			ToastUtil.showShortToast(this, "验证码错误");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Codes from the latest request for each tab, -1 until one is generated.
	 */
	private int cellphoneVeryfyCode = -1;
	private int telephoneVeryfyCode = -1;
	/**
	 * Numbers the current codes were sent to; empty after a reset, so the submit equality checks
	 * fail until a new code is requested.
	 */
	private String cellphoneNumber = "";
	private String telephoneNumber = "";
	private String areaCode = "";
	
	/**
	 * Returns the form to its start state after a save. It stops both countdowns so the buttons
	 * work again, clears every field and resets both button labels. It also forgets the remembered
	 * numbers, so the next submit needs a fresh request.
	 */
	private void restAll() {
		cellPhonetimer.stopTimer();
		telePhonetimer.stopTimer();
		EditText etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		EditText etCheckCode = (EditText) findViewById(R.id.et_check_code);
		etPhoneNumber.setText("");
		etCheckCode.setText("");
		EditText etAreaCode = (EditText) findViewById(R.id.et_area_code);
		EditText etTelephoneNumber = (EditText) findViewById(R.id.et_telephone_number);
		etAreaCode.setText("");
		etTelephoneNumber.setText("");
		EditText etTelephoneCheckCode = (EditText) findViewById(R.id.et_telephone_check_code);
		TextView getTelephoneCheckCode=((TextView)findViewById(R.id.btn_get_telephone_check_code));
		getTelephoneCheckCode.setText("重新获取");
		etTelephoneCheckCode.setText("");
		((TextView)findViewById(R.id.btn_get_check_code)).setText("重新获取");
		cellphoneNumber = "";
		telephoneNumber="";
		areaCode="";
	}
	
	private void addPhoneNumber(final String phoneNumber) {
		// The dialog is closed on every success path through finally and on error, but only while
		// the activity is not finishing.
		final Dialog progress = showProgress("正在保存号码，请稍等。", SweetAlertDialog.PROGRESS_TYPE);
		HttpManager.getInstance(null, mActivity).saveTelBook(userId + "",
				ticket, phoneNumber, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// Code 200 carries the new entry's id under data; 2007 shows the
							// server's msg as is; any other code only closes the dialog.
							int code = jsonObject.optInt("code");
							switch (code) {
							case 200:
								JSONObject jo = jsonObject.optJSONObject("data");
								int id = jo.optInt("id");
								PhoneNumber number=new PhoneNumber();
								number.setId(id);
								number.setTel(phoneNumber);
								// Both lists are updated even if the activity is finishing; only
								// the UI reset and toast are skipped then.
								app.getPhoneNumbers().add(number);
								lists.add(number);
								if (!isFinishing()) {
									restAll();
									ToastUtil.showLongToast(mActivity, "电话号码添加成功");
								}
								break;
							case 2007:
								String msg = jsonObject.optString("msg");
								if (!isFinishing()) {
									ToastUtil.showShortToast(TelbookAddActivity.this, msg);
								}
								break;
							default:
								break;
							}
						} catch (Exception e) {
							// Any exception while reading the response is only logged, and the
							// finally block still closes the dialog.
							e.printStackTrace();
						} finally {
							if (!isFinishing()) {
								progress.dismiss();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (!isFinishing()) {
							progress.dismiss();
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		// Both countdowns are stopped, and HttpManager is asked to cancel requests under the
		// "saveTelBook" tag before the activity is torn down.
		cellPhonetimer.stopTimer();
		telePhonetimer.stopTimer();
		HttpManager.getInstance(null, mActivity).cancelAll("saveTelBook");
		super.onDestroy();
	}
}
