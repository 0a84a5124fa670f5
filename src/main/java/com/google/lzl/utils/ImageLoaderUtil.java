/*
 * Loads a URL into an ImageView through the shared loader from RequestImageManager, which is
 * created on first use, while Volley's default listener swaps in the placeholder and error images.
 */
package com.google.lzl.utils;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.lzl.net.RequestImageManager;

public class ImageLoaderUtil {

	/**
	 * 异步加载图片到 ImageView，defaultImageResId / errorImageResId 为 0 时不设置占位图
	 */
	public static void getImage(Context context, ImageView view, String url, int defaultImageResId, int errorImageResId) {
		RequestImageManager.getImageLoader(context).get(url,
				ImageLoader.getImageListener(view, defaultImageResId, errorImageResId));
	}
}
