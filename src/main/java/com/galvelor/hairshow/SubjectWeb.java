/*
 * Shows one subject's detail page in a WebView, with the title, link and image passed by Subject
 * in the url, title and imgurl extras. After each page finishes loading, a fixed script runs in
 * the page to remove or blank some elements and strip words from the title. Link taps are routed
 * back into the same WebView, and downloads are handed to another app. The share button fills the
 * social service with text and an image and adds the two WeChat targets before opening the share
 * panel.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.galvelor.hairshow.services.AppMeiFaShow;

public class SubjectWeb extends Activity {
	private WebView web = null;
	private ImageView share = null;
	private TextView tv_title = null;
	/**
	 * JavaScript that onPageFinished runs after every page load.
	 */
	private String js_value = null;
	ProgressBar loading = null;
	Context context = this;
	String title = null;
	String imgurl = null;
	String url;
	/**
	 * Obtained once per activity; addWXPlatform reconfigures it on each share tap.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectweb);
		AppMeiFaShow.getInstance().addActivity(this);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		imgurl = intent.getStringExtra("imgurl");
		web = (WebView) findViewById(R.id.subject_webView);
		tv_title = (TextView) findViewById(R.id.subject_textView);
		share = (ImageView) findViewById(R.id.webview_subject_back);
		loading = (ProgressBar) findViewById(R.id.subject_web_progressBar);
		tv_title.setText(title);
		// The script looks up elements by id and selector and edits them in sequence. If an
		// earlier lookup finds nothing, the script stops with an error there, so the later edits
		// are skipped.
		js_value = "var removead=document.getElementById('smartAd');"
				+ "removead.parentNode.removeChild(removead);"
				+ "document.getElementById('smartBanner').innerHTML='';"
				+ "document.title=document.title.replace(/折800|【天天特价】|一家网/g,'');"
				+ "var tb_title1=document.querySelector(\".d-info\").innerHTML;"
				+ "document.querySelector(\".d-info\").innerHTML=tb_title1.replace(/折800|【天天特价】|一家网/g,'');"
				+ "document.getElementById('J_NoArea').innerHTML='<span>宝贝已抢光</span>';"
				+ "var removetm=document.getElementById('tm-banner');"
				+ "removetm.parentNode.removeChild(removetm);";

		WebSettings webSetting = web.getSettings();
		// 允许JS执行
		webSetting.setJavaScriptEnabled(true);

		web.setDrawingCacheEnabled(true);
		// Any exception thrown by loadUrl is caught and ignored, so onCreate still goes on to
		// install the client and the listeners.
		try {
			web.loadUrl(url);
		} catch (Exception e) {

		}
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				// Injected after every finished load, including pages reached through links.
				web.loadUrl("javascript:" + js_value);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing tel: are dropped: nothing is loaded, and because true is
				// returned the WebView does not handle them either. Every other link loads in this
				// same view.
				if (url.indexOf("tel:") < 0) {
					view.loadUrl(url);
				}
				return true;
			}
		});

		web.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the WebView; the URL is handed to whatever activity
				// can view it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share settings are rebuilt on each tap from the current title, url and imgurl.
				addWXPlatform();
				mController.openShare(SubjectWeb.this, false);
			}
		});
	}

	private void addWXPlatform() {
		// 微信开发平台注册应用的AppID
		String appId = "YOUR_WECHAT_APP_ID";
		// The share text is the title followed directly by the url and a fixed suffix, with no
		// separator between them.
		String shareTitle = title
				+ url
				+ "分享自@美发秀秀App 美发秀秀下载地址：http://app.example/down";
		UMImage mUMImgBitmap = new UMImage(this, imgurl);
		// The image's target url is the image address itself.
		mUMImgBitmap.setTargetUrl(imgurl);// 设置目标地址的Url
		mController.setShareContent(title
				+ url
				+ "分享自@美发秀秀App 美发秀秀下载地址：http://app.example/down");// 设置分享内容
		mController.setShareMedia(mUMImgBitmap);// 设置分享图片
		// 支持微信朋友圈
		UMWXHandler supportWXCirclePlatform = mController.getConfig()
				.supportWXCirclePlatform(this, appId, url + "&weixin=1");
		supportWXCirclePlatform.setCircleTitle(shareTitle);

		// 支持微信会话
		UMWXHandler supportWXPlatform = mController.getConfig()
				.supportWXPlatform(this, appId, url + "&weixin=1");
		supportWXPlatform.setWXTitle(shareTitle);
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

	// 退出按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // keyCode安卓按键类型
		// Back finishes the activity with a slide animation and then still passes the key on to
		// the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键的代码
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
