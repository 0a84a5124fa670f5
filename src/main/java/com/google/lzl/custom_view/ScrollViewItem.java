/*
 * Base class for a page whose view is created lazily and told on each show whether its data
 * changed. initView creates the view through onCreate only the first time. show clears dataChanged
 * before passing its old value to onResume.
 */
package com.google.lzl.custom_view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class ScrollViewItem {

  protected Context context;
  boolean dataChanged;
  private View v;

  public ScrollViewItem(Context context) {
    this.context = context;
    // Starts true, so the first show reports changed data.
    dataChanged = true;
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  protected abstract View onCreate();

  /**
   * @param dataChanged 自上次显示以来数据是否发生了变化
   */
  public abstract void onResume(boolean dataChanged);

  protected abstract void onDestroy();

  /* package */View getView() {
    return v;
  }

  /**
   * 首次调用时创建View
   * <p>
   * 当show为true时，直接调用show()
   */
  /* package */void initView(boolean show) {
    // Once the view exists, a later call does nothing even with show true; show must then be
    // called directly.
    if (v == null) {
      v = onCreate();
      if (show) {
        show();
      }
    }
  }

  /* package */void show() {
    // The flag is read, then cleared before onResume, so a flag set during onResume is kept for
    // the next show.
    boolean dataHasChanged = dataChanged;
    dataChanged = false;
    onResume(dataHasChanged);
  }
}
