// Stand-in for Fresco's ImagePipeline: this stand-in keeps no image cache, so every load is fresh.
package com.facebook.imagepipeline.core;

import android.net.Uri;

public class ImagePipeline {
	public void evictFromCache(Uri uri) {
	}
}
