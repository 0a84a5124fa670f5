package com.google.lzl.my_interface;

import android.widget.AbsListView;

//自定义ListView滚动监听事件
public interface MyReleaseScollListenrer extends AbsListView.OnScrollListener {
}
