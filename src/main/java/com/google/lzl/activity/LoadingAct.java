/*
 * Entry screen that clears login state: it marks CarMesterInfoActivity as logged out, gives the
 * application an empty PersonInfo and resets its config, then opens SplashActivity.
 */
package com.google.lzl.activity;

import android.os.Bundle;

import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.PersonInfo;

/**
 * 程序入口界面
 * 重置用户信息后跳转到 SplashActivity
 */
public class LoadingAct extends BaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("程序入口透明页");
        CarMesterInfoActivity.logined=false;
		super.onCreate(savedInstanceState);
		TYTApplication app = (TYTApplication) getApplication();
		app.setPersonInfo(new PersonInfo());
		app.resetApplicationConfigInfo();
		startActivity(mActivity, SplashActivity.class);
		// Finishing keeps this transparent page off the back stack.
		finish();
	}
}
