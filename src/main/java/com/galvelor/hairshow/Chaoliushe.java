/*
 * Opens a fixed community page in a WebView under the title 潮流社 and runs the same
 * element-stripping script after every page load. http(s) links stay in the view. Other schemes
 * open through ACTION_VIEW and close this screen, while downloads open through ACTION_VIEW and
 * leave it open. Back walks history; with no history it asks in a dialog whether to keep going,
 * and choosing 否 calls AppMeiFaShow's exit instead of finishing only this activity.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.services.AppMeiFaShow;

public class Chaoliushe extends Activity{

	private WebView web=null;
	private ImageView back=null;// 返回
	String url=null;
	ProgressBar loading=null;
	TextView title=null;
	private String js_value=null;
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpweb);
		// Registered with AppMeiFaShow, whose exit() is what the quit dialog's 否 button calls.
		AppMeiFaShow.getInstance().addActivity(this);
		title=(TextView) findViewById(R.id.chao_title);
		web=(WebView) findViewById(R.id.helpweb_webView);
		back=(ImageView) findViewById(R.id.helpweb_back);
		loading=(ProgressBar) findViewById(R.id.helpweb_progressBar);
		back.setBackgroundResource(R.drawable.fenlei);
		title.setText("潮流社");
		// Needed both for the page and for the javascript: injection in onPageFinished.
		web.getSettings().setJavaScriptEnabled(true);
		web.setDrawingCacheEnabled(true);
		url="http://wx.wsq.qq.com/YOUR_COMMUNITY_ID";
		String removeAD ="var removead=document.getElementById('smartAd');";//去除广点通大尺寸广告开始
		removeAD +="removead.parentNode.removeChild(removead);";//去除广点通大尺寸广告
		removeAD +="document.getElementById('smartBanner').innerHTML='';";//去除广点通小尺寸广告
		removeAD +="document.title=document.title.replace(/折800|【天天特价】|一家网/g,'');";//去除标题文字
		removeAD +="var tb_title1=document.querySelector(\".d-info\").innerHTML;";//获取商品标题，兼容滚动屏文字结构
		removeAD +="document.querySelector(\".d-info\").innerHTML=tb_title1.replace(/折800|【天天特价】|一家网/g,'');";//去除商品标题文字
		removeAD +="document.getElementById('J_NoArea').innerHTML='<span>宝贝已抢光</span>';";//详情页移动版“离开此区域按钮”文本修改
		removeAD +="var removetm=document.getElementById('tm-banner');";//去除详情页第一屏广告开始
		removeAD +="removetm.parentNode.removeChild(removetm);";//去除详情页第一屏广告
		
		js_value =removeAD;
		try {
			web.loadUrl(url);
		} catch (Exception e) {
		}
		web.setWebViewClient(new WebViewClient() {  
		   // Runs for every finished page in this view: it hides the spinner, then injects
		   // js_value into the page just loaded.
		   public void onPageFinished(WebView view, String url) {
			   loading.setVisibility(View.GONE);
			   super.onPageFinished(view, url);
				//加载结束后执行js移除去除广点通大尺寸广告等
				web.loadUrl("javascript:" +js_value);
			}  
			
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			};
			
		    //拨打电话  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	Uri uri = Uri.parse(url);  
		    	// http/https URLs load in place, and any containing "tel:" are skipped. Other
		    	// schemes start an ACTION_VIEW activity and finish this one, and a failed start is
		    	// ignored. Returning true keeps the WebView from loading the URL itself.
		    	if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {  
		        	if(url.indexOf("tel:")<0){  
		        		view.loadUrl(url);  
		        	}  
		    	} else {  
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
			String contentDisposition, String mimetype,long contentLength) {  
				 // The download URL goes to whatever activity handles ACTION_VIEW for it, and this
				 // screen stays open.
				 Uri uri = Uri.parse(url);  
				 Intent intent = new Intent(Intent.ACTION_VIEW,uri);   
				 startActivity(intent); 
            }
        }); 
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back with history goes back one page. Any other key, or back with none, shows the
		// dialog. Returning true means no key reaches the default handling, so this screen never
		// closes straight from a key.
		if((keyCode==KeyEvent.KEYCODE_BACK)&&web.canGoBack()){
			web.goBack();
		}
		else{
			// The message asks whether to stay longer, so 否 (no) exits through AppMeiFaShow and 是
			// (yes) only dismisses the dialog.
			new AlertDialog.Builder(Chaoliushe.this).setIcon(R.drawable.icon114)
					.setTitle("美发秀秀温馨提示")
					.setMessage("亲，还需要再玩一会吗？")
					.setPositiveButton("否",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppMeiFaShow.getInstance().exit();
						}
					})
					.setNegativeButton("是",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		return true;
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

}
