/*
 * Lets the user change their nickname. The field is prefilled from the application's PersonInfo,
 * and the input must be non-empty and differ from the current name. A valid name is sent to the
 * server through HttpManager.saveUserName while a progress dialog shows. Dismissing that dialog
 * cancels requests tagged "saveUserName". A reply with code 200 updates the stored name and closes
 * the screen.
 */
package com.google.lzl.activity.searchhome;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.ToastUtil;

import org.json.JSONObject;

public class EditNicknameActivity extends BaseActivity {

	private EditText userNameEt;
	private Button submitBtn;
	private Dialog dialog;
	TYTApplication app;
	private PersonInfo mPersonInfo;
	/**
	 * Holds the name shown at start; submitting the same text again is rejected.
	 */
	private String orgUserName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityName("个人设置");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nickname);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		userNameEt = (EditText) findViewById(R.id.et_nickname);
		
		((TextView) findViewById(R.id.title)).setText("个人设置");
		View backBtn = findViewById(R.id.backbefore_tv);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Hides the keyboard on leaving, as onBackPressed does.
				InputMethodManagerUtils.hide(mActivity);
			}
		});
		// The cast requires the application class to be TYTApplication.
		app = (TYTApplication) mActivity.getApplication();
		mPersonInfo = app.getPersonInfo();
		orgUserName = mPersonInfo.getUserName();
		userNameEt.setText(orgUserName);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final String newNickname = userNameEt.getText().toString();
				
				// Only an exactly empty string is rejected here; spaces count as input.
				if (newNickname.equals("")) {
					ToastUtil.showShortToast(v.getContext(), "请输入昵称");
				}else if(newNickname.equals(orgUserName)){
					ToastUtil.showShortToast(v.getContext(), "请输入一个新的昵称");
				}else {
					dialog = mActivity.showProgress("正在保存...", SweetAlertDialog.PROGRESS_TYPE);
					// Closing the progress dialog by any route, including onDestroy, cancels the
					// pending save request.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							HttpManager.getInstance(null, mActivity).cancelAll("saveUserName");
						}
					});
					
					QueryInfo info = new QueryInfo();
					info.setUserId(mPersonInfo.getId() + "");
					info.setTicket(mPersonInfo.getTicket());
					info.setUserName(newNickname);
					HttpManager.getInstance(null, mActivity).saveUserName(info, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject json) {
							mActivity.dismissProgress();
							try {
								// A reply without a "code" key makes getInt throw, and the catch
								// below only prints it, so no toast appears.
								if (json.getInt("code") == 200) {
									ToastUtil.showShortToast(mActivity, "保存成功");
									// Updates the in-memory PersonInfo only after the server
									// accepts the name.
									mPersonInfo.setUserName(newNickname);
									finish();
								}else {
									ToastUtil.showShortToast(mActivity, "保存失败");
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Closes the dialog through the field, which also runs the dismiss
							// listener's cancel.
							dismissDialog();
							ToastUtil.showShortToast(mActivity, "保存失败");		
						}
					});
				}
			}
		});

	}
	
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		InputMethodManagerUtils.hide(mActivity);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here also runs the cancel listener, so no save reply arrives after the
		// activity is gone.
		dismissDialog();
		super.onDestroy();
	}
}
