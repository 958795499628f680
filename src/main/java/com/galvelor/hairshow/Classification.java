/*
 * A category menu that loads one of two layouts depending on UtilTool.getView, then maps each
 * button to a screen. Five buttons always open SeeClassitify with a cid string and display name,
 * and the creative button opens ClassificationCreative, all through startActivityForResult with
 * request code 1. The flag extra changes two buttons: with flag 0, the boys' button opens
 * SeeClassitify and editor's pick finishes; otherwise the boys' button finishes and editor's pick
 * opens See. Most taps log a MobclickAgent event before acting.
 */
package com.galvelor.hairshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.UtilTool;

public class Classification extends Activity {

	private ImageButton iv_starhair = null, iv_occasionhair = null,
			iv_bfhair = null, iv_trhair = null, iv_tqhair = null,
			iv_nanhair = null, iv_cy = null, iv_xiaobian = null;
	private ImageView back = null;// 返回
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A getView value of 1 selects seehair_classification2, and anything else selects
		// seehair_classification. Both layouts must define every id looked up in initview, or the
		// later listener setup fails on a null view.
		if (UtilTool.getView(getApplicationContext()) == 1) {
			setContentView(R.layout.seehair_classification2);
		} else {
			setContentView(R.layout.seehair_classification);
		}

		// Order matters: views must be found before allListener attaches to them, and flag must be
		// read before any click checks it.
		initview();
		initdata();
		allListener();

	}

	// 初始化控件
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		iv_starhair = (ImageButton) findViewById(R.id.classification_starhair);
		iv_occasionhair = (ImageButton) findViewById(R.id.classification_occasionhair);
		iv_bfhair = (ImageButton) findViewById(R.id.classification_bfhair);
		iv_trhair = (ImageButton) findViewById(R.id.classification_trhair);
		iv_tqhair = (ImageButton) findViewById(R.id.classification_tqhair);
		iv_nanhair = (ImageButton) findViewById(R.id.classification_nanhair);
		iv_cy = (ImageButton) findViewById(R.id.classification_creativehair);
		iv_xiaobian = (ImageButton) findViewById(R.id.classification_edithair);
		back = (ImageView) findViewById(R.id.classification_back);
	}

	private void initdata() {
		// Defaults to 0 when the starting intent has no flag extra, which selects the first branch
		// in the boys' and editor's pick handlers.
		flag = getIntent().getIntExtra("flag", 0);
	}

	// 页面点击事件
	private void allListener() {
		// 明星发型
		iv_starhair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this,
						"fenlei-mingxingfaxing", "明星发型");
				Intent intent = new Intent(Classification.this,
						SeeClassitify.class);
				// Each category is identified to SeeClassitify by a cid string (11, 12, 10, 13,
				// 14, 16) plus the name shown on that screen.
				intent.putExtra("cid", "11");
				intent.putExtra("name", "明星发型");
				// 请求吗可以随便定义
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 场合系列
		iv_occasionhair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this,
						"fenlei-changhexilei", "场合系列");
				Intent intent = new Intent(Classification.this,
						SeeClassitify.class);
				intent.putExtra("cid", "12");
				intent.putExtra("name", "场合系列");
				// 请求吗可以随便定义
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 编发盘发
		iv_bfhair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this,
						"fenlei-bianfapanfa", "编发盘发");
				Intent intent = new Intent(Classification.this,
						SeeClassitify.class);
				intent.putExtra("cid", "10");
				intent.putExtra("name", "编发盘发");
				// 请求吗可以随便定义
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 烫发染发
		iv_trhair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this,
						"fenlei-tangfaranfa", "烫发染发");
				Intent intent = new Intent(Classification.this,
						SeeClassitify.class);
				intent.putExtra("cid", "13");
				intent.putExtra("name", "烫发染发");
				// 请求吗可以随便定义
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 甜美清新
		iv_tqhair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this,
						"fenlei-tianmeiqingxin", "甜美清新");
				Intent intent = new Intent(Classification.this,
						SeeClassitify.class);
				intent.putExtra("cid", "14");
				intent.putExtra("name", "甜美清新");
				// 请求吗可以随便定义
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 萝莉正太
		iv_nanhair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this,
						"fenlei-luolizhengtai", "萝莉正太");
				// With flag 0 it opens cid 16 under the name 男生发型, passing flag 1 on. Otherwise it
				// only finishes. The event label 萝莉正太 is logged in both cases, and the slide-right
				// transition is applied either way.
				if (flag == 0) {
					Intent intent = new Intent(Classification.this,
							SeeClassitify.class);
					intent.putExtra("flag", 1);
					intent.putExtra("cid", "16");
					intent.putExtra("name", "男生发型");
					// 请求吗可以随便定义
					startActivityForResult(intent, 1);
				} else {
					finish();
				}
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 创意设计
		iv_cy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this,
						"fenlei-chuangyisheji", "创意设计");
				Intent intent = new Intent(Classification.this,
						ClassificationCreative.class);
				// 请求吗可以随便定义
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 小编推荐
		iv_xiaobian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With flag 0 the event is logged and the screen finishes. Otherwise See is opened
				// with flag 1 and no event is logged. Both paths use the slide-left transition.
				if (flag == 0) {
					MobclickAgent.onEvent(Classification.this,
							"fenlei-xiaobiantuijian", "小编推荐");
					finish();
				} else {
					Intent intent = new Intent(Classification.this,
							See.class);
					intent.putExtra("flag", 1);
					// 请求吗可以随便定义
					startActivityForResult(intent, 1);
				}
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		// 返回
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(Classification.this, "fenlei-fanhui",
						"返回");
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Back logs the event and finishes with the slide-left animation, and is still passed on to
	 * super.onKeyDown. Every other key goes straight to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(Classification.this, "fenlei-fanhui", "返回");
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		return super.onKeyDown(keyCode, event);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

}
