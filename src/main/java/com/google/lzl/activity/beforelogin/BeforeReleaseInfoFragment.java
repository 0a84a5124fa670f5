/*
 * Placeholder page for the release pager before login: it inflates before_release_goods and
 * answers a tap anywhere on the view with the host BaseActivity's not-logged-in dialog. The host
 * is captured in onAttach, so it must be a BaseActivity.
 */
package com.google.lzl.activity.beforelogin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.TYTApplication;

public class BeforeReleaseInfoFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "ReleaseScrollViewItem";
	private BaseActivity mActivity;
	private View mContentView;
	private int popTyp = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so no container supplies layout params for the XML root.
		mContentView = inflater.inflate(R.layout.before_release_goods, null);
			mContentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mActivity.showDialog("下次再说", "登录查看","您还没有登录！");
					
				}
			});

		return mContentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a BaseActivity.
		mActivity = (BaseActivity) activity;
	}

	private boolean checkverifyFlag() {
		TYTApplication applicationInfo = (TYTApplication) mActivity
				.getApplication();
		int verifyFlag = applicationInfo.getPersonInfo().getVerifyFlag();

		boolean result = true;
		// Only flag 0 counts as unverified; any other value returns true. getPersonInfo must
		// return non-null here.
		if (verifyFlag == 0) {
			result = false;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled; taps are answered by the root listener set in onCreateView.
		switch (v.getId()) {
		default:
			break;
		}

	}

}
