// Stand-in for Fresco's SimpleDraweeView: an ImageView that loads res://, file, content and http(s) URIs.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private DraweeController controller;
	private float aspectRatio;

	public SimpleDraweeView(Context context) {
		this(context, null);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageURI(Uri uri) {
		setController(Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(controller).build());
	}

	public DraweeController getController() {
		return controller;
	}

	public void setController(final DraweeController controller) {
		this.controller = controller;
		final Uri uri = controller == null ? null : controller.getUri();
		String scheme = uri == null ? null : uri.getScheme();
		if ("res".equals(scheme)) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
		} else if ("http".equals(scheme) || "https".equals(scheme)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						InputStream in = new URL(uri.toString()).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								if (bitmap != null && SimpleDraweeView.this.controller == controller) {
									setImageBitmap(bitmap);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (uri != null) {
			super.setImageURI(null);
			super.setImageURI(uri);
		}
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height always follows width here, while Fresco resizes whichever side the layout params
		// leave open.
		if (aspectRatio > 0) {
			setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
		}
	}
}
