/*
 * Runs once at launch. It shows a saved splash picture, keeps a push-click title, stores the
 * channel, version name and Android id through setInfo, and starts push. After 1.5 seconds it
 * replaces itself with TabHostActivity. Everything except that delayed switch runs synchronously
 * in onCreate.
 */
package com.galvelor.hairshow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.UtilTool;
import com.umeng.analytics.MobclickAgent;

/**
 * The launcher: shows the splash picture that TabHostActivity stored last time, records this
 * device's info, starts push and opens TabHostActivity. A push click passes push and title; the
 * title picks TabHostActivity's tab through UtilTool.getTitle.
 */
public class Welcom extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
		AppMeiFaShow.getInstance().addActivity(this);
		final ImageView img = (ImageView) findViewById(R.id.welcom_img);
		String url = UtilTool.getImgUrl(this);
		// An empty stored URL leaves the layout's own image.
		if (!url.equals("")) {
			Bitmap bitmap = new ImageDownLoader(this).downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
				public void onImageLoader(Bitmap bitmap, String url) {
					img.setImageBitmap(bitmap);
				}
			});
			if (bitmap != null)
				img.setImageBitmap(bitmap);
		}
		// Only a launch marked push stores a title; a normal launch leaves the stored title as it
		// was.
		if (getIntent().getBooleanExtra("push", false))
			UtilTool.setTitle(this, getIntent().getStringExtra("title"));

		// 设备信息: channel from the manifest, version name, device id
		String channel = "", versonname = "";
		// If the lookup fails, channel and version stay empty strings and are stored that way.
		try {
			PackageManager pm = getPackageManager();
			channel = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			versonname = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String oid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, in which case it is stored as an empty string.
		UtilTool.setInfo(this, channel, versonname, oid == null ? "" : oid);
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// If the user left during the 1.5-second wait, TabHostActivity is not opened.
				if (isFinishing())
					return;
				startActivity(new Intent(Welcom.this, TabHostActivity.class));
				// finish removes the splash, so back from the tabs does not return to it.
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
