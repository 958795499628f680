/*
 * Shows a URL's picture in an ImageView, optionally cut to a circle, keeping results in a static
 * cache keyed by the URL plus the round flag. setUrlDrawable_rund answers from the cache at once,
 * or sets the default picture, tags the view with the URL and downloads on a new thread through
 * HttpUrlDownloader. The decoded result is cached and posted to the main thread, where it is drawn
 * only if the view still carries that URL as its tag.
 */
package com.galvelor.hairshow.img;

import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Puts a web picture into an ImageView: the default resource first, then the picture from the
 * memory cache or, once downloaded, cut round. The callback runs on the UI thread.
 */
public class UrlImageViewHelper {

	private static SoftReferenceHashTable<String, Bitmap> cache = new SoftReferenceHashTable<String, Bitmap>();
	private static UrlDownloader downloader = new HttpUrlDownloader();
	private static Handler handler = new Handler(Looper.getMainLooper());

	// round: cut the picture to a circle
	public static void setUrlDrawable_rund(final ImageView imageView, final String url, int defaultResource,
			final UrlImageViewCallback callback, final boolean round) {
		// The flag is part of the key, so the round and square versions of one URL are cached
		// apart, e.g. a key ending in true versus false.
		final String key = url + round;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			// true tells the callback the picture came from the cache; callback is called without
			// a null check.
			callback.onLoaded(imageView, cached, url, true);
			return;
		}
		imageView.setImageResource(defaultResource);
		// This tag is what the posted result is compared with before drawing.
		imageView.setTag(url);
		new Thread() {
			public void run() {
				downloader.download(imageView.getContext(), url, null, new UrlDownloader.UrlDownloaderCallback() {
					@Override
					public void onDownloadComplete(UrlDownloader downloader, InputStream stream, String url) {
						Bitmap bitmap = BitmapFactory.decodeStream(stream);
						// An undecodable stream ends with no callback and nothing cached; a failed
						// download runs the empty cancelled runnable, also with no callback.
						if (bitmap == null)
							return;
						final Bitmap shown = round ? toRound(bitmap) : bitmap;
						cache.put(key, shown);
						handler.post(new Runnable() {
							public void run() {
								// The view may have been given another URL meanwhile.
								if (url.equals(imageView.getTag())) {
									imageView.setImageBitmap(shown);
									callback.onLoaded(imageView, shown, url, false);
								}
							}
						});
					}
				}, new Runnable() {
					public void run() {
					}
				});
			}
		}.start();
	}

	private static Bitmap toRound(Bitmap bitmap) {
		// The shorter side sets the circle and the picture is centred on it, cropping the longer
		// side evenly; e.g. 200×100 gives 100×100, drawn at x = -50.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the picture only where the circle was drawn; the rest stays transparent in
		// ARGB_8888.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return out;
	}
}
