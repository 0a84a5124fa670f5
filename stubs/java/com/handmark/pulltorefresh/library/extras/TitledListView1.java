// Stand-in for the app's TitledListView1 add-on to Android-PullToRefresh: a ListView with a section title pinned at its top.
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

public class TitledListView1 extends ListView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String title;
	private float titleTop;

	public TitledListView1(Context context) {
		this(context, null);
	}

	public TitledListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
	}

	public void updateTitle(String title) {
		this.title = title;
		titleTop = 0;
		invalidate();
	}

	public void moveTitle() {
		View next = getChildAt(1);
		titleTop = next == null ? 0 : Math.min(0, next.getTop() - paint.getTextSize() * 2);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (title == null) {
			return;
		}
		float height = paint.getTextSize() * 2;
		paint.setColor(0xFFEEEEEE);
		canvas.drawRect(0, titleTop, getWidth(), titleTop + height, paint);
		paint.setColor(0xFF666666);
		canvas.drawText(title, paint.getTextSize(), titleTop + height * 0.7f, paint);
	}
}
