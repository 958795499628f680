/*
 * Callback reporting the bitmap loaded for an ImageView and URL, and whether it came from cache.
 */
package com.galvelor.hairshow.img;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
	public void onLoaded(ImageView imageView, Bitmap loaded, String url,
						 boolean loadedFromCache);
}
