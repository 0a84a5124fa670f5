/*
 * Reports soft-keyboard open and close to a listener by watching this layout's height change while
 * its width stays the same.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

/**
 * Relativelayout的子类，
 * 重写Relativelayout的方法，
 * 通过onSizeChanged方法的调用得到键盘隐藏显示时的输入框距离
 **/
public class InputMethodRelativeLayout extends RelativeLayout {
	private OnSizeChangeListener onSizeChangeListener;
	/**
	 * screenHeight comes from the default display and stays 0 in the layout editor; mViewWidth and
	 * mViewHigh hold the last measure specs, not pixel sizes.
	 */
	private int screenWidth,screenHeight,mViewWidth,mViewHigh;
	private boolean sizeChange = false; // 键盘的状态

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			screenWidth=display.getWidth();
			screenHeight=display.getHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth=widthMeasureSpec;
		mViewHigh=heightMeasureSpec;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {// 返回 发生改变后、改变后的宽和高
		if (onSizeChangeListener != null && w == oldw && oldh != 0 && oldw != 0 ) {
			// A change counts only if it is at least a quarter of the screen height: with
			// screenHeight 1920, a drop from 1800 to 1000 (800 ≥ 480) means open; smaller changes
			// return without notifying.
			if (h < oldh && Math.abs(h - oldh) >= (screenHeight * 1)/4) {
				sizeChange = true;
			} else if (h > oldh && Math.abs(h - oldh) >= (screenHeight * 1)/4) {
				sizeChange = false;
			} else
				return;
			onSizeChangeListener.onSizeChange(sizeChange, h,oldh);
			measure(mViewWidth-w+getWidth(),mViewHigh-h+getHeight());
		}
	}

	public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
		this.onSizeChangeListener = onSizeChangeListener;
	}

	public static interface OnSizeChangeListener {
		/** 
		 * 得到键盘的状态 和 键盘的高度
		 * type { false close true open }
		 **/
		void onSizeChange(boolean type, int height ,int oldHeight);
	}
}
