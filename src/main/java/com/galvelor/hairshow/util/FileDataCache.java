/*
 * Maps a URL to a file named by UtilTool.getMD5 of the URL in the cache folder's data directory,
 * which the constructor creates.
 */
package com.galvelor.hairshow.util;

import java.io.File;

import android.content.Context;

/**
 * Where DataLoader keeps each URL's reply: one file per URL in the app's cache folder.
 */
public class FileDataCache {

	private File dir;

	public FileDataCache(Context context) {
		dir = new File(context.getCacheDir(), "data");
		dir.mkdirs();
	}

	public File getFile(String url) {
		return new File(dir, UtilTool.getMD5(url));
	}
}
