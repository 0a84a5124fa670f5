// Stand-in for Fresco's DraweeController: names the image a SimpleDraweeView shows.
package com.facebook.drawee.interfaces;

import android.net.Uri;

/**
 * getUri is not part of Fresco's DraweeController interface.
 */
public interface DraweeController {
	Uri getUri();
}
