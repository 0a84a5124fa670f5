/*
 * A Button whose width is set by the paint's width of a sample string plus its left and right
 * padding, while the parent's width mode is kept.
 */
package com.google.lzl.custom_view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 控件宽度根据传入的字串长度确定（仅固定了padding和应该显示的文字长度，无其余固定宽度值）。
 * 
 */
public class TextViewFixedWidthByWordLength extends Button {

	public TextViewFixedWidthByWordLength(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing "" makes computeWidthByWords measure the "150公里" sample, so the width does not
		// depend on the button's own text.
		int fixedWidth = computeWidthByWords("") + computePadding(getPaddingLeft() + getPaddingRight());
		// 最终的width+mode 成为参数交给父控件onMeasure的方法
		int newWidth = View.MeasureSpec.makeMeasureSpec(fixedWidth, View.MeasureSpec
				.getMode(widthMeasureSpec));

		super.onMeasure(newWidth, heightMeasureSpec);
	}

	public int computePadding(int padding) {
		// 返回传入的padding
		return padding;
	}

	/** 根据传入的字符来计算字宽. 当传入的为空时默认是"150公里" */
	public int computeWidthByWords(String words) {
		String testWords = "150公里";
		if (!TextUtils.isEmpty(words)) {
			testWords = words;
		}
		Paint p = getPaint();
		Rect r = new Rect();
		// getTextBounds returns the tight bounding box of the string as drawn with this button's
		// paint.
		p.getTextBounds(testWords, 0, testWords.length(), r);
		// 返回一个字符串在屏幕上的宽度
		return r.width();
	}
}
