/*
 * Asks the server whether a newer app version exists and, if one does, offers it in a dialog,
 * downloads the APK to external storage and opens the system installer. checkVersion sends the
 * request through HttpManager. The Volley listeners either report back through
 * OnCheckVersionListener (no update, server error or request failure) or open the update dialog.
 * The dialog's confirm button starts a FinalHttp download, and its handler is kept so that
 * closeDownload can cancel it. Each callback first checks that the activity is not finishing
 * before it touches the UI.
 */
package com.google.lzl.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.CommonDefine;
import com.google.lzl.my_interface.OnCheckVersionListener;
import com.google.lzl.utils.PrintAlertUtil;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：用于检测APP的版本更新
 */
public class VersionManage {
    protected static final String TAG = "VersionManage";
    private BaseActivity mActivity;
    private OnCheckVersionListener mOncheCheckVersionListener;
    /**
     * Created when the download starts, advanced by onLoading, and dismissed on completion or
     * failure.
     */
    private ProgressDialog loadingDialog;
    /**
     * Null until a download starts; closeDownload reads it.
     */
    private HttpHandler<File> cancelHandler = null;
    /**
     * True unless the server's type field is exactly "1".
     */
    boolean isForce;
    /**
     * Overwritten by each checkVersion call; on code 200 it decides whether the server's message
     * is shown as a toast.
     */
    boolean isShowNoUpdateDialog = true;
    /**
     * Only stores its arguments; nothing is sent until checkVersion is called.
     */
    public VersionManage(BaseActivity Activity, OnCheckVersionListener listener){
        this.mActivity = Activity;
        this.mOncheCheckVersionListener = listener;
    }

    /**
     *
     * @param isShow 设定当前更新策略是否需要显示-“当前版本为最新版本”的提示
     */
    public void checkVersion(boolean isShow){
        // Set before the request because the response listener reads it later, asynchronously.
        isShowNoUpdateDialog = isShow;
        HttpManager mhttpManager = HttpManager.getInstance(null,mActivity);
        mhttpManager.checkVersion(CommonDefine.URL_UPDATE, mResponseListener,
                mResponseErrorListener);
    }

    /**
     * On a request failure the listener is still told true, so the caller carries on as if the
     * check had finished; the error is only logged.
     */
    private Response.ErrorListener mResponseErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mActivity == null || !mActivity.isFinishing()){
                mOncheCheckVersionListener.onCheckVersionListener(true);
                TytLog.i(TAG, "checkVersion: " + error);
            }
        }
    };

    private Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            if (mActivity == null || !mActivity.isFinishing()){
                // Hides the activity's progress indicator before parsing, whatever the outcome.
                mActivity.dismissProgress();
                int code;
                try {
                    code = response.getInt("code");
                    // A code other than 200, 2006 or 500 matches no case, so no callback is made.
                    switch (code) {
                        case 200:
                            // A 200 means no update. The toast shows only when the caller asked
                            // for it, but the listener is always notified.
                            if(isShowNoUpdateDialog) {
                                ToastUtil.showShortToast(mActivity,response.getString("msg"));
                            }
                            mOncheCheckVersionListener.onCheckVersionListener(true);
                            break;
                        case 2006://通知有更新
                            response.getString("msg");
                            JSONObject data = response.getJSONObject("data");
                            String content = data.getString("content");
                            String type = data.getString("type");//类型 0是强制升级 1是用户更新
                            String url = data.getString("url");
                            // "1" means an optional update; any other value, such as "0", forces
                            // it.
                            if (type.equals("1")) {
                                isForce = false;
                            } else {
                                isForce = true;
                            }
                            mActivity.dismissProgress();
                            showUpdateDialog(url, content, isForce);
                            break;
                        // For a 500 the message is always shown, whatever isShowNoUpdateDialog
                        // says.
                        case 500:
                            ToastUtil.showShortToast(mActivity,response.getString("msg"));
                            mOncheCheckVersionListener.onCheckVersionListener(true);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * 显示是否更新对话框
     *
     * @param apkurl
     *            新版本程序下载的路径
     */
    private void showUpdateDialog(final String apkurl,String description,boolean isforce) {
        if (mActivity == null || !mActivity.isFinishing()){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.new_version));
            builder.setMessage(description);
            // Both kinds of dialog ignore the back key. Only the optional one gets an ignore
            // button, which reports true; a forced update leaves only the update button.
            if(!isforce){
                builder.setCancelable(false);
                builder.setNegativeButton(mActivity.getResources().getText(R.string.ignore_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mOncheCheckVersionListener != null) {
                            mOncheCheckVersionListener.onCheckVersionListener(true);
                        }
                        dialog.dismiss();
                    }
                });
            }else {
                builder.setCancelable(false);
            }
            // 当点确定按钮时从服务器上下载 新的apk 然后安装
            builder.setPositiveButton(R.string.immediately_update, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Downloads only when external storage is mounted; otherwise it shows a toast
                    // and does nothing else.
                    if(Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)){
                        FinalHttp finalHttp = new FinalHttp();
                        // The file name is whatever follows the last '/', so "a/b/app.apk" gives
                        // "app.apk", saved in the root of external storage; with no '/' the whole
                        // URL is used.
                        int lastIndexOf = apkurl.lastIndexOf("/");
                        String substring = apkurl.substring(lastIndexOf + 1);
                        loadingDialog = PrintAlertUtil.showDialog(mActivity, mActivity.getString(R.string.update_current), 100);
                        // The handler is kept so that closeDownload can cancel this download.
                        cancelHandler = finalHttp.download(apkurl,
                                Environment.getExternalStorageDirectory()
                                        + "/" + substring, new AjaxCallBack<File>() {
                                    @Override
                                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                                        if (mActivity == null || !mActivity.isFinishing()){
                                            t.printStackTrace();
                                            loadingDialog.dismiss();
                                            ToastUtil.showShortToast(mActivity,R.string.update_failure);
                                            super.onFailure(t, errorNo, strMsg);
                                        }
                                    }

                                    @Override
                                    public void onLoading(long count, long current) {
                                        super.onLoading(count, current);
                                        if (mActivity == null || !mActivity.isFinishing()){
                                            // Computed in long arithmetic, so the fraction is cut
                                            // off before it becomes a double: 1023 of 2048 bytes
                                            // gives 102300/2048 = 49.
                                            double percent = current * 100 / count;
                                            int progress = (int) percent;
                                            loadingDialog.setCanceledOnTouchOutside(false);
                                            loadingDialog.setProgress(progress);
                                            // The dialog closes once every byte has arrived,
                                            // before onSuccess runs.
                                            if (current == count) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSuccess(File t) {
                                        if (mActivity == null || !mActivity.isFinishing()) {
                                            installApk(t);
                                            super.onSuccess(t);
                                        }
                                    }
                                    // Starts ACTION_VIEW with the file's Uri and the APK MIME
                                    // type, which hands the file to the system package installer.
                                    private void installApk(File t) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory("android.intent.category.DEFAULT");
                                        intent.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");
                                        mActivity.startActivity(intent);
                                    }
                                });
                    }else {
                        ToastUtil.showShortToast(mActivity, R.string.sd_not_use);
                    }
                }
            });

            // Only reached when the activity is not finishing.
            builder.show();
        }

    }

    /**
     * Does nothing until a download has been started; otherwise it cancels that download, passing
     * true.
     */
    public void closeDownload() {
        if (cancelHandler != null) {
            cancelHandler.cancel(true);
        }
    }



}
