/*
 * Shows a web page in a WebView with its own toolbar for back, forward, reload, share and close,
 * taking the address from intent extras. With flag 0 it builds a signed query from an id plus
 * device info; with flag 3 it uses the url extra unchanged. After every page load it runs the
 * script held in js_value. Non-http(s) links and downloads are handed off, and this screen closes.
 * Back walks WebView history, or else finishes, setting result code 2 when flag is 1.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.services.DownloadApkService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;

@SuppressLint("HandlerLeak")
public class BussinessWeb extends Activity {
	private WebView web = null;
	private LinearLayout liLayout = null;
	private Button show = null;
	private ImageView back = null,cha=null,left,right,refresh,share;
	String imgurl,title;
	private TextView tv_title=null;
	private String url,js_value=null,city;
	private ProgressBar loading;
	/**
	 * bshow records the toolbar state: 0 means the panel is hidden and the show button is visible,
	 * 1 means the reverse. flag picks how url is built and whether closing sets a result.
	 */
	private int bshow=0,flag=0;
	/**
	 * One social service per activity; addWXPlatform fills in its content and platforms before
	 * each openShare call.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		AppMeiFaShow.getInstance().addActivity(this);
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		title = intent.getStringExtra("title");
        imgurl=intent.getStringExtra("imgurl");
		if (flag == 0) {
			imgurl=imgurl+"_200x200.jpg";
			String id=intent.getStringExtra("id");
			// The same string is used for the query and as input to the sign below, so any change
			// to its parts or their order changes the sign as well.
			String str="id="+id+HttpUrl.app_oid+UtilTool.getInfo(this).getOid()+HttpUrl.app_version+UtilTool.getInfo(this).getVersonname()+HttpUrl.app_channel+UtilTool.getInfo(this).getChannel()+HttpUrl.last;
			// The app key is passed to encryptionUrl together with str, but only str and the
			// resulting sign are appended to the URL.
			url=HttpUrl.bussinessdetail+str+"&sign="+UtilTool.encryptionUrl(str+HttpUrl.appkey);
		
		} else if (flag == 3) {
			url = intent.getStringExtra("url");
		}
		System.out.println("url=="+url);
		String removeAD ="var removead=document.getElementById('smartAd');";//去除广点通大尺寸广告开始
		removeAD +="removead.parentNode.removeChild(removead);";//去除广点通大尺寸广告
		removeAD +="document.getElementById('smartBanner').innerHTML='';";//去除广点通小尺寸广告
		removeAD +="document.title=document.title.replace(/折800|【天天特价】|一家网/g,'');";//去除标题文字
		removeAD +="var tb_title1=document.querySelector(\".d-info\").innerHTML;";//获取商品标题，兼容滚动屏文字结构
		removeAD +="document.querySelector(\".d-info\").innerHTML=tb_title1.replace(/折800|【天天特价】|一家网/g,'');";//去除商品标题文字
		removeAD +="document.getElementById('J_NoArea').innerHTML='<span>宝贝已抢光</span>';";//详情页移动版“离开此区域按钮”文本修改
		removeAD +="var removetm=document.getElementById('tm-banner');";//去除详情页第一屏广告开始
		removeAD +="removetm.parentNode.removeChild(removetm);";//去除详情页第一屏广告
		
		// The script is built once and reused on every page load, so its statements run in the
		// order they were appended.
		js_value =removeAD;
		
		tv_title=(TextView) findViewById(R.id.textView);
		tv_title.setText(title);
				web = (WebView) findViewById(R.id.webView);
				liLayout = (LinearLayout) findViewById(R.id.web_linear);
				back = (ImageView) findViewById(R.id.webview_back);
				loading = (ProgressBar) findViewById(R.id.web_progressBar);
				left=(ImageView) findViewById(R.id.left);
				right=(ImageView) findViewById(R.id.right);
				refresh=(ImageView) findViewById(R.id.refresh);
				share=(ImageView) findViewById(R.id.share);
				cha=(ImageView) findViewById(R.id.cha);
				show=(Button) findViewById(R.id.btn_show);
				// JavaScript must be on both for the page itself and for the javascript: URL
				// injected in onPageFinished.
				web.getSettings().setJavaScriptEnabled(true);
				web.setDrawingCacheEnabled(true);
				try {
					web.loadUrl(url);
				} catch (Exception e) {
				}
				web.setWebViewClient(new WebViewClient() {
					// Fires for every page this view finishes, including later link navigations,
					// so the spinner is hidden and the script is injected each time.
					public void onPageFinished(WebView view, String url) {
						loading.setVisibility(View.GONE);
						super.onPageFinished(view, url);
						//加载结束后执行js移除去除广点通大尺寸广告等
						web.loadUrl("javascript:" +js_value);
					}

					public void onPageStarted(WebView view, String url,
							android.graphics.Bitmap favicon) {
						loading.setVisibility(View.VISIBLE);
						super.onPageStarted(view, url, favicon);
					};

					// 拨打电话
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Uri uri = Uri.parse(url);
						// http and https links stay in this WebView. Returning true at the end
						// stops the system from also opening them. A URL containing "tel:"
						// anywhere is not loaded at all.
						if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {  
							if (url.indexOf("tel:") < 0) {
								view.loadUrl(url);
							}
						} else {  
						    // Any other scheme, such as tel:123, goes to an ACTION_VIEW activity,
						    // and this screen closes. If startActivity throws, the exception is
						    // swallowed and the screen stays open.
						    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
							try {
								startActivity(it);
								finish();
							} catch (Exception e) {
							}
						}  
						return true;
					}
				});
				web.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						// The analytics event is tagged with the page title. Only the URL is
						// passed to DownloadApkService; the user agent, MIME type and length are
						// ignored.
						MobclickAgent.onEvent(BussinessWeb.this,"file_download",title);
						Toast.makeText(BussinessWeb.this, "后台下载开始……",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(BussinessWeb.this,
								DownloadApkService.class);
						intent.putExtra("url", url);
						startService(intent);
						finish();
					}
				});

				show.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Flips between the expanded toolbar panel and the single show button,
						// keeping bshow in step with what is visible.
						if (bshow == 0) {
							bshow = 1;
							liLayout.setVisibility(View.VISIBLE);
							show.setVisibility(View.GONE);
						} else {
							bshow = 0;
							liLayout.setVisibility(View.GONE);
							show.setVisibility(View.VISIBLE);
						}

					}
				});
				cha.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Always collapses, whatever the state, and resets bshow so the next tap
						// on show expands again.
						bshow = 0;
						liLayout.setVisibility(View.GONE);
						show.setVisibility(View.VISIBLE);

					}
				});
				left.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (web.canGoBack()) {
							web.goBack();
						}
						else {
							Toast.makeText(BussinessWeb.this, "不能再往后了！", Toast.LENGTH_SHORT).show();
						}
					
					}
				});
				share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Reconfigures the share content on every tap, so it reflects the current
						// title, url and imgurl.
						addWXPlatform();
						mController.openShare(BussinessWeb.this, false);
					}
				});
				right.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (web.canGoForward()) {
							web.goForward();
						}
						else {
							Toast.makeText(BussinessWeb.this, "不能再往前了！", Toast.LENGTH_SHORT).show();
						}
					}
				});
				refresh.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						web.reload();
					}
				});
				back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only flag 1 sets a result: code 2 with the city extra. It is set before
						// finish so the caller receives it.
						if (flag == 1) {
							Intent intent = new Intent();
							intent.putExtra("city", city);
							setResult(2, intent);
						}
						finish();
						// Called right after finish so the closing uses the slide-left animations.
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
	}
	/**
	 * Sets the shared text to title + url + a download note, and the image to imgurl. It registers
	 * the circle and friend handlers with the target url + "&weixin=1", both titled with the same
	 * text.
	 */
	private void addWXPlatform() {
		// 在微信开发平台注册应用的AppID
		String appId = "YOUR_WX_APP_ID";

		String title2 = title+url+ "分享自@美发秀秀App 美发秀秀下载地址：http://www.download-site.example/down";
		UMImage  mUMImgBitmap = new UMImage(BussinessWeb.this,imgurl);//网络图片
		mUMImgBitmap.setTargetUrl(imgurl);
		// 添加微信平台
		mController.setShareContent(title + url + "分享自@美发秀秀App 美发秀秀下载地址：http://www.download-site.example/down");
		mController.setShareMedia(mUMImgBitmap);
		// 参数1为当前Activity， 参数2为开发者在微信开发平台注册的appID， 参数3为点击分享内容跳转到的目标url
		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(BussinessWeb.this, appId, url + "&weixin=1");
		circleHandler.setCircleTitle(title2);
		// 支持微信好友
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(
				BussinessWeb.this, appId, url + "&weixin=1");
		wxHandler.setWXTitle(title2);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back with history moves back one page. Any other key, or back with no history, closes the
	 * screen the same way the back button does. Returning true consumes every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			web.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			if (flag == 1) {
				Intent intent = new Intent();
				intent.putExtra("city", city);
				setResult(2, intent);
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return true;
	}
}
