/*
 * Scroll view page item whose view is the inflated goods_master_info layout. Its resume, destroy
 * and scroll callbacks have empty bodies, so it adds nothing beyond that layout.
 */
package com.google.lzl.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.google.lzl.R;
import com.google.lzl.custom_view.ScrollViewItem;
import com.google.lzl.data.OrderInfo;

import java.util.ArrayList;

public class MyInfo extends ScrollViewItem implements
        AbsListView.OnScrollListener {


    public MyInfo(Context instance) {
        super(instance);
    }

    @Override
    protected View onCreate() {
        // A null parent inflates the layout without attaching it, leaving the layout params to
        // whoever adds the returned view.
        return LayoutInflater.from(context).inflate(
                R.layout.goods_master_info, null);
    }

    private ArrayList<OrderInfo> initData;

    @Override
    public void onResume(boolean isLoadData) {

    }

    @Override
    protected void onDestroy() {

    }

    //滚动状态变化的时候回调
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    //当正在滚动的时候不停的调用
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
