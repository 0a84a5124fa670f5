/*
 * Covers its area with a half-transparent dark layer, cuts a clear circle around a target view and
 * draws a hint bitmap just below that circle. onLayout works out the target's position relative to
 * the activity's content area and its half-width and half-height, and onDraw builds the circle and
 * bitmap placement from those values. A tap, or the back key, hides the view.
 */
package com.google.lzl.custom_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.google.lzl.R;

public class ShadowView extends View {

	private Paint paint;
	private Paint trPaint;
	/**
	 * Reused buffer: it first receives the content view's screen location, then the target's
	 * location with y made relative to the content top.
	 */
	private int[] cirPosition = new int[2];
	
	float centerX = 0;
	float centerY = 0;
	private Paint drawBitmap = new Paint();
	private Bitmap textBitmap = null;
	private Matrix matrix = new Matrix();
	private View mTarget;
	private int contentViewTop;

	public ShadowView(Context context) {
		this(context, null);

	}

	public ShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		// Alpha 128 of 255 gives roughly half-transparent black.
		paint.setAlpha(128);
		trPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trPaint.setColor(Color.YELLOW);
		trPaint.setAlpha(1);
		// CLEAR erases whatever pixels it covers, so this paint's color and alpha have no visible
		// effect.
		trPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		textBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.server_introduce_text);

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					v.setVisibility(View.GONE);
					consumed = true;
				}
				return consumed;
			}
		});
	}

	 @Override  
	    public boolean dispatchKeyEvent(KeyEvent event) {  
	        // Back hides the overlay and consumes the key; other keys follow normal dispatch.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
	            setVisibility(View.GONE);  
	            return true;  
	        }  
	        return super.dispatchKeyEvent(event);  
	    }
	 
	 @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
		
	 @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// setPositionView must be called before layout, or this throws. Screen y is shifted to be
		// relative to the content view's top on screen.
		if(getContext() instanceof Activity){
			Activity activity = (Activity) getContext();
			View contentView = activity.getWindow().findViewById(android.R.id.content);   
			contentView.getLocationOnScreen(cirPosition);
			contentViewTop = cirPosition[1];
				
			 mTarget.getLocationOnScreen(cirPosition);
			 
			 cirPosition[1] = cirPosition[1] - contentViewTop;
			  
			 centerX = mTarget.getMeasuredWidth()/2.0f;
			 centerY= mTarget.getMeasuredHeight()/2.0f;
		}
		
		super.onLayout(changed, l, t, r, b);
	}
	 
	 

	public View getPositionView() {
		return mTarget;
	}

	public void setPositionView(View view) {
		this.mTarget = view;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Draws into an offscreen layer so the CLEAR circle erases only the shadow, leaving what
		// lies beneath the view visible through the hole.
		int saveCount = canvas.saveLayer(0, 0, getMeasuredWidth(),
				getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);

		// 背景全部打上阴影
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
		// Radius is the larger half-dimension plus 20: a 200x80 target gives centerX 100 and
		// centerY 40, hence radius 120 around (x + 100, y + 40).
		canvas.drawCircle(cirPosition[0] +  centerX, cirPosition[1] +  centerY, centerX > centerY ? centerX + 20 : centerY + 20 , trPaint);

		// 图片的位置
		float dx;
		// Puts the bitmap's top 15 px below the circle's bottom and its right edge at the target's
		// horizontal center: a target at (300, 500) of 200x80 with a 250 px wide bitmap gives dx
		// 150 and dy 675.
		float dy = centerY+(centerX > centerY ? centerX + 20 : centerY + 20 )+15 ;
		
		dx = (cirPosition[0] - textBitmap.getWidth()) ;
		
		dx = dx + centerX;
		dy = cirPosition[1] + dy;
		canvas.translate(dx, dy);
		canvas.drawBitmap(textBitmap, matrix, drawBitmap);
		
		// Restoring ends the translate and composites the layer onto the canvas.
		canvas.restoreToCount(saveCount);
		super.onDraw(canvas);
	}
}
