/*
 * Downloads pictures on a pool of three threads shared by every instance, into a memory cache also
 * shared and into files under the app's cache folder. downloadImage looks in both caches through
 * showCacheBitmap and queues a task only on a miss; the task fetches or reuses the file, decodes
 * it, stores it in memory and posts the listener to the main thread. Each instance keeps its own
 * list of futures, so cancelTask stops only what that loader queued.
 */
package com.galvelor.hairshow.asytk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.galvelor.hairshow.util.UtilTool;

/**
 * Loads pictures off the UI thread. Each picture is kept in memory and in a file under the key
 * url.replaceAll("[^\\w]",""); the listener is called on the UI thread.
 */
public class ImageDownLoader {

	/**
	 * Limited to an eighth of the VM's maximum heap, counted in bytes by sizeOf; e.g. a 64 MB
	 * limit allows about 8 MB of pixels, evicting the least recently used first.
	 */
	private static LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Bytes per row times rows, so the limit counts pixel memory rather than entries.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	/**
	 * Static, so all loaders together run at most three downloads at once.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	private File dir;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Futures of this loader's tasks, locked because the UI thread adds and cancels them; finished
	 * ones stay listed until cancelTask clears the list.
	 */
	private List<Future<?>> tasks = new ArrayList<Future<?>>();

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	public ImageDownLoader(Context context) {
		dir = new File(context.getCacheDir(), "img");
		dir.mkdirs();
	}

	// The cached picture, or null while it is being loaded for the listener.
	public Bitmap downloadImage(final String url, final onImageLoaderListener listener) {
		final String key = url.replaceAll("[^\\w]", "");
		// A hit returns at once without calling the listener, so a caller must use the return
		// value to show cached pictures.
		Bitmap bitmap = showCacheBitmap(key);
		if (bitmap != null)
			return bitmap;
		synchronized (tasks) {
			tasks.add(pool.submit(new Runnable() {
				public void run() {
					final Bitmap bitmap = load(url, new File(dir, key));
					// When cancel(true) has interrupted the thread, the picture reaches neither
					// memory nor the listener, though a file that load already wrote stays for
					// showCacheBitmap.
					if (bitmap == null || Thread.currentThread().isInterrupted())
						return;
					memory.put(key, bitmap);
					// The listener touches views, so it runs on the main looper.
					handler.post(new Runnable() {
						public void run() {
							listener.onImageLoader(bitmap, url);
						}
					});
				}
			}));
		}
		return null;
	}

	private Bitmap load(String url, File file) {
		try {
			// An existing file is decoded without any network request.
			if (!file.exists()) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(6 * 1000);
				InputStream in = connection.getInputStream();
				// Each download writes its own part file, so two loads of one picture do not mix.
				File part = new File(file.getPath() + "." + Thread.currentThread().getId());
				OutputStream out = new FileOutputStream(part);
				UtilTool.copyStream(in, out);
				out.close();
				in.close();
				// Renaming only after the copy keeps a half-written file from appearing under the
				// key.
				part.renameTo(file);
			}
			// Gives null when the file does not decode; any exception, such as exceeding the
			// 6-second connect limit, also gives null.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// From memory or the file cache only; null when absent.
	public Bitmap showCacheBitmap(String key) {
		Bitmap bitmap = memory.get(key);
		File file = new File(dir, key);
		// The disk is read only on a memory miss, and a decoded file is put into memory so the
		// next lookup skips it.
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				memory.put(key, bitmap);
		}
		return bitmap;
	}

	// Stops this loader's pending downloads.
	public void cancelTask() {
		synchronized (tasks) {
			// cancel(true) interrupts running tasks and keeps queued ones from starting; clearing
			// also drops finished futures.
			for (Future<?> task : tasks)
				task.cancel(true);
			tasks.clear();
		}
	}
}
