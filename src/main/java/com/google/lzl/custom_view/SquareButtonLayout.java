/*
 * A FrameLayout that measures itself as a square whose side equals its layout-params width.
 */
package com.google.lzl.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Button with a fixed 1:1 aspect ratio.
 */


public class SquareButtonLayout extends FrameLayout {

  public SquareButtonLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
    // Both sides are forced to exactly the layout-params width and the parent's specs are ignored,
    // so the width is expected to be a fixed pixel size.
    super.onMeasure(View.MeasureSpec.makeMeasureSpec(getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getLayoutParams().width, View.MeasureSpec.EXACTLY));
  }
 
  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    // Only the first params are kept, and later calls are ignored, so the size cannot be changed
    // afterwards.
    if (getLayoutParams() == null) {// only the first layout params are applied
      super.setLayoutParams(params);
    } 
  }
  
  
}
