/*
 * Keeps one Volley ImageLoader for the whole process, backed by its own request queue and an
 * in-memory LruCache of bitmaps keyed by URL. init builds it on first use and getImageLoader calls
 * init every time, so callers need not call init first.
 */
package com.google.lzl.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 图片请求队列与内存缓存（可用内存的 1/8）
 */
public class RequestImageManager {

	private static ImageLoader mImageLoader;

	public static synchronized void init(Context context) {
		if (mImageLoader != null) {
			return;
		}
		// The application context keeps the queue from holding on to an Activity.
		RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
		// The budget is in KB: with a 256 MB heap, 262144 KB / 8 = 32768 KB, i.e. 32 MB of
		// bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in KB to match the budget unit; a 1000x1000 ARGB_8888 bitmap counts as
				// 3906.
				return bitmap.getByteCount() / 1024;
			}
		};
		mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static ImageLoader getImageLoader(Context context) {
		init(context);
		return mImageLoader;
	}
}
