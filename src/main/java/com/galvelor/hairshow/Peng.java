/*
 * Shows three tabbed lists of PengData, each in its own PullToRefreshView with its own ListView,
 * data list, PengAdapter and page counter. On creation it finds the views, reads user and device
 * values, and starts one worker thread per tab; each thread builds a request query, adds a sign
 * computed by UtilTool.encryptionUrl, parses the reply and sends a message code to the handler,
 * which binds or refreshes adapters on the UI thread. Clicking a tab header sets currentTab (0, 2
 * or 3), and pull-up and pull-down gestures act on the tab it names. The data lists, page
 * counters, gengxin and currentTab are written by worker threads and read on the UI thread. The
 * back key asks before exiting the app.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.PengAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.PengData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@SuppressLint({"HandlerLeak", "SimpleDateFormat" })
public class Peng extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	TextView tv1, tv2, tv3;
	
	// Filled from UtilTool in initdata and partly re-read in onResume; every request query is
	// built from these values. city is only set by the tab-3 loading thread and onResume, and is
	// stored URL-encoded.
	String userid, selfuid, oid, avatar, city, versonname, channel;
	// Screen density from the default display's metrics, passed to every PengAdapter.
	float density;
	int pic;

	private PullToRefreshView mPullToRefreshView1 = null;
	private PullToRefreshView mPullToRefreshView2 = null;
	private PullToRefreshView mPullToRefreshView3 = null;

	
	// Page numbers start at 1, go up by one before each footer load (and back when it fails), and
	// return to 1 when a pull-down refresh loads.
	int page1 = 1, page2 = 1, page3 = 1;
	// Set to 1 by a pull-down worker before its request; handler cases 100, 1 and 3 then close
	// that tab's header and reset it to 0. An initial load leaves it at 0, so no header is closed.
	// All three tabs share this one flag.
	int gengxin = 0;
	ListView list1 = null, list2 = null, list3 = null;
	Button top = null;
	ProgressBar probar = null;
	// Each stays null until its first page parses. Page loads pass the existing list to
	// DataService, and the size check afterwards treats it as grown by the new page, so the
	// adapter only needs notifyDataSetChanged.
	List<PengData> listdata1 = null, listdata2 = null, listdata3 = null;
	
	ImageView iv_photo = null;
	
	int p = 0;

	LinearLayout linear1 = null, linear2 = null, linear3 = null;
	PengAdapter adapter1 = null, adapter2 = null, adapter3 = null;
	
	int currentTab = 0;

	// Built on the main thread with the activity, so handleMessage runs on the UI thread; worker
	// threads only send message codes. 100, 1 and 3 mean a first page for tabs 0, 2 and 3; 200, 2
	// and 4 a full next page; 400 a short last page; 300 a failed pull-down; 500 a failed initial
	// load; 600 a failed next page.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A new adapter is bound on every first-page load and on every successful pull-down
			// reload of tab 0.
			case 100:
				if (listdata1 != null) {
					// The seventh argument matches the currentTab value of this tab: 0, 2 or 3.
					adapter1 = new PengAdapter(Peng.this, listdata1, density, probar, list1,
							top, 0, pic);
					list1.setAdapter(adapter1);
				}
				if (gengxin == 1) {
					mPullToRefreshView1.onHeaderRefreshComplete();
					gengxin = 0;
				}
				// The progress bar is shown in loadingData and hidden here once tab 0's first page
				// arrives.
				probar.setVisibility(View.GONE);
				
				break;
			case 1:
				if (listdata2 != null) {
					adapter2 = new PengAdapter(Peng.this, listdata2, density, probar, list2,
							top, 2, pic);
					list2.setAdapter(adapter2);
					
				}
				if (gengxin == 1) {
					mPullToRefreshView2.onHeaderRefreshComplete();
					gengxin = 0;
				}
				
				if(p==1){
					probar.setVisibility(View.GONE);
				}
				break;
				
			case 3:
				if (listdata3 != null) {
					adapter3 = new PengAdapter(Peng.this, listdata3, density, probar, list3,
							top, 3, pic);
					list3.setAdapter(adapter3);
				}
				if (gengxin == 1) {
					mPullToRefreshView3.onHeaderRefreshComplete();
					gengxin = 0;
				}
				break;
			case 400:
				Toast.makeText(Peng.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				// 400 is shared by all three tabs, so currentTab decides which tab's adapter is
				// refreshed and which footer is closed.
				if(currentTab==0){
					adapter1.notifyDataSetChanged();
					mPullToRefreshView1.onFooterRefreshComplete();
				}else if(currentTab==2){
					adapter2.notifyDataSetChanged();
					mPullToRefreshView2.onFooterRefreshComplete();
				}else if(currentTab==3){
					adapter3.notifyDataSetChanged();
					mPullToRefreshView3.onFooterRefreshComplete();
				}
				break;
			// Codes 200, 2 and 4 are full-page appends for tabs 0, 2 and 3: the adapter redraws
			// the grown list and the footer closes.
			case 200:
				adapter1.notifyDataSetChanged();
				mPullToRefreshView1.onFooterRefreshComplete();
				break;
			case 2:
				adapter2.notifyDataSetChanged();
				mPullToRefreshView2.onFooterRefreshComplete();
				break;
			case 4:
				adapter3.notifyDataSetChanged();
				mPullToRefreshView3.onFooterRefreshComplete();
				break;
			// A failed pull-down refresh only stops the header of the tab that currentTab names.
			case 300:
				if(currentTab==0){
					mPullToRefreshView1.onHeaderRefreshComplete();
				}else if(currentTab==2){
					mPullToRefreshView2.onHeaderRefreshComplete();
				}else if(currentTab==3){
					mPullToRefreshView3.onHeaderRefreshComplete();
				}
				
				break;
				
			// A failed first load changes nothing; the list stays null, so onResume or a tab-0
			// click can run loadingData again.
			case 500:
				break;
			// The failing MyThread puts its tab's PullToRefreshView in obj, so this closes that
			// footer without reading currentTab.
			case 600:
				((PullToRefreshView) msg.obj).onFooterRefreshComplete();
				break;
			}
		}
	};

	// initdata must run before loadingData because the worker threads build their queries from
	// channel, versonname, userid, oid and selfuid; initview must run first because loadingData
	// and the handler use probar and the lists.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peng);
		initview();
		initdata();
		loadingData();
		allListener();
	}

	// The activity is registered with AppMeiFaShow, whose exit() the back-key dialog calls. It is
	// the header and footer listener of all three views, so the callbacks branch on currentTab.
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		linear1 = (LinearLayout) findViewById(R.id.peng_linear1);
		linear2 = (LinearLayout) findViewById(R.id.peng_linear2);
		linear3 = (LinearLayout) findViewById(R.id.peng_linear3);
		tv1 = (TextView) findViewById(R.id.peng_tv1);
		tv2 = (TextView) findViewById(R.id.peng_tv2);
		tv3 = (TextView) findViewById(R.id.peng_tv3);
		list1 = (ListView) findViewById(R.id.peng_list1);
		list2 = (ListView) findViewById(R.id.peng_list2);
		list3 = (ListView) findViewById(R.id.peng_list3);
		probar=(ProgressBar)findViewById(R.id.peng_probar);
		mPullToRefreshView1 = (PullToRefreshView) findViewById(R.id.peng_pull_refresh_view1);
		mPullToRefreshView1.setOnHeaderRefreshListener(this);
		mPullToRefreshView1.setOnFooterRefreshListener(this);
		mPullToRefreshView2 = (PullToRefreshView) findViewById(R.id.peng_pull_refresh_view2);
		mPullToRefreshView2.setOnHeaderRefreshListener(this);
		mPullToRefreshView2.setOnFooterRefreshListener(this);
		mPullToRefreshView3 = (PullToRefreshView) findViewById(R.id.peng_pull_refresh_view3);
		mPullToRefreshView3.setOnHeaderRefreshListener(this);
		mPullToRefreshView3.setOnFooterRefreshListener(this);
		top=(Button)findViewById(R.id.dingbu_btn_peng);
		iv_photo=(ImageView)findViewById(R.id.peng_photo);
	}

	private void initdata() {
		UtilTool.setTitle(this, "");
		pic=UtilTool.getPic(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		userid = UtilTool.getUserid(this);
		oid=UtilTool.getInfo(this).getOid();
		versonname=UtilTool.getInfo(this).getVersonname();
		channel=UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		avatar = UtilTool.getUserInfo(this).getAvatar();
	}

	// Starts three independent threads, one per tab, each requesting the page held in its page
	// field; they may finish in any order. Each success sends its tab's first-page code and each
	// failure sends 500.
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// Unlike the page and refresh queries further down, this query already ends with
				// HttpUrl.appKey, so the request carries it and the signed text holds it twice.
				String url1 =HttpUrl.peng1+ page1 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2
						+ versonname + HttpUrl.appcookie3 + userid
						+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
				
				// The sign is computed before spaces become %20, so it covers the unescaped query
				// text.
				final String path1 = (HttpUrl.common
						+ url1 + "&sign=" + UtilTool.encryptionUrl(url1 + HttpUrl.appKey)).replaceAll(" ", "%20");
				// Assigned on this worker thread; the handler reads it after message 100.
				listdata1 = DataService.parseJsonPengDataFromString(
						path1, Peng.this);
				
				if (listdata1 != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(500));
				}
			}
		}.start();

		new Thread() {
			@Override
			public void run() {
				String url2 =HttpUrl.peng2+ page2 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
						+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
				final String path2 = (HttpUrl.common
						+ url2 + "&sign=" + UtilTool.encryptionUrl(url2 + HttpUrl.appKey)).replaceAll(" ", "%20");
				listdata2 = DataService.parseJsonPengDataFromString(
						path2, Peng.this);
				if (listdata2 != null) {
					handler.sendMessage(handler.obtainMessage(1));
				} else {
					handler.sendMessage(handler.obtainMessage(500));
				}
			}
		}.start();
		
		new Thread() {
			@Override
			public void run() {
				// The city comes from the user info first, then the device info, and falls back to
				// 上海 when both are empty. A non-empty value loses its last character, so a
				// three-character name such as 上海市 becomes 上海. onResume tries the two sources in
				// the opposite order.
				city=UtilTool.getUserInfo(getApplicationContext()).getCity();
				if(city.equals("")){
					city=UtilTool.getInfo(getApplicationContext()).getCity();
					if(city.equals("")){
						city="上海";
					}else{
						city=city.substring(0,city.length()-1);
					}
				}else{
					city=city.substring(0,city.length()-1);
				}
				
				try {
					// City names go into the query encoded as UTF-8; if the encoding throws, the
					// unencoded name stays in city.
					city=URLEncoder.encode(city, "utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Tab 3 adds the city and an explicit &page= parameter; tabs 0 and 2 append the
				// page number directly after their base path.
				String url3 =HttpUrl.peng3+ city + "&page=" + page3 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
						+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
				final String path3 = (HttpUrl.common
						+ url3 + "&sign=" + UtilTool.encryptionUrl(url3 + HttpUrl.appKey)).replaceAll(" ", "%20");
				listdata3 = DataService.parseJsonPengDataFromString(path3, Peng.this);
				if (listdata3 != null) {
					handler.sendMessage(handler.obtainMessage(3));
				} else {
					handler.sendMessage(handler.obtainMessage(500));
				}
			}
		}.start();

	}

	private void allListener() {
		linear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTab = 0;
				tv2.setTextColor(getResources().getColor(R.color.color_gray));
				tv3.setTextColor(getResources().getColor(R.color.color_gray));
				tv1.setTextColor(getResources().getColor(R.color.title_color));
				mPullToRefreshView1.setVisibility(View.VISIBLE);
				mPullToRefreshView2.setVisibility(View.GONE);
				mPullToRefreshView3.setVisibility(View.GONE);
				tv1.setBackgroundResource(R.drawable.bg_hong);
				tv2.setBackgroundResource(R.drawable.bg_hui);
				tv3.setBackgroundResource(R.drawable.bg_hui);
				// Only tab 0's click retries a null list, and loadingData then reloads all three
				// tabs.
				if(listdata1==null){
					loadingData();
				}
			}
		});
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab 2 uses the value 2, not 1, matching the adapter argument and the handler
				// codes for that tab.
				currentTab = 2;
				tv1.setTextColor(getResources().getColor(R.color.color_gray));
				tv3.setTextColor(getResources().getColor(R.color.color_gray));
				tv2.setTextColor(getResources().getColor(R.color.title_color));
				mPullToRefreshView2.setVisibility(View.VISIBLE);
				mPullToRefreshView1.setVisibility(View.GONE);
				mPullToRefreshView3.setVisibility(View.GONE);
				tv2.setBackgroundResource(R.drawable.bg_hong);
				tv1.setBackgroundResource(R.drawable.bg_hui);
				tv3.setBackgroundResource(R.drawable.bg_hui);
			}
		});
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentTab = 3;
				tv1.setTextColor(getResources().getColor(R.color.color_gray));
				tv2.setTextColor(getResources().getColor(R.color.color_gray));
				tv3.setTextColor(getResources().getColor(R.color.title_color));
				mPullToRefreshView3.setVisibility(View.VISIBLE);
				mPullToRefreshView2.setVisibility(View.GONE);
				mPullToRefreshView1.setVisibility(View.GONE);
				tv3.setBackgroundResource(R.drawable.bg_hong);
				tv2.setBackgroundResource(R.drawable.bg_hui);
				tv1.setBackgroundResource(R.drawable.bg_hui);
			}
		});
		
		// Opens Photo with request code 10; onActivityResult below reacts only to request code 2.
		iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Peng.this, Photo.class);
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});

	}

	// For request code 2 with flag1 equal to 1, the returned PengData replaces the item at
	// position in the list that flag names, and that tab is shown. flag also becomes currentTab
	// and defaults to 0 when missing. For example, position 5 with flag 2 replaces listdata2's
	// sixth item and switches to tab 2. The header styling changes only when that tab's list is
	// non-null.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==2 && data!=null){
			int flag1=data.getIntExtra("flag1", 0);
			if(flag1==1){
				PengData pd=(PengData)data.getSerializableExtra("pd");
				int pos=data.getIntExtra("position", 0);
				currentTab=data.getIntExtra("flag", 0);
			if(currentTab==0){
				if(listdata1!=null){
					// Removing and inserting at the same index keeps the list's size and order;
					// pos has to be inside the list or remove throws.
					listdata1.remove(pos);
					listdata1.add(pos, pd);
					adapter1.notifyDataSetChanged();
					tv2.setTextColor(getResources().getColor(R.color.color_gray));
					tv3.setTextColor(getResources().getColor(R.color.color_gray));
					tv1.setTextColor(getResources().getColor(R.color.title_color));
					mPullToRefreshView1.setVisibility(View.VISIBLE);
					mPullToRefreshView2.setVisibility(View.GONE);
					mPullToRefreshView3.setVisibility(View.GONE);
					tv1.setBackgroundResource(R.drawable.bg_hong);
					tv2.setBackgroundResource(R.drawable.bg_hui);
					tv3.setBackgroundResource(R.drawable.bg_hui);
				}
			}else if(currentTab==2){
				if(listdata2!=null){
					listdata2.remove(pos);
					listdata2.add(pos, pd);
					adapter2.notifyDataSetChanged();
					tv1.setTextColor(getResources().getColor(R.color.color_gray));
					tv3.setTextColor(getResources().getColor(R.color.color_gray));
					tv2.setTextColor(getResources().getColor(R.color.title_color));
					mPullToRefreshView2.setVisibility(View.VISIBLE);
					mPullToRefreshView1.setVisibility(View.GONE);
					mPullToRefreshView3.setVisibility(View.GONE);
					tv2.setBackgroundResource(R.drawable.bg_hong);
					tv1.setBackgroundResource(R.drawable.bg_hui);
					tv3.setBackgroundResource(R.drawable.bg_hui);
				}
			}else if(currentTab==3){
				if(listdata3!=null){
					listdata3.remove(pos);
					listdata3.add(pos, pd);
					adapter3.notifyDataSetChanged();
					tv1.setTextColor(getResources().getColor(R.color.color_gray));
					tv2.setTextColor(getResources().getColor(R.color.color_gray));
					tv3.setTextColor(getResources().getColor(R.color.title_color));
					mPullToRefreshView3.setVisibility(View.VISIBLE);
					mPullToRefreshView2.setVisibility(View.GONE);
					mPullToRefreshView1.setVisibility(View.GONE);
					tv3.setBackgroundResource(R.drawable.bg_hong);
					tv2.setBackgroundResource(R.drawable.bg_hui);
					tv1.setBackgroundResource(R.drawable.bg_hui);
				}
			}
			
			}
		}
		
	}

	//上拉加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Only currentTab decides which view posts the delayed start; the view argument is not
		// read.
		if(currentTab==0){
			// The load starts 2000 ms after the gesture, on a new worker thread so that the UI does
			// not freeze.
			mPullToRefreshView1.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(new MyThread()).start();
				}
			}, 2000);
		}else if(currentTab==2){
			mPullToRefreshView2.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(new MyThread()).start();
				}
			}, 2000);
		}else if(currentTab==3){
			mPullToRefreshView3.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(new MyThread()).start();
				}
			}, 2000);
		}
		
	}

	// Started as a worker thread. A page that fails keeps the tab's list, steps its page back and
	// sends 600 with the tab's view, whose footer the handler closes.
	class MyThread implements Runnable{
		/**
		 * Each tab's branch raises its page before requesting, so the query asks for the next
		 * page.
		 */
		@Override
		public void run() {
			// currentTab is read when this runs, not when the footer refresh was scheduled. A tab switch
			// during the 2000 ms delay pages the tab shown at run time.
			if (currentTab==0) {
				page1++;
				// This query ends with selfuid and leaves out the trailing HttpUrl.appKey that
				// loadingData adds; the key is still part of the signed text.
				String url =HttpUrl.peng1+ page1 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
				+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
				String path = (HttpUrl.common
					+ url + "&sign=" + UtilTool.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ", "%20");
				if (DataService.parseJsonPengListDataFromString(listdata1,
						path, Peng.this) != null) {
					// Pages hold up to ten items, so fewer than page times ten in total means the
					// last page. With page1 now 2, a list that grows from 10 to 17 gives 17 < 20
					// and code 400 with the no-more-data toast; one that grows to 20 gives code
					// 200.
					if(listdata1.size()<page1*10){
						handler.sendMessage(handler.obtainMessage(400));
					}else{
						handler.sendMessage(handler.obtainMessage(200));
					}
				} else {
					// Stepping back lets the next pull-up ask for the same page again.
					page1--;
					handler.sendMessage(handler.obtainMessage(600, mPullToRefreshView1));
				}
			} else if(currentTab==2){
				page2++;
				String url =HttpUrl.peng2+ page2 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
				+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
				String path = (HttpUrl.common
					+ url + "&sign=" + UtilTool.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ", "%20");
				if (DataService.parseJsonPengListDataFromString(listdata2,
						path, Peng.this) != null) {
					if(listdata2.size()<page2*10){
						handler.sendMessage(handler.obtainMessage(400));
					}else{
						handler.sendMessage(handler.obtainMessage(2));
					}
				} else {
					page2--;
					handler.sendMessage(handler.obtainMessage(600, mPullToRefreshView2));
				}
			} else if(currentTab==3){
				page3++;
				String url =HttpUrl.peng3+ city + "&page=" + page3 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
				+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
				String path = (HttpUrl.common
					+ url + "&sign=" + UtilTool.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ", "%20");
				if (DataService.parseJsonPengListDataFromString(listdata3,
						path, Peng.this) != null) {
					if(listdata3.size()<page3*10){
						handler.sendMessage(handler.obtainMessage(400));
					}else{
						handler.sendMessage(handler.obtainMessage(4));
					}
				} else {
					page3--;
					handler.sendMessage(handler.obtainMessage(600, mPullToRefreshView3));
				}
			}
		}
	}
	
	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Like the footer load, the reload starts 2000 ms after the gesture on a new worker
		// thread. It always requests page 1.
		if(currentTab==0){
			mPullToRefreshView1.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							// Raised before the request so the success code closes this header in
							// the handler; on failure it is left at 1.
							gengxin = 1;
							String url =HttpUrl.peng1+ 1 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
									+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
							final String path = (HttpUrl.common
									+ url + "&sign=" + UtilTool.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ", "%20");
							List<PengData> fresh = DataService.parseJsonPengDataFromString(
									path, Peng.this);
							// A failed reload keeps the tab's list and page.
							if (fresh != null) {
								// The reload replaces the list object, and case 100 then binds a
								// new adapter to it. The page resets only on success, so a later
								// pull-up continues from page 2.
								listdata1 = fresh;
								page1 = 1;
								handler.sendMessage(handler.obtainMessage(100));
							} else {
								// Code 300 closes the header of the tab that currentTab names when
								// the message is handled.
								handler.sendMessage(handler.obtainMessage(300));
							}
						}
					}.start();
				}
			}, 2000);
		}else if(currentTab==2){
			mPullToRefreshView2.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							gengxin = 1;
							String url =HttpUrl.peng2+ 1 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
							+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid ;
							final String path = (HttpUrl.common
									+ url + "&sign=" + UtilTool.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ", "%20");
							List<PengData> fresh = DataService.parseJsonPengDataFromString(
									path, Peng.this);
							// A failed reload keeps the tab's list and page.
							if (fresh != null) {
								listdata2 = fresh;
								page2 = 1;
								handler.sendMessage(handler.obtainMessage(1));
							} else {
								handler.sendMessage(handler.obtainMessage(300));
							}
						}
					}.start();
				}
			}, 2000);
			
		}else if(currentTab==3){
			mPullToRefreshView3.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							gengxin = 1;
							// Uses the encoded city field as last set by onResume or the tab-3
							// loading thread.
							String url =HttpUrl.peng3+ city + "&page=" + 1 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3  + userid 
									+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
							final String path = (HttpUrl.common
									+ url + "&sign=" + UtilTool.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ", "%20");
							List<PengData> fresh = DataService.parseJsonPengDataFromString(
									path, Peng.this);
							// A failed reload keeps the tab's list and page.
							if (fresh != null) {
								listdata3 = fresh;
								page3 = 1;
								handler.sendMessage(handler.obtainMessage(3));
							} else {
								handler.sendMessage(handler.obtainMessage(300));
							}
						}
					}.start();
				}
			}, 2000);
		}
	}

	// Retries all loads while tab 0 has no data, then re-reads the user id, uid and avatar so
	// later queries use the current values. The city is read from the device info first here, then
	// the user info, with the same default, trimming and encoding as the tab-3 thread.
	protected void onResume() {
		super.onResume();
		if(listdata1==null){
			loadingData();
		}
		// Umeng analytics pairs this call with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		userid=UtilTool.getUserid(this);
		selfuid = UtilTool.getUserInfo(this).getUid();
		avatar = UtilTool.getUserInfo(this).getAvatar();
		city=UtilTool.getInfo(getApplicationContext()).getCity();
		if(city.equals("")){
			city=UtilTool.getUserInfo(getApplicationContext()).getCity();
			if(city.equals("")){
				city="上海";
			}else{
				city=city.substring(0,city.length()-1);
			}
		}else{
			city=city.substring(0,city.length()-1);
		}
		
		try {
			city=URLEncoder.encode(city, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	// The back key opens a dialog asking whether to keep using the app. Its positive button,
	// labelled 否 (no), calls AppMeiFaShow's exit; 是 (yes) only dismisses it. Returning true
	// consumes the key, so the activity is not finished by the default back handling.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setIcon(R.drawable.icon114).setTitle("美发秀秀温馨提示").setMessage("亲，还需要再玩一会吗？").setPositiveButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppMeiFaShow.getInstance().exit();
				}
			}).setNegativeButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
