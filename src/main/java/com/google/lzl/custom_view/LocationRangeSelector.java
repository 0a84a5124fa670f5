/*
 * Shows a drop-down list of search ranges under an anchor view, dims the Activity while it is
 * open, and reports through a Handler. Each message uses what 8: arg1 5 with a Boolean in obj
 * tells whether the popup is showing, arg1 3 follows a dismiss, and arg1 0 follows a tapped
 * choice, which also writes the range into the shared SelectLocation. The popup is built on the
 * first show and reused after that. The context must be an Activity, since it is cast to one for
 * the window, the display and the resources.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.lzl.R;
import com.google.lzl.data.SelectLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationRangeSelector {
    private Context mContext;
    private SelectLocation mSelectLocation;
    private LinearLayout showView;
    private View mPositionView;
    private ListView rangeList;
    private List<String> strs;
    private ArrayAdapter<String> rangeAdapter;
    /**
     * arg1 codes for message 8; resetView and resetBackground are the ones that get sent.
     */
    private int openRange=0;
    private int colseRet=1;
    private int resetView=3;
    private int resetBackground=5;
    private int mflg;
    private Handler mHandler;
    /**
     * Static screen size, refreshed each time initLocationPop builds a popup and shared by all
     * instances.
     */
    public static int screen_w = 0;
    public static int screen_h = 0;
    public PopupWindow mLocationPop;



    public LocationRangeSelector(Handler mHand, Context context,SelectLocation selectLocation,View positionView ,int closeRet) {
        this.mContext=context;
        mSelectLocation=selectLocation;
        mPositionView=positionView;
        colseRet =closeRet;
        this.mHandler=mHand;
        initData();
    }

    private void initData() {
        // Three range labels from string resources; their digits become the stored range.
        strs=new ArrayList<String>();
        strs.add(mContext.getString(R.string.range50));
        strs.add(mContext.getString(R.string.range70));
        strs.add(mContext.getString(R.string.range100));
    }

    /**
     * Returns the SelectLocation given to the constructor, into which a tapped choice stores its
     * range in km; the handler messages report only the popup's state.
     */
    public SelectLocation showLocationPop() {

        // Dims the whole Activity window to half opacity; the dismiss listener restores full
        // opacity.
        backgroundAlpha(0.5f);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mLocationPop==null) {
            showView = (LinearLayout) mInflater.inflate(R.layout.location_search_range_view,null);

            initLocationPop(showView);

            rangeList.setAdapter(new ArrayAdapter<String>((Activity) mContext, R.layout.select_item,strs));
            rangeList.setFastScrollAlwaysVisible(true);

        }
        // Shown just below the anchor and 262 pixels to the left of its left edge.
        mLocationPop.showAsDropDown(mPositionView,-262,0);
        // Sent after showing, so obj is true here; the same call on dismiss sends false.
        notifySetBackground();

        // Listeners are set again on every show and replace the previous ones.
        mLocationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                notifySetBackground();
                Message msg=mHandler.obtainMessage(8);
                msg.arg1=resetView;
                msg.sendToTarget();
            }
        });
        mLocationPop.setAnimationStyle(R.style.PopupWindowAnimation);
        rangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The range is stored as its number of km, e.g. "50" for "50公里". The message's
                // arg1 stays 0 and obj is null. The dismiss that follows then sends its own two
                // messages.
                mSelectLocation.setRange(strs.get(position).replaceAll("\\D", ""));
                Message msg=mHandler.obtainMessage(8);
                msg.sendToTarget();
                mLocationPop.dismiss();
            }
        });
        return mSelectLocation;
    }


    private void notifySetBackground(){
        Message msg=mHandler.obtainMessage(8);
        msg.obj=mLocationPop.isShowing();
        msg.arg1=resetBackground;
        msg.sendToTarget();
    }

    public void initLocationPop(View view) {
        screen_w = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getWidth();
        screen_h = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getHeight();
        // Full screen width and 7/12 of the screen height, e.g. 1080 by 1120 on a 1080x1920
        // display.
        mLocationPop = new PopupWindow(view, screen_w, screen_h*7/12);
        mLocationPop.setBackgroundDrawable(((Activity)mContext).getResources().getDrawable(
                R.color.white));
        mLocationPop.setOutsideTouchable(true);
        mLocationPop.update();

        mLocationPop.setTouchable(true);
        mLocationPop.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    /**
     * Changes the Activity window's alpha attribute and applies it at once.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
