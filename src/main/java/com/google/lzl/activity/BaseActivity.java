/*
 * Common base for the app's activities: it registers each instance with the application object,
 * records page time in Umeng analytics under activityName, and owns a handler that turns
 * background results into calls on overridable hook methods. Worker code posts Messages to
 * mHandler, and msg.what picks the path: JSON replies with code 200 go to handleNomal, LoginNomal
 * or initPersonNomal, other codes go to handleServerErr, and network failures go to handleNetErr.
 * A message with what 11 opens the update dialog, which downloads an APK, checks that its package
 * and signatures match the installed app, and starts the installer. Helpers cover loading dialogs,
 * alert dialogs, navigation, and a list of activities that quitAllActivity finishes together.
 */
package com.google.lzl.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.R;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.custom_view.SimpleDialog;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.utils.PrintAlertUtil;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础activity类
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Public action name for the logged-in-elsewhere broadcast; LoginOtherReceiver answers a
     * received broadcast by calling loginOther.
     */
    public static final String ACTION_LOGIN_OTHER = "com.tyt.loginother";
    public final static String AUTO_LOCATION_CITY_KEY = "auto_location";
    public final static String TAG = "BaseActivity";
    /**
     * Page name sent to Umeng in onResume and onPause; subclasses set it before super.onCreate, as
     * CommedActivity does, and it stays empty otherwise.
     */
    public String activityName = "";
    /**
     * Set to this at the end of onCreate by initDatas and null before then, so showToast and the
     * dialog helpers depend on onCreate having run.
     */
    protected BaseActivity mActivity;
    public TYTApplication mApplication;
    protected ContentResolver mContentResolver;
    /**
     * Created in onCreate; the target for result messages, which MyHandler dispatches to the hook
     * methods.
     */
    protected Handler mHandler;

    public ProgressDialog mProgDialog = null;//进度条提示框
    /**
     * Holds the latest loading dialog from either showProgress overload; each call replaces the
     * reference, and dismissProgress and onDestroy close only the one held here.
     */
    public Dialog mDialog;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEdit;
    /**
     * Download progress dialog of the update flow, created when the user taps update and advanced
     * by the download callbacks.
     */
    private ProgressDialog loadingDialog;
    /**
     * Last update payload received with message 11.
     */
    private JSONObject dateObject;
    /**
     * Activities registered through addActivitys, finished together by quitAllActivity; entries
     * are never removed.
     */
    private ArrayList<Activity> activitys = new ArrayList<Activity>();

    public String getActivityName() {
        return activityName;
    }

    /**
     * Null is ignored, so the name passed to analytics keeps its previous value.
     */
    public void setActivityName(String activityName) {
        if (activityName != null) {
            this.activityName = activityName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Umeng setup comes first; with automatic activity duration tracking turned off, the
        // manual onPageStart and onPageEnd calls in onResume and onPause record the pages.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setCatchUncaughtExceptions(true);//设置是否抓取异常到友盟后台
        // The handler must exist before subclasses post messages, which they can do once
        // super.onCreate returns.
        mHandler = new MyHandler(this);
        mApplication = (TYTApplication) getApplication();
        mSharedPreferences = getSharedPreferences("Setting",
                Context.MODE_PRIVATE);
        mEdit = mSharedPreferences.edit();
        // Registers this activity with the application; onDestroy removes it again.
        mApplication.addActivity(this);
        // Runs last, so mActivity is still null during the earlier steps.
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Name-based page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(getActivityName()); // l activity页面的开始，getActivityName() 界面名称，与视图Activity 名字放一起，便于后期查询定位
        MobclickAgent.onResume(this); // 统计时长
        TytLog.i("sch","开启服务");

    }
    /**
     * Scans the running services, with Integer.MAX_VALUE as the limit, and returns true as soon as
     * one has the class name com.google.lzl.background.TytService; false if none matches.
     */
    public boolean checkService(){
        ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        String serviceName = "" ;
        boolean isStart = false;
        for (ActivityManager.RunningServiceInfo serviceInfo : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            serviceName = serviceInfo.service.getClassName().toString();

            if ( serviceName.equals("com.google.lzl.background.TytService")) {
                TytLog.i(TAG, "onResume 启动 service  serviceName    " + serviceName );
                isStart = true;
                break ;
            }
        }
        return isStart;
    }

    private boolean isServiceStart() {
        ActivityManager myManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
        }
        return false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getActivityName());// Activity 页面结束，根据视图名称定位到具体页面
        MobclickAgent.onPause(this); //统计时长
    }

    /**
     * Both runners delegate to the application, which owns the threads.
     */
    public void doInThread(Runnable runnable) {
        mApplication.doInThread(runnable);
    }

    public void doInFreeThread(Runnable runnable) {
        mApplication.doInFreeThread(runnable);
    }

    /**
     * Default reaction to network failures from MyHandler cases 1 and -2 is a short toast; the
     * empty hooks below do nothing unless a subclass overrides them.
     */
    protected void handleNetErr(String errStr) {
        showToast(errStr);
    }

    protected void handleNetNomal(String errStr) {
    }

    protected void handleServerErr(String errStr) {
    }

    protected void handleNomal(String msg) {
    }

    protected void LoginNomal(JSONObject data) {

    }

    protected void initPersonNomal(JSONObject data) {

    }

    protected void handleOtherMsg(Message msg) {
    }

    protected void initLocationTyt() {

    }

    /**
     * Uses mActivity as the context, so it works only after onCreate.
     */
    public void showToast(String msg) {
        ToastUtil.showShortToast(mActivity, msg);
    }

    /**
     * Needs a view with id setting in the current layout, since findViewById returns null
     * otherwise and the call fails; returns the view so callers can attach a listener.
     */
    protected TextView isShowSetBtn(boolean b) {
        TextView setting = (TextView) findViewById(R.id.setting);
        if (b) {
            setting.setVisibility(View.VISIBLE);
        } else {
            setting.setVisibility(View.GONE);
        }
        return setting;
    }

    /**
     * Same pattern for backbefore_tv; the text is set even when the view is hidden.
     */
    protected TextView isShowGoBackBtn(boolean b, String text) {
        TextView goBack_tv = (TextView) findViewById(R.id.backbefore_tv);
        if (b) {
            goBack_tv.setVisibility(View.VISIBLE);
        } else {
            goBack_tv.setVisibility(View.GONE);
        }
        goBack_tv.setText(text);
        return goBack_tv;
    }

    /**
     * Called by LoginOtherReceiver; by default it just finishes this activity.
     */
    protected void loginOther() {
        finish();
    }


    /**
     * Midnight at the start of today in the default time zone, as epoch milliseconds: every field
     * below the day is zeroed.
     */
    public static long getTodayMorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Formats epoch milliseconds in the default time zone; for example 0 gives 1970-01-01 00:00:00
     * when that zone is UTC. A new formatter per call avoids sharing SimpleDateFormat, which is
     * not thread safe.
     */
    public String getTime(long time) {
        Date date = new Date(time);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(gc.getTime());
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application and closes a still visible loading dialog so it does
        // not outlive the window.
        super.onDestroy();
        mApplication.removeActivity(this);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        TytLog.i("sch","关闭服务==============================================");
    }

    /**
     * Creates a SimpleDialog loading dialog, keeps it in mDialog and shows it, unless this
     * activity is finishing, in which case it returns null.
     */
    public Dialog showProgress(String info, int type) {
        if (mActivity == null || !mActivity.isFinishing()) {
            mDialog = new SimpleDialog().CreateLoadingDialog(mActivity);
            mDialog.invalidateOptionsMenu();
            mDialog.show();
            return mDialog;
        }
        return null;

    }
    /**
     * SweetAlert variant: type selects the dialog style, info becomes its title, and back or an
     * outside touch can cancel it. It is kept in mDialog so dismissProgress closes it; returns
     * null while finishing.
     */
    public SweetAlertDialog showProgress(String info, int type, SweetAlertDialog.OnSweetClickListener confirmClick) {
        if (mActivity == null || !mActivity.isFinishing()) {
            mDialog = new SweetAlertDialog(this,type);
            ((SweetAlertDialog) mDialog).getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            ((SweetAlertDialog) mDialog).setTitleText(info);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.invalidateOptionsMenu();
            ((SweetAlertDialog) mDialog).setConfirmClickListener(confirmClick);

                    mDialog.show();
            return (SweetAlertDialog) mDialog;
        }
        return null;
    }


    /**
     * Closes the dialog held in mDialog only when it is showing, then requests a garbage
     * collection.
     */
    public void dismissProgress() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
            System.gc();
        }
    }

    /**
     * Dispatches results by msg.what; the weak reference lets a message that arrives after the
     * activity is gone be dropped.
     */
    private class MyHandler extends Handler {
        private WeakReference<BaseActivity> mActivity;

        public MyHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject msgJson;
                int code;
                // Null means the activity was collected, so the message is ignored.
                BaseActivity relActivity = mActivity.get();
                if (relActivity != null) {
                    switch (msg.what) {
                        // Case 0: msg.obj holds the reply as text. Code 200 passes data, or msg
                        // when data is absent, to handleNomal, and getString gives the string form
                        // even when data is an object; any other code sends msg to
                        // handleServerErr. A parse failure closes the loading dialog.
                        case 0:

                            try {
                                msgJson = new JSONObject(msg.obj.toString());
                                TytLog.i(TAG, "handleMessage ERR_NONE msgJson: " + msgJson);
                                code = msgJson.getInt("code");
                                if (code == 200) {
                                    if (msgJson.has("data")) {
                                        relActivity.handleNomal(msgJson.getString("data"));
                                    } else {
                                        relActivity.handleNomal(msgJson.getString("msg"));
                                    }
                                } else {
                                    relActivity.handleServerErr(msgJson.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissProgress();
                            }
                            break;
                        // Case 1 is a network failure: the payload is only logged, and the user
                        // sees the generic network error text.
                        case 1:
                            if (msg != null && msg.obj != null) {
                                TytLog.i(TAG, "handleMessage ERR_NET msgJson: " + msg.obj.toString());
                            }

                            relActivity.handleNetErr(relActivity.getString(R.string.err_net));
                            break;

                        // Case -2 reuses the network error path with the wrong-password text.
                        case -2:
                            relActivity.handleNetErr(relActivity.getString(R.string.err_login_password_err));
                            break;

                        // Case 10 is also posted by the update dialog when the user skips an
                        // optional update; handleNomal receives the Message's own string form, not
                        // a JSON payload.
                        case 10:
                            TytLog.i(TAG, "handleMessage ENTER_HOME");
                            relActivity.handleNomal(msg.toString());
                            break;

                        case 2:
                            TytLog.i(TAG, "checkTimeOut handleMessage ERR_NONE_VERIFYCODE_OK" + msg);
                            relActivity.handleOtherMsg(msg);
                            break;
                        // Case 11: msg.obj must already be a JSONObject with androidurl,
                        // androidcontent and androidtype as strings; a missing key throws
                        // JSONException and no dialog appears.
                        case 11:
                            TytLog.i(TAG, "handleMessage SHOW_UPDATE_DIALOG ");
                            relActivity.dateObject = (JSONObject) msg.obj;
                            String apkurl = null;
                            try {
                                apkurl = (String) relActivity.dateObject.get("androidurl");

                                String description = (String) relActivity.dateObject.get("androidcontent");
                                String androidtype = (String) relActivity.dateObject.get("androidtype");
                                relActivity.showUpdateDialog(apkurl, description,androidtype);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        // Case 12 expects a JSONObject, not text. Code 200 with data goes to
                        // initPersonNomal as an object, code 500 goes to handleServerErr, and any
                        // other code is ignored.
                        case 12:
                            try {
                                msgJson = (JSONObject) msg.obj;
                                TytLog.i(TAG, "handleMessage INIT_PERSON_INFO msgJson: " + msgJson);
                                code = msgJson.getInt("code");
                                if (code == 200) {
                                    if (msgJson.has("data")) {
                                        relActivity.initPersonNomal(msgJson.getJSONObject("data"));
                                    } else {
                                        relActivity.handleNomal(msgJson.getString("msg"));
                                    }
                                } else if (code == 500) {
                                    relActivity.handleServerErr(msgJson.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Case 13, a login reply as text: code 200 with a data object goes to
                        // LoginNomal, 200 without data goes to handleNomal, and every other code
                        // goes to handleServerErr.
                        case 13:
                            try {
                                msgJson = new JSONObject(msg.obj.toString());
                                TytLog.i(TAG, "handleMessage loginVolley LONGIN_INFO msgJson: " + msgJson);
                                code = msgJson.getInt("code");
                                if (code == 200) {
                                    if (msgJson.has("data")) {
                                        TytLog.i(TAG, "handleMessage loginVolley LoginNomal");
                                        relActivity.LoginNomal(msgJson.getJSONObject("data"));
                                    } else {
                                        TytLog.i(TAG, "handleMessage loginVolley handleNomal");
                                        relActivity.handleNomal(msgJson.getString("msg"));
                                    }
                                } else if (code == 500) {
                                    relActivity.handleServerErr(msgJson.getString("msg"));
                                } else {
                                    relActivity.handleServerErr(msgJson.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        // Case 6 signals success with no payload.
                        case 6:
                            relActivity.handleNomal(null);
                            break;
                        case 9:
                            relActivity.handleOtherMsg(msg);
                            break;
                        default:
                            relActivity.handleOtherMsg(msg);
                            break;
                    }
                }
            } catch (Throwable e) {
                // Any error from parsing or from a subclass hook is printed and swallowed, so one
                // bad message does not crash the handler's thread.
                e.printStackTrace();
            }
        }
    }

    /**
     * androidtype "0" marks an optional update: the dialog can be cancelled, and cancelling or
     * ignoring it sets up location and posts message 10 to continue. Any other value makes the
     * dialog non-cancellable, and ignoring it finishes every activity in the list.
     */
    private void showUpdateDialog(final String apkurl, String description, final String androidtype) {
        if (mActivity == null || !mActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getString(R.string.new_version));
            builder.setMessage(description);
            if(!androidtype.equals("0")){
                builder.setCancelable(false);
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    if(androidtype.equals("0")){
                        initLocationTyt();
                        mHandler.obtainMessage(10).sendToTarget();
                    }else{
                        quitAllActivity();
                    }

                }
            });
            builder.setPositiveButton(R.string.immediately_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // 立即下载。
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Downloads only when external storage is mounted. The file name is the
                        // text after the last slash of the URL, so a URL ending in /files/app.apk
                        // saves app.apk in the storage root.
                        FinalHttp fh = new FinalHttp();
                        int nStartPos = apkurl.lastIndexOf("/");
                        String name = apkurl.substring(nStartPos + 1);
                        // Progress dialog with a maximum of 100, matching the percentage computed
                        // in onLoading.
                        loadingDialog = PrintAlertUtil.showDialog(BaseActivity.this, getApplicationContext().getString(R.string.update_current), 100);
                        fh.download(apkurl, Environment.getExternalStorageDirectory() + "/" + name, new AjaxCallBack<File>() {
                            @Override
                            public void onFailure(Throwable t, int errorNo, java.lang.String strMsg) {
                                // On failure the progress dialog closes, a toast reports it, and
                                // location setup still runs.
                                t.printStackTrace();
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.update_failure), Toast.LENGTH_LONG).show();
                                super.onFailure(t, errorNo, strMsg);
                                initLocationTyt();
                            }

                            @Override
                            public void onLoading(long count, long current) {
                                super.onLoading(count, current);
                                // Percentage of bytes received: 512 of 2048 gives 51200 / 2048 =
                                // 25. The dialog closes once current reaches count.
                                int progress = (int) ((current * 100) / (count));
                                loadingDialog.setCanceledOnTouchOutside(false);
                                loadingDialog.setProgress(progress);
                                if (current == count) {
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess(File t) {
                                // The APK is installed only when its package name and signatures
                                // match the running app; otherwise the file is deleted and the
                                // flow continues as after a failure.
                                if (t != null && isSignedAsThisApp(t)) {
                                    installApk(t);
                                } else {
                                    if (t != null) {
                                        t.delete();
                                    }
                                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.update_failure), Toast.LENGTH_LONG).show();
                                    initLocationTyt();
                                }
                                super.onSuccess(t);
                            }

                            private void installApk(File t) {
                                // Opens the system installer on the file through a view intent
                                // with the APK MIME type.
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
                                startActivity(i);
                                initDate();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.sd_not_use), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The ignore button gives the same outcome as cancelling, with an explicit dismiss in
            // the optional case.
            builder.setNegativeButton(getApplicationContext().getResources().getText(R.string.ignore_update), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    if(androidtype.equals("0")){
                        initLocationTyt();
                        dialog.dismiss();
                        mHandler.obtainMessage(10).sendToTarget();
                    }else{
                        quitAllActivity();
                    }
                }

            });
            builder.show();
        }

    }

    /**
     * Turns versionName into a number by removing the dots, so 2.1.3 becomes 213; a version name
     * with other non-digit characters makes Integer.valueOf throw NumberFormatException.
     */
    public Integer getCurrentVersion() {
        String version = null;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
            version = version.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Integer.valueOf(version);
    }

    private void initDate() {

    }

    /**
     * Reads the archive's package info with signatures and returns false when it cannot be parsed,
     * has no signatures, or belongs to another package. Otherwise it compares the signature arrays
     * with the installed app's, element by element and in order.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public SharedPreferences getmSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Runs at the end of onCreate.
     */
    private void initDatas() {
        mActivity = this;
        mContentResolver = getContentResolver();
    }

    /**
     * Every user sign value, including the default, opens CarMesterInfoActivity.
     */
    public void selectPersonPage(PersonInfo personInfo) {
        Class<? extends Activity> personPage = null;
        switch(personInfo.getUserSign()){
            case 1 :
                personPage = CarMesterInfoActivity.class;
                break;
            case 2:
                personPage = CarMesterInfoActivity.class;

                break;
            case 3 :
                personPage = CarMesterInfoActivity.class;

                break;
            case 7:
                personPage = CarMesterInfoActivity.class;

                break;
            default:
                personPage = CarMesterInfoActivity.class;
                break;
        }
        refreshView(this,personPage);

    }

    /**
     * Starts the given activity class from activity through switchTo, without extras or flags.
     */
    public void refreshView(FragmentActivity activity, Class<? extends Activity> c) {
        switchTo(activity, new Intent(activity, c));
    }

    public void switchTo(FragmentActivity fac, Intent intent) {
        fac.startActivity(intent);
    }

    /**
     * Null is ignored; duplicates are kept.
     */
    public void addActivitys(Activity addactivity) {
        if (addactivity != null) {
            TytLog.i(TAG, "finish addActivitys " + addactivity);
            activitys.add(addactivity);
        }
    }

    /**
     * Finishes each listed activity; entries stay in the list afterwards.
     */
    public void quitAllActivity() {
        for (Activity activity : activitys) {
            if (activity != null) {
                TytLog.i(TAG, "quitAllActivity " + activity);
                activity.finish();
            }
        }
    }
    /**
     * Two-button alert: cancel only dismisses it, and confirm dismisses it and opens
     * LoginActivity.
     */
    public void showDialog(String no,String ok,String title) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mActivity,SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setCancelText(no);
        sweetAlertDialog.setConfirmText(ok);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                refreshView(BaseActivity.this, LoginActivity.class);
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * Confirm-only alert that leads to LoginActivity.
     */
    public void showDialog(String title) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mActivity,SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.showCancelButton(false);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                refreshView(BaseActivity.this, LoginActivity.class);
            }
        });

        sweetAlertDialog.show();

    }
    /**
     * Confirm-only alert whose button just closes it.
     */
    public void showSingleButtonDialog(String title) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mActivity,SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.showCancelButton(false);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();

            }
        });
        sweetAlertDialog.show();

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, including one that is not an
     * activity.
     */
    public void startActivity(Context context, Class actCalss) {
        Intent intent = new Intent();
        intent.setClass(context,actCalss);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startActivityForResult(Activity baseActivity, Class actCalss,int startCode) {
        Intent intent = new Intent();
        intent.setClass(baseActivity,actCalss);
        baseActivity.startActivityForResult(intent,startCode);
    }

    /**
     * The direction extra is added only for non-zero values, so the target finds it absent for
     * zero.
     */
    public void startActivityForData(Activity baseActivity, Class actCalss,int shower_list) {
        Intent intent = new Intent();
        intent.setClass(baseActivity,actCalss);
        if(shower_list != 0){
            intent.putExtra("direction",shower_list);
        }
        baseActivity.startActivity(intent);

    }
    /**
     * Reacts to any broadcast it receives by calling loginOther.
     */
    class LoginOtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loginOther();
        }
    }


    /**
     * When isforbiddenBack is true, back or an outside touch can close the dialog and a cancel
     * button shows the cancel text. When it is false, only the confirm button is shown and the
     * dialog cannot be cancelled. Both listeners come from the caller.
     */
    public void showDialog(boolean isforbiddenBack, String cancel, String ok, String title, DialogInterface.OnCancelListener cancelClick, SweetAlertDialog.OnSweetClickListener okClick) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mActivity,SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setCancelable(isforbiddenBack);
        if(isforbiddenBack){
            sweetAlertDialog.setCancelable(isforbiddenBack);
            sweetAlertDialog.showCancelButton(isforbiddenBack);
            sweetAlertDialog.setCancelText(cancel);
        }
        sweetAlertDialog.setConfirmText(ok);
        sweetAlertDialog.setCanceledOnTouchOutside(isforbiddenBack);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setOnCancelListener(cancelClick);
        sweetAlertDialog.setConfirmClickListener(okClick);
        sweetAlertDialog.show();

    }
}
