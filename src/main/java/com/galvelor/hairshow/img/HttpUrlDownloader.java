/*
 * Downloads http and https URLs for UrlImageViewHelper: canDownloadUrl accepts only those two
 * prefixes, and download opens the stream, hands it to the callback and closes it once the
 * callback returns, running cancelled instead when any step throws.
 */
package com.galvelor.hairshow.img;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/**
 * Fetches http and https pictures on the calling thread and hands the stream to the callback.
 */
public class HttpUrlDownloader implements UrlDownloader {

	@Override
	public boolean canDownloadUrl(String urlPath) {
		return urlPath.startsWith("http://") || urlPath.startsWith("https://");
	}

	@Override
	public void download(Context context, String urlPath, String extra,
						 UrlDownloaderCallback callback, Runnable cancelled) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlPath).openConnection();
			connection.setConnectTimeout(6 * 1000);
			InputStream stream = connection.getInputStream();
			callback.onDownloadComplete(this, stream, urlPath);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Also runs when the callback itself throws, since it sits inside the same try.
			cancelled.run();
		}
	}

	@Override
	public boolean allowCache() {
		return true;
	}
}
