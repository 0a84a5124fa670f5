/*
 * Counts down once per second on the Handler's thread. It reports each remaining second to a
 * TimerListener and calls timeUp when the count reaches zero. startTimer posts the first delayed
 * message, and each handled message decrements timeLimit and posts the next one until zero.
 * timeLimit is not reset after a run: restarting without setTimeLimit would step from 0 to -1 and
 * call timeUp after one second.
 */
package com.google.lzl.utils;

import android.os.Handler;
import android.os.Message;

import java.security.SecureRandom;

public class VerifyCodeTimer {

	private TimerListener mTimerListener;
	private int messageCode = 23233;
	private int timeLimit = 60;
	
	private boolean startedFlag = false;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			timeLimit--;
			if (timeLimit <= 0) {
				mTimerListener.timeUp();
				mHandler.removeMessages(messageCode);
				startedFlag = false;
			} else {
				mTimerListener.progress(timeLimit);
				mHandler.sendEmptyMessageDelayed(messageCode, 1000);
			}
		}
		
	};
	
	public static int getVerifycode() {
		SecureRandom random = new SecureRandom();
		// nextInt(100000) gives 0 to 99999, so the result ranges from 100000 to 199999.
		return random.nextInt(100000) + 100000;// 产生六位验证码
	}

	public boolean isStarted() {
		return startedFlag;
	}
	
	public void setTimeLimit(int limit) {
		this.timeLimit = limit;
	}
	
	public void stopTimer() {
		startedFlag = false;
		mHandler.removeMessages(messageCode);
		mHandler.removeMessages(messageCode);
	}
	
	public void startTimer(TimerListener timerListener) {
		if (timerListener != null) {
			startedFlag = true;
			mTimerListener = timerListener;
			mHandler.sendEmptyMessageDelayed(messageCode, 1000);
		}
	}
	
	public interface TimerListener {
		public void timeUp();
		public void progress(int second);
	}
}
