package com.google.lzl.activity.searchhome;

import android.support.v4.app.Fragment;

/**
 * 首页各页签Fragment的基类
 */
public class LazyFragment extends Fragment {
}
