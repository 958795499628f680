/*
 * Builds the home tab in two steps. onCreate starts a worker that fetches the banner list and then
 * the category list, each through a signed URL from url(), and posts message 0. The handler, on
 * the main thread, turns both lists into views. Either list may come back null; its section then
 * stays empty and the progress bar is still hidden. Every tap opens its screen through open(), so
 * the slide-in animation is the same.
 */
package com.galvelor.hairshow;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.BussinessData;
import com.galvelor.hairshow.vo.Classifty;
import com.umeng.analytics.MobclickAgent;

/**
 * The 购美优选 tab: the banner (bradcasting; a tap opens its page), 超值 and 热门, one entry per
 * top category (sign "main"), and 分类 opening Find.
 */
public class Main extends Activity {
	LinearLayout banner, cates;
	List<BussinessData> listbanner;
	List<Classifty> listcate;
	ImageDownLoader mImageDownLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppMeiFaShow.getInstance().addActivity(this);
		banner = (LinearLayout) findViewById(R.id.main_banner);
		cates = (LinearLayout) findViewById(R.id.main_cates);
		mImageDownLoader = new ImageDownLoader(this);
		findViewById(R.id.main_chao).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				open(new Intent(Main.this, ClassifityData.class).putExtra("flag", 2).putExtra("title", "超值"));
			}
		});
		findViewById(R.id.main_remen).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				open(new Intent(Main.this, ClassifityData.class).putExtra("flag", 3).putExtra("title", "热门"));
			}
		});
		findViewById(R.id.main_find).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Main.this, Find.class), 1);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		new Thread() {
			public void run() {
				// The two requests run one after the other on this thread. The handler waits for
				// both, so a slow banner reply also delays the categories.
				listbanner = DataService.parseJsonBroadDataFromString(url(HttpUrl.bradcasting), Main.this, 0);
				listcate = DataService.parseJsonClassiftyDataFromString(url(HttpUrl.classity), Main.this, 2);
				// Only an empty message crosses threads; handleMessage reads the two lists from
				// the fields.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	// As Find builds it: oid, version and channel, signed with the shop's app_key
	private String url(String api) {
		// q holds only the query parameters. The sign is computed over q followed by
		// HttpUrl.appkey, so appkey enters the URL only through the sign value.
		String q = api + HttpUrl.app_oid + UtilTool.getInfo(this).getOid() + HttpUrl.app_version
				+ UtilTool.getInfo(this).getVersonname() + HttpUrl.app_channel + UtilTool.getInfo(this).getChannel()
				+ HttpUrl.last;
		// Spaces are replaced with %20 after the sign is computed, so the sign covers the
		// unescaped text.
		return (HttpUrl.public_nine + q + "&sign=" + UtilTool.encryptionUrl(q + HttpUrl.appkey)).replaceAll(" ", "%20");
	}

	private void open(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			findViewById(R.id.main_probar).setVisibility(View.GONE);
			// The null check sits in the loop condition, so a failed fetch just skips this
			// section.
			for (int i = 0; listbanner != null && i < listbanner.size(); i++) {
				final BussinessData bd = listbanner.get(i);
				final ImageView iv = new ImageView(Main.this);
				// The grey placeholder stays until a bitmap arrives. A non-null return from
				// downloadImage is shown at once; otherwise the listener sets the picture when it
				// is called.
				iv.setImageResource(R.color.huisebg);
				Bitmap bitmap = mImageDownLoader.downloadImage(bd.getMiddle(), new ImageDownLoader.onImageLoaderListener() {
					public void onImageLoader(Bitmap bitmap, String url) {
						iv.setImageBitmap(bitmap);
					}
				});
				if (bitmap != null)
					iv.setImageBitmap(bitmap);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setContentDescription(bd.getTitle());
				iv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						open(new Intent(Main.this, BussinessWeb.class).putExtra("flag", 3).putExtra("url", bd.getUrl())
								.putExtra("title", bd.getTitle()).putExtra("imgurl", bd.getMiddle()));
					}
				});
				// Each banner image is four fifths of the screen width wide and two fifths high.
				// On a 1080-pixel-wide screen that is 864 by 432.
				banner.addView(iv, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 4 / 5,
						getResources().getDisplayMetrics().widthPixels * 2 / 5));
			}
			for (int i = 0; listcate != null && i < listcate.size(); i++) {
				final Classifty cf = listcate.get(i);
				TextView tv = (TextView) View.inflate(Main.this, R.layout.main_cate, null);
				tv.setText(cf.getTitle());
				tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Unlike the 超值 and 热门 entries (flag 2 and 3), a category entry passes
						// flag 0, sign "main" and its cid.
						open(new Intent(Main.this, ClassifityData.class).putExtra("flag", 0).putExtra("sign", "main")
								.putExtra("cid", cf.getCid()).putExtra("title", cf.getTitle()));
					}
				});
				cates.addView(tv);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the other tabs, the back key asks before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setIcon(R.drawable.icon114).setTitle("美发秀秀温馨提示")
					.setMessage("亲，还需要再玩一会吗？")
					.setPositiveButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog asks whether to stay longer, so 否 is the button that
							// exits the whole app through AppMeiFaShow. 是 only closes the dialog.
							AppMeiFaShow.getInstance().exit();
						}
					}).setNegativeButton("是", null).show();
			// Returning true consumes the key, so the default back handling does not finish this
			// tab.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts Umeng session timing for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
