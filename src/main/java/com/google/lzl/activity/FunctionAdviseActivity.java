/*
 * Collects a feature suggestion and a contact number, checks them on submit, and hands a
 * FeedbackRunnable to the application's worker thread, which builds a QueryInfo and sends it
 * through HttpManager.feedback. The Volley listeners dismiss the progress dialog and show a toast;
 * on code 200 they also close the page. MyHander holds the activity only weakly and handles what-0
 * messages carrying a JSON string, showing an error or success dialog and clearing the suggestion
 * when "msg" is "1". The contact field is prefilled from the "ReleasePhone" preferences, and
 * onDestroy cancels requests under the "feedback" tag.
 */
package com.google.lzl.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能建议页面, 提交建议内容和联系方式
 */
public class FunctionAdviseActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "FeedbackActivity";
    private Button feedback_submit;
    private EditText feedback_content; // 反馈内容
    private EditText feedback_contact; // 联系方式
    /**
     * Sent as the request title by FeedbackRunnable.run, as its decimal text "5".
     */
    private int feedbackType = 5;
    /**
     * Starts as the "Account" preference in initDate and is overwritten with the contact field
     * text on each valid submit; that value is what the server receives as the phone.
     */
    private String mTelPhone;
    /**
     * Created in onCreate before the submit listener can fire, so FeedbackRunnable gets a non-null
     * handler.
     */
    private MyHander myHander;
    private TYTApplication appliction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActivityName("功能建议");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.functionadvise_activity);
        findViewById(R.id.callphone).setOnClickListener(this);
        // The shared title bar's edit and settings buttons have no use on this page.
        findViewById(R.id.compile_bt).setVisibility(View.GONE);
        findViewById(R.id.setting).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("功能建议");
        View img_backbefore = findViewById(R.id.backbefore_tv);
        img_backbefore.setVisibility(View.VISIBLE);
        img_backbefore.setOnClickListener(this);
        myHander = new MyHander(FunctionAdviseActivity.this);
        feedback_content = (EditText) findViewById(R.id.feedback_content);
        feedback_contact = (EditText) findViewById(R.id.feedback_contact);
        feedback_submit = (Button) findViewById(R.id.feedback_submit);
        feedback_submit.setOnClickListener(this);
        // initDate writes into feedback_contact, so it must run after the view lookups above.
        initDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void resetContent() {
        feedback_content.setText("");
    }

    private void initDate(){
        SharedPreferences mTelSharedPreferences = getSharedPreferences("ReleasePhone", MODE_PRIVATE);
        appliction = (TYTApplication) getApplication();
        // A stored "ReleasePhone" wins; with none, the current user's cell phone is shown.
        // getPersonInfo() must be non-null at this point.
        String releasePhone = mTelSharedPreferences.getString("ReleasePhone", appliction.getPersonInfo().getCellPhone());
        mTelPhone = mTelSharedPreferences.getString("Account", appliction.getPersonInfo().getCellPhone());
        feedback_contact.setText(releasePhone);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, but only the submit case uses them.
        final String mfeedbackContent = feedback_content.getText().toString();
        String mfeedbackCallPhone = feedback_contact.getText().toString();
        switch (v.getId()) {
            case R.id.backbefore_tv:
                InputMethodManagerUtils.hide(mActivity);
                finish();
                break;
            case R.id.feedback_submit:
                // Only the lower bound is checked here: "abcd" (4 chars) is rejected and "abcde"
                // passes.
                if (mfeedbackContent.length() < 5) {
                    ToastUtil.showShortToast(this, "功能建议的内容请输入5-200个字");
                } else if (mfeedbackCallPhone.equals("")) {
                    ToastUtil.showShortToast(this, "联系方式不能为空");
                } else {
                    // The edited contact replaces the stored Account value as the phone to send.
                    mTelPhone = feedback_contact.getText().toString();
                    // The dialog stays up until a Volley listener or MyHander dismisses it.
                    showProgress(getString(R.string.myrelease_setting),SweetAlertDialog.PROGRESS_TYPE);
                    // The network work runs off the UI thread via the application's
                    // doInFreeThread.
                    appliction.doInFreeThread(new FeedbackRunnable(appliction.getPersonInfo().qq, feedbackType, mfeedbackContent, mfeedbackCallPhone, myHander,mTelPhone));
                }
                break;
            case R.id.callphone:
                // ACTION_CALL dials straight away, so the call only starts after the user confirms
                // in this dialog.
                showDialog(true, "取消", "呼叫", "客服电话：" + getString(R.string.kefu_phone), null, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent kefu = new Intent(Intent.ACTION_CALL, Uri
                                .parse("tel:" + getString(R.string.kefu_phone)));
                        startActivity(kefu);
                        sweetAlertDialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard first so it does not linger over the previous screen.
        InputMethodManagerUtils.hide(mActivity);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests registered under the "feedback" tag before the activity goes away.
        HttpManager.getInstance(myHander, mActivity).cancelAll("feedback");
        super.onDestroy();
    }

    /**
     * A non-static inner class, so run() and its listeners reach the activity's appliction,
     * mActivity, dismissProgress and finish directly.
     */
    public class FeedbackRunnable implements Runnable {

        private String mqq;
        private int mfeedbackType;
        private String mfeedbackContent;
        private String mfeedbackCallPhone;
        private String mTelPhone;
        private MyHander mHander;

        /**
         * Captures the form values at click time, so later edits to the fields do not change what
         * is sent.
         */
        public FeedbackRunnable(String qq, int feedbackType, String feedbackContent, String feedbackCallPhone, MyHander mHander,String mTelPhone) {
            this.mqq = qq;
            this.mfeedbackType = feedbackType;
            this.mfeedbackContent = feedbackContent;
            this.mfeedbackCallPhone = feedbackCallPhone;
            this.mTelPhone = mTelPhone;
            this.mHander = mHander;
        }

        @Override
        public void run() {
            QueryInfo info = new QueryInfo();
            // The numeric id is sent as text, e.g. 42 becomes "42".
            info.setUserId(appliction.getPersonInfo().getId() + "");
            info.setTicket(appliction.getPersonInfo().getTicket());
            info.setTitle(feedbackType + "");
            info.setContent(mfeedbackContent);
            info.setTelPhone(mTelPhone);
            // The manager is obtained on the worker thread with this runnable's handler and the
            // activity.
            final HttpManager httpManager = HttpManager.getInstance(mHander, mActivity);
            httpManager.feedback(info, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissing first means the dialog is gone whichever branch follows,
                    // including when "code" is missing and getInt throws.
                    dismissProgress();
                    try {
                        // Only code 200 counts as success and closes the page; any other code
                        // leaves the form filled so the user can retry.
                        if (response.getInt("code") == 200) {
                            ToastUtil.showShortToast(mActivity, "您的需求对我们很重要，感谢您的反馈！");
                            finish();
                        } else {
                            ToastUtil.showShortToast(mActivity, "提交失败");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors end the same way as a non-200 code: dialog gone,
                    // form kept.
                    dismissProgress();
                    ToastUtil.showShortToast(mActivity, "提交失败");
                }
            });
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a finished activity in
     * memory.
     */
    private static class MyHander extends Handler {
        private WeakReference<FunctionAdviseActivity> mFeedbackActivity;

        public MyHander(FunctionAdviseActivity feedbackActivity) {
            this.mFeedbackActivity = new WeakReference<FunctionAdviseActivity>(feedbackActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FunctionAdviseActivity feedbackActivity = mFeedbackActivity.get();
            // Messages that arrive after the activity is collected or finishing are dropped.
            if (feedbackActivity == null || feedbackActivity.isFinishing()) {
                return;
            }
            feedbackActivity.dismissProgress();
            if (feedbackActivity != null) {
                // Only what 0 is handled, and its msg.obj must be the response as a JSON String.
                switch (msg.what) {
                    case 0:        //反馈结果
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            int code = jsonObject.getInt("code");
                            // Codes other than 500 and 200 leave only the dismissed dialog.
                            if (code == 500) {
                                feedbackActivity.showProgress(feedbackActivity.getString(R.string.err_feedback),SweetAlertDialog.ERROR_TYPE);
                            } else if (code == 200) {
                                feedbackActivity.showProgress(feedbackActivity.getString(R.string.release_succ),SweetAlertDialog.SUCCESS_TYPE);
                                // Clears just the suggestion text; the contact stays. A missing
                                // "msg" throws and is caught below.
                                if (jsonObject.getString("msg").equals("1")) {
                                    feedbackActivity.resetContent();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        }
    }
}
