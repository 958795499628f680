/*
 * Extends WebView so that every constructor applies one fixed set of WebSettings and layout
 * params, and so that a touch gives the view focus before WebView handles it.
 */
package com.galvelor.hairshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class MyWebView extends WebView {
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WebViewSet();
		// Only the three-argument constructor requests focus at construction; the other two wait
		// for the first touch.
		this.requestFocus(View.FOCUS_DOWN);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebViewSet();
	}

	public MyWebView(Context context) {
		super(context);
		WebViewSet();
	}

	/**
	 * 对WebView 进行基础设置
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SdCardPath", "SetJavaScriptEnabled" })
	private void WebViewSet() {
		// 设置此webView 宽和高
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setScrollbarFadingEnabled(true);
		final WebSettings settings = this.getSettings();
		settings.setSupportZoom(false); // 不支持缩放
		settings.setGeolocationEnabled(true);// 启用地理定位
		settings.setGeolocationDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());// 设置定位的数据库路径
		settings.setJavaScriptEnabled(true); // 启用支持js
		settings.setAppCacheEnabled(true);// 启用应用缓存
		settings.setBuiltInZoomControls(true);// 启用内置缩放装置
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
		// Wide viewport with overview mode loads pages zoomed out so their full width fits on
		// screen.
		settings.setUseWideViewPort(true);// 使用宽视口
		settings.setLoadWithOverviewMode(true);// 以概览模式加载页面
		settings.setDomStorageEnabled(true);// 启用DOM存储
	}

	// 处理触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and up events request focus only when the view lacks it, and every event still
		// reaches WebView's own handler, so scrolling and link taps are unchanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
		case MotionEvent.ACTION_UP: // 松开
			if (!hasFocus()) // 获取焦点
				requestFocus();
			break;
		}
		return super.onTouchEvent(event);
	}
}
