/*
 * Declares a single callback that takes a MotionEvent and returns a boolean.
 */
package com.google.lzl.fragment;

import android.view.MotionEvent;

public interface MyOnTouchListener {
    boolean dispatchTouchEvent(MotionEvent ev);
}
