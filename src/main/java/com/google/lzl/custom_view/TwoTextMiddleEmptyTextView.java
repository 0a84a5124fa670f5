/*
 * Colors the second and third characters of the text the view starts with, once, in the
 * constructor: white when that text contains 白色, otherwise gray_color5.
 */
package com.google.lzl.custom_view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.google.lzl.R;

public class TwoTextMiddleEmptyTextView extends FixedWidthTextViewWithOtherViewId{

	
	public TwoTextMiddleEmptyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SpannableStringBuilder builder = new SpannableStringBuilder(getText().toString());  

		//设置字体颜色  
		ForegroundColorSpan colorSpan = null;
		if(getText().toString().contains("白色")){
			colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.white));
		}else{
			colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_color5));
		}

		// Span covers indices 1 up to 3 exclusive, so the text must be at least 3 characters long
		// or setSpan throws; text set after construction gets no color.
		builder.setSpan(colorSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(builder); 
	}
}
