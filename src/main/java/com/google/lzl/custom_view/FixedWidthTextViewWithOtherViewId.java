/*
 * A TextView that fixes its own width, while measuring, to the measured width of another view
 * named by a layout attribute, and falls back to a width set in code. The other view is found
 * through the host Activity's decor view, so its width only counts once that view has been
 * measured.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.lzl.R;

/**
 * 固宽度 的TextView
 */
public class FixedWidthTextViewWithOtherViewId extends TextView {
    private int myCustomViewId=0;

    public FixedWidthTextViewWithOtherViewId(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FixedWidthTextViewWithOtherViewId);

        /**
         * 当属性多的时候，调用TypeArray.getIndexCount();
         */
        int n = a.getIndexCount();
        // getIndex gives the position in the styleable array. If the attribute is absent, the id
        // stays 0 and the lookup is skipped.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.FixedWidthTextViewWithOtherViewId_OtherViewId:
                    myCustomViewId=a.getResourceId(attr, 0);
                    break;
            }
        }
        a.recycle();
    }

    /**
     * Fallback width in pixels, used only when the other view's width is 10 or less.
     */
    private int customWidth=0;

    public int getCustomWidth() {
        return customWidth;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    // 得到ViewOneId 的宽度并 固定本 View 的 宽度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=getOtherViewWidth();
        // Widths of 10 or less are treated as unusable: e.g. other width 0 and customWidth 240
        // give EXACTLY 240; if both are at or below 10, the parent's spec is kept.
        if(width>10)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        else if(customWidth>10)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(customWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getOtherViewWidth() {
        int result = 0;
        // Exceptions, e.g. no view with that id in the window, give 0 and so fall through to
        // customWidth.
        try {
            if (myCustomViewId > 0 && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                View otherView;
                View decor = activity.getWindow().getDecorView();
                otherView = decor.findViewById(myCustomViewId);
                result = otherView.getMeasuredWidth();
            }
        }catch (Exception e){
        }
        return result;
    }
}
