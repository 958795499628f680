/*
 * Runs the app's main screen: a tab host whose nine tabs each start their own activity, plus a
 * sliding side menu (SlideHolder) whose entries log an analytics event, switch tabs and close the
 * menu. onCreate picks a layout, starts a background ad fetch, registers a broadcast receiver,
 * then builds the views and tabs, fills the menu's profile area and starts background requests.
 * The ad thread writes adBean and posts message 1 to the handler, which shows a modal dialog on
 * the main thread when the advertised package is not installed. The receiver dismisses that dialog
 * and sets resumeFlag so each later onResume fetches the ad again.
 */
package com.galvelor.hairshow;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.SlideHolder;
import com.galvelor.hairshow.vo.ADBean;

import org.json.JSONException;
import org.json.JSONObject;

public class TabHostActivity extends TabActivity {

	TabHost tabHost = null;
	TabHost.TabSpec tabSpec = null;
	RelativeLayout bottom_layout = null;
	ImageView iv_setting = null;
	ImageView iv_dianji = null;
	ImageView iv_head = null;
	ImageView iv_gender = null;
	ImageView iv_default = null;
	ImageView news=null;
	TextView tv_name = null;
	TextView tv_city = null;
	ImageDownLoader mImageDownLoader = null;
	LinearLayout see = null;
	LinearLayout rank = null;
	LinearLayout show = null;
	LinearLayout chao = null;
	LinearLayout gouwu = null;
	LinearLayout subject = null;
	LinearLayout huati = null;
	LinearLayout collect = null;
	int startLeft;
	// 广告
	private ADBean adBean = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private DataReceiver dataReceiver = null;
	/**
	 * Holds only the latest dialog; disPlayDialog overwrites it, so the receiver and the buttons
	 * dismiss whichever dialog was shown last.
	 */
	private Dialog myDialog = null;
	/**
	 * Starts false so the first onResume, right after onCreate, does not start a second ad fetch
	 * on top of the one onCreate already started.
	 */
	private Boolean resumeFlag = false;
	
	Boolean b;
	private SlideHolder mSlideHolder;

	/**
	 * Created on the main thread, so handleMessage runs there and can show a Dialog, which the
	 * fetch thread cannot. Message 1 arrives after both success and failure; with a null adBean
	 * nothing is shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (adBean != null) {
						if (!UtilTool.isInstalledOfApp(TabHostActivity.this, adBean.getPackagename())) {
							disPlayDialog(1);
						}
					}
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// getView returning 1 selects tab2, any other value selects tab; both layouts need every
		// id that initview looks up.
		if(UtilTool.getView(TabHostActivity.this)==1){
			setContentView(R.layout.tab2);
		}else{
		setContentView(R.layout.tab);
		}
		// Its message is handled only after onCreate returns, because the handler shares the busy
		// main thread, so the views below exist by the time the dialog can appear.
		adBLoad();
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reaches DataReceiver while the activity is alive.
		filter.addAction("xj.ad.bd");
		registerReceiver(dataReceiver, filter);

		// initview must run first: initdata and allListener use tabHost and the views it finds.
		initview();
		initdata();
		allListener();
		
	}

	public void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		MobclickAgent.onEvent(TabHostActivity.this, "welcom_tab", "welcom_tab");
		mImageDownLoader = new ImageDownLoader(this);
		tabHost = this.getTabHost();
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		iv_dianji = (ImageView) this.findViewById(R.id.tab_dianji);
		iv_gender = (ImageView) this.findViewById(R.id.left_layout_gender);
		iv_setting = (ImageView) this.findViewById(R.id.left_layout_setting);
		news=(ImageView) this.findViewById(R.id.left_layout_xiaoxi);
		iv_head = (ImageView) this.findViewById(R.id.left_layout_head);
		iv_default = (ImageView) this.findViewById(R.id.left_layout_default_bg);
		tv_name = (TextView) this.findViewById(R.id.left_layout_name);
		tv_city = (TextView) this.findViewById(R.id.left_layout_city);
		rank = (LinearLayout) this.findViewById(R.id.left_linear_rank);
		show = (LinearLayout) this.findViewById(R.id.left_linear_show);
		see = (LinearLayout) this.findViewById(R.id.left_linear_see);
		chao = (LinearLayout) this.findViewById(R.id.left_linear_chaoliu);
		huati = (LinearLayout) this.findViewById(R.id.left_layout_huati);
		gouwu = (LinearLayout) this.findViewById(R.id.left_layout_gouwu);
		collect = (LinearLayout) this.findViewById(R.id.left_layout_collect);
		subject = (LinearLayout) this.findViewById(R.id.left_layout_xiaoteishi);

		// Gender "0" puts See in the first tab; any other value puts See2 there. Both use the tag
		// "seehair", so the menu's see entry and initdata work either way.
		if(UtilTool.getUserInfo(getApplicationContext()).getGender().equals("0")){
		tabHost.addTab(tabHost
				.newTabSpec("seehair")
				.setIndicator("seehair")
				.setContent(
						new Intent(TabHostActivity.this,com.galvelor.hairshow.See.class)));
		}else{
			tabHost.addTab(tabHost
					.newTabSpec("seehair")
					.setIndicator("seehair")
					.setContent(
							new Intent(TabHostActivity.this,com.galvelor.hairshow.See2.class)));	
		}
		// These tags must match the strings passed to setCurrentTabByTag in initdata and the menu
		// listeners.
		tabHost.addTab(tabHost.newTabSpec("show").setIndicator("show")
				.setContent(new Intent(TabHostActivity.this, Peng.class)));
		tabHost.addTab(tabHost
				.newTabSpec("subject")
				.setIndicator("subject")
				.setContent(
						new Intent(TabHostActivity.this, Subject.class)));
		tabHost.addTab(tabHost
				.newTabSpec("collect")
				.setIndicator("collect")
				.setContent(
						new Intent(TabHostActivity.this, MyCollect.class)));
		tabHost.addTab(tabHost
				.newTabSpec("rank")
				.setIndicator("rank")
				.setContent(
						new Intent(TabHostActivity.this, Rank.class)));
		tabHost.addTab(tabHost
				.newTabSpec("huati")
				.setIndicator("huati")
				.setContent(
						new Intent(TabHostActivity.this, HuaTi.class)));
		tabHost.addTab(tabHost
				.newTabSpec("news")
				.setIndicator("news")
				.setContent(
						new Intent(TabHostActivity.this, News.class)));
		tabHost.addTab(tabHost
				.newTabSpec("chao")
				.setIndicator("chao")
				.setContent(
						new Intent(TabHostActivity.this, Chaoliushe.class)));
		tabHost.addTab(tabHost
				.newTabSpec("gouwu")
				.setIndicator("gouwu")
				.setContent(
						new Intent(TabHostActivity.this, Main.class)));

		mSlideHolder.setDirection(1);
		
	}

	private void initdata() {
		// Example: title "news" while getLogin is 0 opens Login and leaves the first tab showing;
		// "news" when logged in opens the news tab; "美发秀秀" opens subject; any other non-empty
		// title changes nothing; an empty title opens seehair.
		String title = UtilTool.getTitle(TabHostActivity.this);
		
		if (!title.equals("")) {
			if(title.equals("news")){
				if (UtilTool.getLogin(TabHostActivity.this) == 0) {
					Intent intent = new Intent(this, com.galvelor.hairshow.Login.class);
					startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
				} else {
					tabHost.setCurrentTabByTag("news");
				}
			}else if(title.equals("美发秀秀")){
				tabHost.setCurrentTabByTag("subject");
			}
			
		} else {
			tabHost.setCurrentTabByTag("seehair");
		}
		
		String name = UtilTool.getUserInfo(TabHostActivity.this).getUsername();
		String gender = UtilTool.getUserInfo(TabHostActivity.this).getGender();
		String avatar = UtilTool.getUserInfo(TabHostActivity.this).getAvatar();
		String city = UtilTool.getUserInfo(TabHostActivity.this).getCity();
		// An empty city leaves the layout's default text in place.
		if(!city.equals("")){
			tv_city.setText(city);
		}

		// With no avatar, a color placeholder and the xx2 frame are shown; otherwise the x frame
		// is shown and the image is fetched.
		if (avatar.equals("")) {
			iv_head.setImageResource(R.color.tabbg);
			iv_default.setBackgroundResource(R.drawable.xx2);
		} else {
			iv_default.setBackgroundResource(R.drawable.x);
			Bitmap bitmap;
			// The image can be set along two paths: the bitmap returned here when it is non-null,
			// and the listener when it delivers a non-null one.
			bitmap = mImageDownLoader.downloadImage(avatar,
					new ImageDownLoader.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (iv_head != null && bitmap != null) {
								iv_head.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				iv_head.setImageBitmap(bitmap);
			}
		}

		tv_name.setText(name);
		if(gender.equals("0")){
		 iv_gender.setBackgroundResource(R.drawable.nxingbie);	
		}else{
			iv_gender.setBackgroundResource(R.drawable.nanxingbie);	
		}
		
		MobclickAgent.onEvent(TabHostActivity.this, "welcom13", "welcom13");
        // Clearing the stored title means the tab choice above applies only once; the next launch
        // falls back to seehair.
        UtilTool.setTitle(TabHostActivity.this, "");
		loadpush();
	}

	private void loadpush() {
		AppMeiFaShow.getInstance().addActivity(this);
		FeedbackAgent agent = new FeedbackAgent(TabHostActivity.this);
		agent.sync();

		UmengUpdateAgent.update(getApplicationContext());
		getImgurl();

	}
 
	public void allListener() {

		// Request code 2 (and 100 for Login) gets no handling in onActivityResult; the profile
		// area is refreshed in onResume instead.
		iv_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "paizhao-QQfenxiang",
						"QQ空间分享");
				Intent intent = new Intent(TabHostActivity.this, Setting.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLogin returning 0 counts as logged out and opens Login; otherwise Personal
				// opens with the stored uid and flag 1.
				if (UtilTool.getLogin(TabHostActivity.this) == 0) {
					Intent intent = new Intent(TabHostActivity.this, Login.class);
					startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
				} else {
					Intent intent = new Intent(TabHostActivity.this,
							Personal.class);
					intent.putExtra("uid", UtilTool.getUserInfo(TabHostActivity.this)
							.getUid());
					intent.putExtra("flag", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}
		});
		show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "Peng", "朋友圈");
				tabHost.setCurrentTabByTag("show");
				mSlideHolder.toggle();
			}
		});
		see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "kanfaxing", "看发型");
				 tabHost.setCurrentTabByTag("seehair");
				mSlideHolder.toggle();
			}
		});
		subject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "Subject", "专题");
				tabHost.setCurrentTabByTag("subject");
				mSlideHolder.toggle();
			}
		});
		news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "News", "消息");
				// News needs a login; when logged out the menu stays open and Login opens with
				// request code 100.
				if (UtilTool.getLogin(TabHostActivity.this) == 0) {
					Intent intent = new Intent(TabHostActivity.this, Login.class);
					startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
				} else {
					tabHost.setCurrentTabByTag("news");
					mSlideHolder.toggle();
				}
			}
		});
		rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "Rank", "排行榜");
				 tabHost.setCurrentTabByTag("rank");
				mSlideHolder.toggle();
			}
		});
		huati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "Creative", "潮流社");
				tabHost.setCurrentTabByTag("huati");
				mSlideHolder.toggle();
			}
		});

		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "collect", "我的收藏");
				tabHost.setCurrentTabByTag("collect");
				mSlideHolder.toggle();
			}
		});

		gouwu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "gouwu", "购美优选");
				tabHost.setCurrentTabByTag("gouwu");
				mSlideHolder.toggle();
			}
		});

		chao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(TabHostActivity.this, "chao", "潮流社");
				tabHost.setCurrentTabByTag("chao");
				mSlideHolder.toggle();
			}
		});
		// This button only opens and closes the side menu; it never changes tabs.
		iv_dianji.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSlideHolder.toggle();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// resumeFlag is never reset, so once a broadcast has arrived every later resume fetches
		// the ad again.
		if (resumeFlag) {
			adBLoad();
		}
		
		// User info is read again on each resume, so changes stored while another screen was in
		// front appear in the menu.
		String name = UtilTool.getUserInfo(TabHostActivity.this).getUsername();
		String city = UtilTool.getUserInfo(TabHostActivity.this).getCity();
		if(!city.equals("")){
			tv_city.setText(city);
		}
		tv_name.setText(name);
		if(UtilTool.getUserInfo(TabHostActivity.this).getGender().equals("0")){
			 iv_gender.setBackgroundResource(R.drawable.nxingbie);	
			}else{
				iv_gender.setBackgroundResource(R.drawable.nanxingbie);	
			}
		String avatar = UtilTool.getUserInfo(getApplicationContext()).getAvatar();
		if (avatar.equals("")) {
			iv_head.setImageResource(R.color.tabbg);
			iv_default.setBackgroundResource(R.drawable.xx2);
		} else {
			iv_default.setBackgroundResource(R.drawable.x);
			Bitmap bitmap;
			bitmap = mImageDownLoader.downloadImage(avatar,
					new ImageDownLoader.onImageLoaderListener() {

						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							if (iv_head != null && bitmap != null) {
								iv_head.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				iv_head.setImageBitmap(bitmap);
			}
		}

		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dataReceiver);
		super.onDestroy();
	}

	private void getImgurl() {
		// Both requests run on a worker thread, since Android throws NetworkOnMainThreadException
		// for network calls on the main thread.
		new Thread() {
			public void run() {
				// The query joins channel, version name, user id, oid (twice) and uid in a fixed
				// order between the appcookie pieces; the signature below depends on exactly this
				// string.
				String query = HttpUrl.loadpic + HttpUrl.appcookie1
						+ UtilTool.getInfo(TabHostActivity.this).getChannel()
						+ HttpUrl.appcookie2
						+ UtilTool.getInfo(TabHostActivity.this).getVersonname()
						+ HttpUrl.appcookie3
						+ UtilTool.getUserid(TabHostActivity.this)
						+ HttpUrl.appcookie4
						+ UtilTool.getInfo(TabHostActivity.this).getOid()
						+ HttpUrl.appcookie5
						+ UtilTool.getInfo(TabHostActivity.this).getOid()
						+ HttpUrl.appcookie6
						+ UtilTool.getInfo(TabHostActivity.this).getUid();

				// The sign is computed over query plus appKey before spaces are escaped, so the
				// server must check it against the unescaped query.
				String url = HttpUrl.common + query + "&sign="
						+ UtilTool.encryptionUrl(query + HttpUrl.appKey);
				// Only spaces are escaped; every other character is sent as it stands.
				url=url.replaceAll(" ", "%20");	
				JSONObject json = UtilTool.JsonRespon(getApplicationContext(), HttpPostUtil.postUid(url));
				
				// A null response skips parsing. A missing "data" object throws JSONException,
				// which is caught; the image URL is stored only when "url" is present and not
				// null.
				if (json != null) {
					try {
						JSONObject obj = json.getJSONObject("data");
						if (!obj.isNull("url")) {
							UtilTool.setImgUrl(getApplicationContext(), obj.getString("url"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				MobclickAgent.onEvent(
						getApplicationContext(),
						"welcom8",
						"welcom8");
				 // This second request sends oid, user id as app_dtoken, version name and channel;
				 // its result is ignored.
				 String urls="http://push.example/apns/api/dtoken_recv.php?app_id=YOUR_APP_ID&app_oid="+UtilTool.getInfo(TabHostActivity.this).getOid()+"&app_dtoken="+UtilTool.getUserid(TabHostActivity.this)+"&app_version="+UtilTool.getInfo(TabHostActivity.this).getVersonname()+"&app_channel="+UtilTool.getInfo(TabHostActivity.this).getChannel()+"&app_os=android";
                urls=urls.replaceAll(" ", "%20");
                HttpPostUtil.GetIntegralTotal(urls);
				
                
				MobclickAgent.onEvent(
						getApplicationContext(),
						"welcom9",
						"welcom9");
			}
		}.start();
	}

	/**
	 * 广告网络请求
	 */
	private void adBLoad() {

		// Any exception clears adBean and still posts message 1, so the handler only ever sees a
		// complete bean or null.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DataService dataParsing = new DataService();
					adBean = dataParsing.getAdBlinkData(TabHostActivity.this, getResources().getString(R.string.app_id));
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					adBean = null;
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1));
				}

			}
		}).start();

	}

	/**
	 * 下载弹窗,flag==1下载；flag==2下载后提示
	 */
	private void disPlayDialog(final int flag) {

		// The dialog is shown before its content is set on the window. Because it is not
		// cancelable, the back key cannot close it; only its buttons or the broadcast can.
		myDialog = new Dialog(this, R.style.myDialogStyle);
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.mydialog_two);
		myDialog.setCancelable(false);

		TextView md_tv0 = (TextView) myDialog.getWindow().findViewById(R.id.md_tv0);
		TextView md_tv1 = (TextView) myDialog.getWindow().findViewById(R.id.md_tv1);
		TextView md_tv2 = (TextView) myDialog.getWindow().findViewById(R.id.md_tv2);
		TextView md_tv3 = (TextView) myDialog.getWindow().findViewById(R.id.md_tv3);

		String name = getResources().getString(R.string.app_name);
		// Flag 1 asks the user to install the advertised app; flag 2 is shown while the user waits
		// for the install.
		switch (flag) {
		case 1:
			md_tv0.setText("成为 " + name + " VIP");
			md_tv1.setText("亲!现在安装" + adBean.getAdName() + ",即可永久享受VIP" + getResources().getString(R.string.app_name) + "的服务,否则将不能使用软件，请下载！");
			md_tv2.setText("下载安装");
			md_tv3.setText("退出");
			break;
		case 2:
			md_tv0.setText("下载安装 " + adBean.getAdName());
			md_tv1.setText("\n亲!正在下载安装" + adBean.getAdName() + "请稍等……");
			md_tv2.setText("我已安装");
			md_tv3.setText("退出");
			break;
		}

		md_tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For flag 1 this opens BussinessWeb with flag 3 and the ad's image, name and
				// link, then replaces the dialog with the flag 2 one. For flag 2 the dialog closes
				// only once the package is installed; until then a toast is shown and it stays
				// open.
				switch (flag) {
				case 1:
					myDialog.dismiss();
					Intent intent = new Intent(TabHostActivity.this, BussinessWeb.class);
					intent.putExtra("flag", 3);
					intent.putExtra("imgurl", adBean.getAdImage());
					intent.putExtra("title", adBean.getAdName());
					intent.putExtra("url", adBean.getAdLink());
					startActivity(intent);
					disPlayDialog(2);
					break;
				case 2:
					if (adBean != null) {
						if (UtilTool.isInstalledOfApp(TabHostActivity.this, adBean.getPackagename())) {
							myDialog.dismiss();
						} else {
							Toast.makeText(TabHostActivity.this, "正在下载安装，请稍后！", Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
			}
		});

		md_tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit closes the dialog and then calls exit on the same singleton that initview
				// registered this activity with.
				myDialog.dismiss();
				AppMeiFaShow.getInstance().exit();
			}
		});
	}

	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// the broadcast may arrive before any dialog was shown
			if (myDialog != null) {
				myDialog.dismiss();
			}
			// The flag marks that a broadcast has arrived, which makes onResume fetch the ad
			// again.
			resumeFlag = true;
		}
	}
}
