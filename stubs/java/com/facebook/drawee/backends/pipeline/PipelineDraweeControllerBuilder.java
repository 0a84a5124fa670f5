// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds a controller for one Uri.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeControllerBuilder {
	private Uri uri;

	public PipelineDraweeControllerBuilder setUri(Uri uri) {
		this.uri = uri;
		return this;
	}

	/**
	 * Ignored here, while Fresco reuses the given controller where it can.
	 */
	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		return this;
	}

	public DraweeController build() {
		final Uri built = uri;
		return new DraweeController() {
			public Uri getUri() {
				return built;
			}
		};
	}
}
