/*
 * Drives an SMS verification-code button. getVerifyCode disables the button, draws a random code,
 * asks HttpManager to send it, and posts a start message to mVerifyHandler. The handler runs a
 * 60-second countdown on a background thread that posts the remaining seconds back as button text.
 * When the countdown ends or an error message arrives, the handler relabels the button and makes
 * it clickable again. isGetOk is shared between the handler and the countdown thread.
 */
package com.google.lzl.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.net.HttpManager;

import java.security.SecureRandom;
import java.util.Random;

public class VerifyUtils {
	protected static final String TAG = "VerifyUtils";

	private static final int TIME_VERIFYCODE_START = 2;
	private static final int ERR_VERIFYCODE = 3;
	private static final int TIME_VERIFYCODE_RUNNING = 4;
	private static final int TIME_VERIFYCODE_END = 5;

	private String smsMob;
	private Button getVerifyTv;
	private BaseActivity mActivtiy;
	private int mSmsText;
	private TextView tipTextView;
	private boolean isGetOk = true;

	public VerifyUtils(BaseActivity activity, TextView tip, Button getVerifyTv) {
		this.mActivtiy = activity;
		this.tipTextView = tip;
		this.getVerifyTv = getVerifyTv;
	}

	/**
	 * 获取验证码
	 */
	public int getVerifyCode(String smsMob) {
		closeClick();
		// 开始倒计时
		mVerifyHandler.obtainMessage(TIME_VERIFYCODE_START).sendToTarget();

		Random rand = new SecureRandom();
		// nextInt(100000) yields 0 to 99999, so the code is always six digits in 100000 to 199999;
		// for example, 42 gives 100042.
		int code = 100000 + rand.nextInt(100000);
		mSmsText = code;

		// The handler is passed to HttpManager, so messages that HttpManager posts are handled by
		// the switch below.
		HttpManager httpManager = HttpManager.getInstance(mVerifyHandler,
				TYTApplication.mContext);
		httpManager.getVerifyCode(mActivtiy, smsMob, code);
		return code;
	}

	private void closeClick() {
		getVerifyTv.setClickable(false);
	}

	private void reset() {
		getVerifyTv.setClickable(true);
	}

	private Handler mVerifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 按钮恢复可点击
				reset();
				break;
			case ERR_VERIFYCODE:
				// With isGetOk false, the countdown loop stops posting and sleeping, runs out at
				// once, and still sends TIME_VERIFYCODE_END.
				isGetOk = false;
				TytLog.i(TAG, "handleOtherMsg ERR_VERIFYCODE");
				tipTextView
						.setText(R.string.err_verifycode_get_fail);
				getVerifyTv.setText(R.string.re_get);
				reset();
				break;
			case TIME_VERIFYCODE_RUNNING: // 验证码还在计时中
				getVerifyTv.setText((String) msg.obj
						+ " 秒重发");
				break;
			case TIME_VERIFYCODE_START:
				isGetOk = true;
				// The one-second sleeps run off the handler's thread; only messages touch the
				// views.
				new Thread() {
					@Override
					public void run() {
						int correntCount = 60;
						// Counts 60 down to 1, so the label shows "60 秒重发" first and "1 秒重发" last.
						for (int i = correntCount; i > 0; i--) {
							if (isGetOk) {
								mVerifyHandler
										.obtainMessage(TIME_VERIFYCODE_RUNNING,
												i + "").sendToTarget();
								try {
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						mVerifyHandler.obtainMessage(TIME_VERIFYCODE_END)
								.sendToTarget();
					}
				}.start();
				break;
			case TIME_VERIFYCODE_END: // 验证码可重新获取
				TytLog.i(TAG, "handleOtherMsg TIME_VERIFYCODE_END 60s走完");
				getVerifyTv.setText(R.string.re_get);
				reset();
				break;
			}
		};
	};
}
