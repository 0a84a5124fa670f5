/*
 * Declares two callbacks: one for a downward refresh and one for loading more.
 */
package com.google.lzl.custom_view;

public interface OnRefreshListener {

  public void onDownRefresh();

  public void onLoadingMore();
}
