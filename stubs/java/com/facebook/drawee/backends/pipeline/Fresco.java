// Stand-in for Fresco's entry class.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
	private static final ImagePipeline PIPELINE = new ImagePipeline();

	/**
	 * Does nothing here, while Fresco builds its image pipeline in this call.
	 */
	public static void initialize(Context context) {
	}

	public static ImagePipeline getImagePipeline() {
		return PIPELINE;
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
