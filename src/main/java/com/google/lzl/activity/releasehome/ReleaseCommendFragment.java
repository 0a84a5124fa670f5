/*
 * Collects a referral (the person's phone, name and identity), checks it and sends it to the
 * server, beside a header picture that depends on the signed-in user's type. The fragment requires
 * its host to be a BaseActivity, which onAttach stores before onCreateView and ininData use it.
 * ininData builds mQueryInfo with the user's id and ticket, the identity popup's adapter writes
 * mIdentity, and checkInfo copies the form and mIdentity into mQueryInfo. Submitting shows a
 * progress dialog and hands CommendRunnable to doInFreeThread, which posts mQueryInfo through
 * HttpManager.commendAward. A reply with code 200 clears the form.
 */
package com.google.lzl.activity.releasehome;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.activity.ShowWebActivity;
import com.google.lzl.activity.searchhome.LazyFragment;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.data.QueryInfo;
import com.google.lzl.net.HttpManager;
import com.google.lzl.utils.InputMethodManagerUtils;
import com.google.lzl.utils.ToastUtil;
import com.google.lzl.utils.TytLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 发布有奖推荐
 */
public class ReleaseCommendFragment extends LazyFragment {
    protected static final String TAG = "ReleaseCommendFragment";
    private BaseActivity mActivity;
    private EditText mCommendPhoneEt, mCommendNameEt;
    private TextView mCommendIdentityTv;
    /**
     * Identity code string chosen in the popup ("1", "3" or "7"). It stays empty until a row is
     * picked and is set back to null after a successful submit, so checkInfo blocks a second
     * submit until a new choice is made.
     */
    private String mIdentity;
    private PopupWindow selectUserTypePop;
    /**
     * Popup labels whose list positions 0, 1 and 2 the adapter maps to the identity codes "1", "3"
     * and "7".
     */
    private List<String> userTypes = new ArrayList<>();
    private PersonInfo personInfo;
    private SimpleDraweeView mHeadImg;
    private CommonResources publicUrl;
    private String mRecommendPic;
    /**
     * Request payload created in ininData, filled by checkInfo and sent by CommendRunnable.
     */
    private QueryInfo mQueryInfo;

    public ReleaseCommendFragment() {
        // Arrays.asList gives a fixed-size list, and the adapter's position switch relies on this
        // exact order.
        userTypes = Arrays.asList(new String[]{"车主", "发货方", "司机"});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the back button, which hides the soft keyboard and then finishes the host activity,
     * and sets the title text.
     */
    private void initTitle(View contentView) {
        contentView.findViewById(R.id.backbefore_tv).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.backbefore_tv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                InputMethodManagerUtils.hide(mActivity);
                mActivity.finish();
            }
        });
        TextView titleTV = (TextView) contentView.findViewById(R.id.title);
        titleTV.setText("有奖推荐");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.release_commend_layout, null);
        initTitle(contentView);
        mHeadImg = (SimpleDraweeView) contentView.findViewById(R.id.titleImg);
        mHeadImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user's sign picks which praise URL must be non-empty and which code
                // ShowWebActivity gets: 1 gives 17, 2 or 3 give 18, and 7 or any other value gives
                // 16. For example, sign 3 with a non-empty goods URL opens code 18, but with an
                // empty one nothing happens.
                if (null != publicUrl) {
                    switch (personInfo.getUserSign()) {
                        case 1:
                            if (!TextUtils.isEmpty(publicUrl.getPraiseCarUrl()))
                                mActivity.startActivityForData(mActivity,
                                        ShowWebActivity.class, 17);
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(publicUrl.getPraiseGoodsUrl()))
                                mActivity.startActivityForData(mActivity,
                                        ShowWebActivity.class, 18);
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(publicUrl.getPraiseGoodsUrl()))
                                mActivity.startActivityForData(mActivity,
                                        ShowWebActivity.class, 18);
                            break;
                        case 7:
                            if (!TextUtils.isEmpty(publicUrl.getPraiseDriverUrl()))
                                mActivity.startActivityForData(mActivity,
                                        ShowWebActivity.class, 16);
                            break;
                        default:
                            if (!TextUtils.isEmpty(publicUrl.getPraiseDriverUrl()))
                                mActivity.startActivityForData(mActivity,
                                        ShowWebActivity.class, 16);
                            break;
                    }
                }
            }
        });
        mCommendPhoneEt = (EditText) contentView.findViewById(R.id.commendPhoneEt);
        mCommendNameEt = (EditText) contentView.findViewById(R.id.commendNameEt);

        mCommendIdentityTv = (TextView) contentView.findViewById(R.id.commendIdentityTv);
        mCommendIdentityTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManagerUtils.hide(mActivity);
                showPopupWindow(contentView);
            }
        });
        contentView.findViewById(R.id.commendSubmit).setOnClickListener(new View.OnClickListener() {//提交推荐信息
            @Override
            public void onClick(View v) {
                // checkInfo also writes name, tel and sign into mQueryInfo, so it has to pass
                // before the runnable reads the payload.
                if (checkInfo()) {
                    // Dismissing the progress dialog cancels the requests HttpManager holds under
                    // the tag "commendAward".
                    mActivity.showProgress("正在提交……", SweetAlertDialog.PROGRESS_TYPE).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            HttpManager.getInstance(null,mActivity).cancelAll("commendAward");
                        }
                    });
                    mActivity.doInFreeThread(new CommendRunnable());
                }
            }
        });
        // Runs after mHeadImg is found, because ininData sets its image.
        ininData();
        return contentView;
    }

    /**
     * Checks fields in order: phone present, phone at least 11 characters, name present, name at
     * least 2 characters, identity chosen. The first failure shows its toast and returns false,
     * and mQueryInfo changes only when every check passes. For example, phone "1380013" (7 chars)
     * shows "电话不完整" and returns false. Only a minimum length is checked, so a 12-character phone
     * passes.
     */
    protected boolean checkInfo() {
        boolean isConutful = false;
        String mCommendPhone = mCommendPhoneEt.getText().toString();
        if (TextUtils.isEmpty(mCommendPhone)) {
            ToastUtil.showShortToast(mActivity, "请填写被推荐人电话");
        } else {
            if (mCommendPhone.length() < 11) {
                ToastUtil.showShortToast(mActivity, "电话不完整");
            } else {
                String mCommendName = mCommendNameEt.getText().toString();
                if (TextUtils.isEmpty(mCommendName)) {
                    ToastUtil.showShortToast(mActivity, "请填写被推荐人姓名");
                } else {
                    if (mCommendName.length() < 2) {
                        ToastUtil.showShortToast(mActivity, "推荐人姓名至少要有2个字");
                    } else {
                        if (TextUtils.isEmpty(mIdentity)) {
                            ToastUtil.showShortToast(mActivity, "请填写被推荐人身份");
                        } else {
                            isConutful = true;
                            mQueryInfo.setName(mCommendName);
                            mQueryInfo.setTel(mCommendPhone);
                            mQueryInfo.setUserSign(mIdentity);
                        }
                    }
                }
            }
        }
        return isConutful;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting means a host that is not a BaseActivity throws ClassCastException here.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the signed-in PersonInfo and the CommonResources from the application. The numeric
     * user id is turned into a string by concatenation. For the header picture, sign 1 and unknown
     * signs get the car picture, 2 and 3 the goods picture, and 7 the driver picture.
     */
    private void ininData() {
        TYTApplication tytApp = (TYTApplication) mActivity.getApplication();
        personInfo = tytApp.getPersonInfo();
        mQueryInfo = new QueryInfo();
        mQueryInfo.setUserId(personInfo.getId() + "");
        mQueryInfo.setTicket(personInfo.getTicket());
        // 配置文件
        publicUrl = tytApp.getCommonResources();
        switch (personInfo.getUserSign()) {
            case 1:
                mRecommendPic = publicUrl.getPraiseCarPic();
                break;
            case 2:
                mRecommendPic = publicUrl.getPraiseGoodsPic();
                break;
            case 3:
                mRecommendPic = publicUrl.getPraiseGoodsPic();
                break;
            case 7:
                mRecommendPic = publicUrl.getPraiseDriverPic();
                break;
            default:
                mRecommendPic = publicUrl.getPraiseCarPic();
                break;
        }
        // The image URI is set only when a picture URL exists, so a null URL leaves the view as
        // inflated.
        if (null != mRecommendPic)
            mHeadImg.setImageURI(Uri.parse(mRecommendPic));
    }

    /**
     * Builds the popup on the first call and keeps it in selectUserTypePop, so later calls only
     * show it again. Its width is half the decor view's measured width at that first call.
     */
    private void showPopupWindow(final View tv) {

        if (selectUserTypePop == null) {
            final int width = getActivity().getWindow().getDecorView().getMeasuredWidth() / 2;
            View v = getActivity().getLayoutInflater().inflate(R.layout.select_user_type_layout, null);

            SelectPhonePupupWindowAdapter selectPhonePupupWindowAdapter = new SelectPhonePupupWindowAdapter();

            ListView lv = (ListView) v.findViewById(R.id.userTypeListLv);
            lv.setAdapter(selectPhonePupupWindowAdapter);

            // The last argument makes the popup focusable, so it receives key events such as back.
            selectUserTypePop = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置背景颜色
            selectUserTypePop.setBackgroundDrawable(new ColorDrawable(0x00));
            selectUserTypePop.setAnimationStyle(R.style.PopupAnimation2);// 设置动画

            // Closes the popup when back is pressed. Returning false leaves the event unconsumed,
            // so other handlers can still see it.
            v.setOnKeyListener(new View.OnKeyListener() {// 按返回键时关闭弹窗
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        selectUserTypePop.dismiss();
                    }
                    return false;
                }
            });
            // Gives the adapter the identity TextView that a row click writes into. This happens
            // only once, because the adapter is reused with the popup.
            selectPhonePupupWindowAdapter.setCommendType(mCommendIdentityTv);
            selectUserTypePop.showAtLocation(tv, Gravity.CENTER, 0, 0);
        } else {
            selectUserTypePop.showAtLocation(tv, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Rows are built only in getView. getItem returns null and getItemId returns 0, so nothing
     * should rely on them.
     */
    private class SelectPhonePupupWindowAdapter extends BaseAdapter {
        private TextView mCommendTv;

        public void setCommendType(TextView identityTv) {
            this.mCommendTv = identityTv;
        }

        @Override
        public int getCount() {
            return userTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one. The text and click listener are reset on
            // each bind, so the captured position always matches the row shown.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.popopwindow_listview_item_select_phone_number, null);
            }
            final TextView tv = (TextView) convertView.findViewById(R.id.tv_phone_number);
            tv.setText(userTypes.get(position));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the row's label into the identity field and closes the popup before
                    // recording the code.
                    mCommendTv.setText(tv.getText());
                    if (selectUserTypePop.isShowing()) {
                        selectUserTypePop.dismiss();
                    }
                    // Maps the row to the code checkInfo sends. For example, tapping "发货方" at
                    // position 1 sets mIdentity to "3".
                    switch (position) {
                        case 0:
                            mIdentity = "1";
                            break;
                        case 1:
                            mIdentity = "3";
                            break;
                        case 2:
                            mIdentity = "7";
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 提交发布推荐信息
     */
    private class CommendRunnable implements Runnable {

        @Override
        public void run() {
            // Sends the mQueryInfo that checkInfo last filled, using HttpManager's shared
            // instance. Both callbacks dismiss the progress dialog first.
            final HttpManager mHttp = HttpManager.getInstance(null, mActivity);
            mHttp.commendAward(mQueryInfo, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            mActivity.dismissProgress();
                            // A null response only dismisses the progress dialog, with no toast.
                            if (response != null) {
                                try {
                                    response.getInt("code");
                                    // On 200 the inputs and the chosen identity are cleared; any
                                    // other code shows the server's "msg" text.
                                    if (response.getInt("code") == 200) {
                                        mCommendPhoneEt.setText("");
                                        mCommendNameEt.setText("");
                                        mCommendIdentityTv.setText("");
                                        mIdentity = null;
                                        ToastUtil.showLongToast(mActivity, "恭喜您，提交成功，推荐成功后我们会第一时间告知您！");
                                    } else {
                                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or server error is only logged under TAG, and the form
                            // keeps its contents so the user can submit again.
                            mActivity.dismissProgress();
                            TytLog.i(TAG, "updateOrderError: " + error);
                        }
                    });
        }

    }

}
