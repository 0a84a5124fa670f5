/*
 * Forces this LinearLayout's width to the larger measured width of two other views named by layout
 * attributes. Those views are found through the host Activity's decor view on each measure pass.
 * When neither view yields a positive width, the parent's own width spec is used unchanged.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.lzl.R;

public class ChooseBigSizeViewLinearLayout extends LinearLayout {


    /**
     * Both ids default to -1 when the attribute is absent; chooseBigSizeWidth only looks up ids
     * above 0.
     */
    private int viewOneId=0;
    private int viewTwoId=0;


    public ChooseBigSizeViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChooseBigSizeViewLinearLayout);
        viewOneId= a.getResourceId(R.styleable.ChooseBigSizeViewLinearLayout_viewOneId, -1);
        viewTwoId= a.getResourceId(R.styleable.ChooseBigSizeViewLinearLayout_viewTwoId, -1);
        a.recycle();

    }

    // 得到viewOne 和 viewTwo 中较大的宽度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=chooseBigSizeWidth();
        // A width of 0 keeps the incoming spec; e.g. measured widths 200 and 320 give an EXACTLY
        // spec of 320.
        widthMeasureSpec=width>0?MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY):widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int chooseBigSizeWidth(){
        int result = 0;
        // Any exception, such as a lookup that finds no view, leaves the result at 0, and so does
        // a context that is not an Activity.
        try {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                View otherView;
                int width = 0;
                int width1 = 0;
                View decor = activity.getWindow().getDecorView();
                if (viewOneId > 0) {
                    otherView = decor.findViewById(viewOneId);
                    width = otherView.getMeasuredWidth();
                }
                if (viewTwoId > 0) {
                    otherView = decor.findViewById(viewTwoId);
                    width1 = otherView.getMeasuredWidth();
                    if (width1 > width)
                        width = width1;
                }
                result = width;
            }
        }catch (Exception e){
        }
        return result;
    }

}
