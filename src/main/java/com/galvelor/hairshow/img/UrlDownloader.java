/*
 * Contract for a downloader that says which URLs it handles and whether its results may be cached,
 * and passes the fetched stream with its URL to a callback.
 */
package com.galvelor.hairshow.img;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {
	public boolean canDownloadUrl(String urlPath);

	public void download(Context context, String urlPath, String extra,
						 UrlDownloaderCallback callback, Runnable cancelled);

	public boolean allowCache();

	public interface UrlDownloaderCallback {
		public void onDownloadComplete(UrlDownloader downloader,
									   InputStream stream, String url);
	}

}
