/*
 * Single-method callback interface for being told that order data has changed.
 */
package com.google.lzl.data;

public interface OrderChangeObserver {

    public void onDataChange();
}
