/*
 * Service that runs each start request on its own thread: it saves the file named by the "url"
 * extra into the download folder on external storage under the URL's last path segment, then opens
 * the installer and broadcasts xj.ad.bd.
 */
package com.galvelor.hairshow.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.galvelor.hairshow.util.UtilTool;

/**
 * Downloads the package named by the extra "url" in the background, opens the installer on it
 * and then sends "xj.ad.bd", which closes TabHostActivity's install dialog.
 */
public class DownloadApkService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				try {
					String url = intent.getStringExtra("url");
					File dir = new File(Environment.getExternalStorageDirectory(), "download");
					dir.mkdirs();
					// A later download with the same last segment overwrites the earlier file.
					File file = new File(dir, Uri.parse(url).getLastPathSegment());
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(6 * 1000);
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					UtilTool.copyStream(in, out);
					out.close();
					in.close();
					startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// Sent only after the installer has started; any failure skips it, so the
					// dialog stays open.
					sendBroadcast(new Intent("xj.ad.bd"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stopping with this startId ends the service only if no later request arrived, so
				// a concurrent download is not cut short.
				stopSelf(startId);
			}
		}.start();
		// A killed process does not restart the download.
		return START_NOT_STICKY;
	}
}
