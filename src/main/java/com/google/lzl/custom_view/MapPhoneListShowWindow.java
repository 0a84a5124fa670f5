/*
 * Lets the user dial one of several phone numbers passed as one semicolon-separated string.
 * showPopupWindow shows a warning toast when the string is null, empty or yields no numbers. With
 * a single number it asks for confirmation in a BaseActivity dialog; otherwise it shows a
 * full-screen PopupWindow listing the numbers. The popup and its adapter are built on the first
 * multi-number call and then reused. The adapter reads the phoneList field, so each call refreshes
 * the list by replacing that field and notifying the adapter. Tapping a row dismisses the popup
 * and dials that number.
 */
package com.google.lzl.custom_view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.lzl.R;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.utils.ToastUtil;

/**
 * 定制地图上列表显示的PopupWindow(手机号码的PopupWindow)
 */
public class MapPhoneListShowWindow {

    private PopupWindow selectPhonePopupWindow;
    private SelectPhonePupupWindowAdapter selectPhonePupupWindowAdapter;
    private BaseActivity activity;
    /**
     * Numbers from the last showPopupWindow call. The adapter reads this field directly, so it
     * must be assigned before notifyDataSetChanged.
     */
    private String[] phoneList;

    public MapPhoneListShowWindow(BaseActivity activity) {
        this.activity = activity;
    }

    public void showPopupWindow(String phoneListString) {
        if (phoneListString == null || phoneListString.equals("")) {
            ToastUtil.showShortToast(activity, "没有电话号码可以拨打");// 警告
            return;
        }
        try {
            // split drops trailing empty strings, so "a;b;" gives two numbers. Input made only of
            // separators, such as ";;", gives an empty array, which the length check below
            // catches.
            phoneList = phoneListString.split(";");
        } catch (Exception e) {
            ToastUtil.showShortToast(activity, "没有电话号码可以拨打");// 警告
            return;
        }
        if (phoneList == null || phoneList.length == 0) {
            ToastUtil.showShortToast(activity, "没有电话号码可以拨打");// 警告
            return;
        }
        // A single number skips the list: the dialog's click handler dials it, then dismisses the
        // dialog.
        if (phoneList.length == 1) {
            activity.showDialog(true, "取消", "呼叫", phoneList[0], null, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // ACTION_CALL dials at once rather than opening the dialer, and needs the
                    // CALL_PHONE permission.
                    Intent kefu = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + phoneList[0]));
                    activity.startActivity(kefu);
                    sweetAlertDialog.dismiss();
                }
            });

        } else {
            View showPopwindowView = null;
            // Built only on the first multi-number call; later calls reuse the window, the adapter
            // and the listeners.
            if (selectPhonePopupWindow == null) {
                View selectPhonePopupWindowView = null;
                View decorView = activity.getWindow().getDecorView();
                int xPos = decorView.getMeasuredWidth() / 2;
                int yPos = decorView.getMeasuredHeight() / 3;
                selectPhonePopupWindowView = activity.getLayoutInflater().inflate(
                        R.layout.map_phonelistshowwindow, null);
                selectPhonePupupWindowAdapter = new SelectPhonePupupWindowAdapter();
                ListView lv_select_phone_number = (ListView) selectPhonePopupWindowView
                        .findViewById(R.id.lv_select_phone_number);
                lv_select_phone_number.setAdapter(selectPhonePupupWindowAdapter);
                // MATCH_PARENT in both directions covers the screen, so taps outside the list
                // reach the root view, whose click listener dismisses the popup.
                selectPhonePopupWindow = new PopupWindow(selectPhonePopupWindowView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                ColorDrawable dw = new ColorDrawable(0x00000000);
                selectPhonePopupWindow.setBackgroundDrawable(dw);
                selectPhonePopupWindow
                        .setAnimationStyle(R.style.PopupAnimation);
                selectPhonePopupWindowView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // 销毁弹出框
                                selectPhonePopupWindow.dismiss();
                            }
                        });
                // 点击回退键取消弹出窗口
                selectPhonePopupWindowView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                selectPhonePopupWindow.dismiss();
                            }
                        }
                        // Returning false lets the key event continue after the popup is
                        // dismissed.
                        return false;
                    }
                });
                selectPhonePopupWindow
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                // 设置底部取消弹出框
                View cancelBtn = selectPhonePopupWindow.getContentView().findViewById(R.id.cancel);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectPhonePopupWindow.dismiss();
                    }
                });
            }
            // The list is made visible and refreshed on every call, so it shows the phoneList just
            // assigned.
            showPopwindowView = selectPhonePopupWindow.getContentView().findViewById(R.id.lv_select_phone_number);
            showPopwindowView.setVisibility(View.VISIBLE);
            selectPhonePupupWindowAdapter.notifyDataSetChanged();
            // Anchored to the decor view at the bottom of the screen with no offset.
            selectPhonePopupWindow.showAtLocation(activity.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Ignores null or empty numbers; otherwise dials straight away through ACTION_CALL.
     */
    private void callPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Intent kefu = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            activity.startActivity(kefu);
        }
    }


    /**
     * Row count and row text come from phoneList. getItem and getItemId carry no data, so rows are
     * known only by position.
     */
    private class SelectPhonePupupWindowAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            return phoneList.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled row keeps its inflated layout, but its text and click listener are
            // replaced on every bind, so it always dials the number it now shows.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.popopwindow_listview_item_select_phone_number, null);
            }
            TextView tv = (TextView) convertView
                    .findViewById(R.id.tv_phone_number);
            tv.setText(phoneList[position]);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectPhonePopupWindow.isShowing()) {
                        selectPhonePopupWindow.dismiss();
                    }
                    // Reads the number back from the row's TextView rather than from phoneList.
                    callPhone(tv.getText().toString());
                }
            });
            return convertView;
        }
    }


}
