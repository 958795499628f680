/*
 * Shows two ranking grids, one per tab, and lets the user switch between them, pull to reload, and
 * open an item's detail screen. Each grid's list is fetched on its own worker thread from a signed
 * query URL built from the user's city and stored identity values. Workers never touch views; they
 * post message codes to the main-thread handler, which builds adapters and ends refresh
 * animations. The flag field records which tab is showing and routes header and footer pulls to
 * that grid, while genxin and daodi mark a pending header reload and a pending footer pull. Setup
 * must run views first, then identity data, then loading, then listeners.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.RankAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.PengData;
import com.galvelor.hairshow.vo.RankData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak") public class Rank extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	GridView grid_zuo = null;
	GridView grid_ren = null;
	TextView zuopin = null;
	TextView renqi = null;
	ProgressBar probar = null;
	List<RankData> list_zuo = null;
	List<RankData> list_ren = null;
	Map<String, List<List<PengData>>> map_zuo = null;
	Map<String, List<RankData>> map_ren = null;
	RankAdapter adapter_zuo = null;
	RankAdapter adapter_ren = null;
	/**
	 * Each is true while its tab is not the selected one, so tapping an already selected tab does
	 * nothing. Both start true, so the first tap on either tab applies its styling.
	 */
	Boolean b_zuo = true;
	Boolean b_ren = true;
	String userid = null;
	String oid = null;
	String channel = null;
	String versonname = null;
	String selfuid = null;
	String avatar = null;
	/**
	 * 0 while the first grid's pull view is showing and 1 for the second; the pull callbacks and
	 * message 300 use it to pick which view to act on.
	 */
	int flag = 0;
	/**
	 * Set to 1 by a footer pull and reset by message 300 after its toast, so one pull gives one
	 * toast.
	 */
	int daodi = 0;
	PullToRefreshView mPullToRefreshView_zuo = null;
	PullToRefreshView mPullToRefreshView_ren = null;
	/**
	 * Set to 1 by a header-reload worker before it fetches. Messages 100 and 200 end the header
	 * animation only while it is 1, so the initial load leaves the headers alone.
	 */
	int genxin = 0;
	String city = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank);
		
		// initview must run first, because the loaders show probar and hand the pull views to
		// message 400. initdata must come before loadingData, whose URLs read city, channel,
		// userid, oid and selfuid.
		initview();
		initdata();
		loadingData();
		allListener();
	}

	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		grid_zuo = (GridView) findViewById(R.id.rank_gridview_zuo);
		grid_ren = (GridView) findViewById(R.id.rank_gridview_ren);
		zuopin = (TextView) findViewById(R.id.rank_zuopin);
		renqi = (TextView) findViewById(R.id.rank_renqi);
		probar = (ProgressBar) findViewById(R.id.rankprobar);
		mPullToRefreshView_zuo = (PullToRefreshView) findViewById(R.id.rank_zuo_pull_refresh_view);
		mPullToRefreshView_zuo.setOnHeaderRefreshListener(this);
		mPullToRefreshView_zuo.setOnFooterRefreshListener(this);
		mPullToRefreshView_ren = (PullToRefreshView) findViewById(R.id.rank_ren_pull_refresh_view);
		mPullToRefreshView_ren.setOnHeaderRefreshListener(this);
		mPullToRefreshView_ren.setOnFooterRefreshListener(this);
	}
	private void initdata(){
		userid = UtilTool.getUserid(this);
		oid = UtilTool.getInfo(this).getOid();
		versonname = UtilTool.getInfo(this).getVersonname();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		avatar = UtilTool.getUserInfo(this).getAvatar();
		city = UtilTool.getUserInfo(this).getCity();
		// City falls back from the user profile to the device info and then to a fixed default;
		// only a profile city is shortened below.
		if(city.equals("")){
			city = UtilTool.getInfo(this).getCity();
			if(city.equals("")){
				city = "上海";
			}
		}else{
			// drop the last character of the user's city name
			city = city.substring(0, city.length()-1);
		}
		// The city is percent-encoded as UTF-8 before it goes into the query; if the encoding is
		// refused, the raw name stays in city.
		try {
			city = URLEncoder.encode(city, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void loadingData() {
		// Hidden by whichever of messages 100, 200 and 400 arrives first.
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// The query is signed with appKey appended, but appKey itself never enters the
				// URL. For a query q, the URL is common + q + "&sign=" + encryptionUrl(q +
				// appKey).
				String query = HttpUrl.rank_zuo +city+ HttpUrl.appcookie1
						+ channel + HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
						+ oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid;
				String sign = UtilTool.encryptionUrl(query + HttpUrl.appKey);
				String rankUrl_zuo = HttpUrl.common + query + "&sign=" + sign;
				// Runs after signing, so the sign covers the raw spaces. The encoded city holds no
				// raw space because URLEncoder writes '+', so only spaces from the other fields
				// change; a version name "1 2" becomes "1%202".
				rankUrl_zuo = rankUrl_zuo.replaceAll(" ", "%20");
				// Assigned on a worker thread. Message 100 is sent only when the list is non-null;
				// on null 400 hides the progress bar and onResume tries again.
				list_zuo = DataService.parseJsonRankDataFromString(rankUrl_zuo,
						Rank.this);
				if (list_zuo != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(400, mPullToRefreshView_zuo));
				}
			}
		}.start();

		// Runs in parallel with the first thread, so messages 100 and 200 may arrive in either
		// order.
		new Thread() {
			@Override
			public void run() {
				String query = HttpUrl.rank_ren +city+ HttpUrl.appcookie1
						+ channel + HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
						+ oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid;
				String sign = UtilTool.encryptionUrl(query + HttpUrl.appKey);
				String rankUrl_ren = HttpUrl.common + query + "&sign=" + sign;
				rankUrl_ren = rankUrl_ren.replaceAll(" ", "%20");
				list_ren = DataService.parseJsonRankDataFromString(rankUrl_ren,
						Rank.this);
				if (list_ren != null) {
					handler.sendMessage(handler.obtainMessage(200));
				} else {
					handler.sendMessage(handler.obtainMessage(400, mPullToRefreshView_ren));
				}
			}
		}.start();
	}

	private void allListener() {
		zuopin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Rank.this, "zuopinbang", "作品榜");
				// Shows the first grid, marks this tab selected and re-arms the other tab; flag 0
				// sends later pulls to this grid.
				if (b_zuo) {
					mPullToRefreshView_zuo.setVisibility(View.VISIBLE);
					mPullToRefreshView_ren.setVisibility(View.GONE);
					b_zuo = false;
					b_ren = true;
					flag = 0;
					zuopin.setTextColor(getResources().getColor(R.color.fense));
					renqi.setTextColor(getResources().getColor(R.color.baise));
					zuopin.setBackgroundResource(R.drawable.zuobiananxiaxguo);
					renqi.setBackgroundResource(R.color.touming);
				}
			}
		});
		
		renqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Rank.this, "paihangbang", "排行榜");
				if (b_ren) {
					mPullToRefreshView_ren.setVisibility(View.VISIBLE);
					mPullToRefreshView_zuo.setVisibility(View.GONE);
					b_ren = false;
					b_zuo = true;
					flag = 1;
					renqi.setTextColor(getResources().getColor(R.color.fense));
					zuopin.setTextColor(getResources().getColor(R.color.baise));
					renqi.setBackgroundResource(R.drawable.ybiananxiaxguo);
					zuopin.setBackgroundResource(R.color.touming);
				}
			}
		});
		
		grid_zuo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(list_zuo != null){
					MobclickAgent.onEvent(Rank.this, "rank_redu", list_zuo.get(position).getKey());
					// The tapped item's key and title go to the detail screen as extras; the
					// second grid opens a different detail activity with the same two extras.
					String key = list_zuo.get(position).getKey();
					String title = list_zuo.get(position).getTitle();
					Intent in = new Intent(Rank.this, RankDetail.class);
					in.putExtra("key", key);
					in.putExtra("title", title);
					startActivity(in);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
		});
		
		grid_ren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(list_ren != null){
					MobclickAgent.onEvent(Rank.this, "rank_renqi", list_ren.get(position).getKey());
					String key = list_ren.get(position).getKey();
					String title = list_ren.get(position).getTitle();
					Intent in = new Intent(Rank.this, RankDetailRen.class);
					in.putExtra("key", key);
					in.putExtra("title", title);
					startActivity(in);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only list_zuo is checked, but loadingData refetches both lists and shows the progress
		// bar again.
		if (list_zuo == null) {
			loadingData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs on the main thread, so adapters are built here rather than on the fetching threads. 100
	 * and 200 mean a grid's list is loaded; 300 means a footer pull is finished; 400 means a load
	 * failed and closes that view's header.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (list_zuo != null) {
					adapter_zuo = new RankAdapter(Rank.this, list_zuo);
					grid_zuo.setAdapter(adapter_zuo);
				}
				probar.setVisibility(View.GONE);
				if(genxin == 1){
					mPullToRefreshView_zuo.onHeaderRefreshComplete();
					genxin = 0;
				}
				break;
			case 200:
				if (list_ren != null) {
					adapter_ren = new RankAdapter(Rank.this, list_ren);
					grid_ren.setAdapter(adapter_ren);
				}
				probar.setVisibility(View.GONE);
				if(genxin == 1){
					mPullToRefreshView_ren.onHeaderRefreshComplete();
					genxin = 0;
				}
				break;
			case 300:
				if(daodi == 1){
					Toast.makeText(Rank.this, "亲，到底了哦！", Toast.LENGTH_SHORT).show();
					daodi = 0;
				}
				// flag is read when the message is handled, not when the pull started.
				if(flag == 0){
					mPullToRefreshView_zuo.onFooterRefreshComplete(1);
				}else{
					mPullToRefreshView_ren.onFooterRefreshComplete(1);
				}
				break;
			case 400:
				((PullToRefreshView) msg.obj).onHeaderRefreshComplete();
				probar.setVisibility(View.GONE);
				genxin = 0;
				break;
			}
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The view argument is not consulted; flag alone picks which grid reloads.
		if(flag == 0){
			// postDelayed runs the Runnable on the main thread after 2000 ms, so it starts a
			// worker thread for the network call rather than fetching there.
			mPullToRefreshView_zuo.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(){  
						public void run() {  
							genxin = 1;
							String query = HttpUrl.rank_zuo +city+ HttpUrl.appcookie1
									+ channel + HttpUrl.appcookie2 + versonname
									+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
									+ oid + HttpUrl.appcookie5 + oid
									+ HttpUrl.appcookie6 + selfuid;
							String sign = UtilTool.encryptionUrl(query + HttpUrl.appKey);
							String rankUrl_zuo = HttpUrl.common + query + "&sign=" + sign;
							rankUrl_zuo = rankUrl_zuo.replaceAll(" ", "%20");
							List<RankData> fresh = DataService.parseJsonRankDataFromString(rankUrl_zuo,
									Rank.this);
							// A failed reload keeps the shown list and only closes the header (400).
							if (fresh != null) {
								list_zuo = fresh;
								handler.sendMessage(handler.obtainMessage(100));
							} else {
								handler.sendMessage(handler.obtainMessage(400, mPullToRefreshView_zuo));
							}
						}
					}.start();
				}
			}, 2000);
		}else{
			mPullToRefreshView_ren.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(){  
						public void run() {
							genxin = 1;
							String query = HttpUrl.rank_ren +city+ HttpUrl.appcookie1
									+ channel + HttpUrl.appcookie2 + versonname
									+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
									+ oid + HttpUrl.appcookie5 + oid
									+ HttpUrl.appcookie6 + selfuid;
							String sign = UtilTool.encryptionUrl(query + HttpUrl.appKey);
							String rankUrl_ren = HttpUrl.common + query + "&sign=" + sign;
							rankUrl_ren = rankUrl_ren.replaceAll(" ", "%20");
							List<RankData> fresh = DataService.parseJsonRankDataFromString(rankUrl_ren,
									Rank.this);
							if (fresh != null) {
								list_ren = fresh;
								handler.sendMessage(handler.obtainMessage(200));
							} else {
								handler.sendMessage(handler.obtainMessage(400, mPullToRefreshView_ren));
							}
						}
					}.start();
				}
			}, 2000);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No further data is fetched. A footer pull only waits 500 ms, then message 300 shows the
		// end-of-list toast and closes the footer.
		daodi = 1;
		if(flag == 0){
			mPullToRefreshView_zuo.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(){  
						public void run() {  
							handler.sendMessage(handler.obtainMessage(300));
						}
					}.start();
				}
			}, 500);
		}else{
			mPullToRefreshView_ren.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(){  
						public void run() {  
							handler.sendMessage(handler.obtainMessage(300));
						}
					}.start();
				}
			}, 500);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished by default. Only
		// the dialog's positive button leaves, through the same AppMeiFaShow instance that
		// initview added this activity to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon114)
			.setTitle("美发秀秀温馨提示")
			.setMessage("亲，还需要再玩一会吗？")
			.setPositiveButton("否", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					AppMeiFaShow.getInstance().exit();
				}
			}).setNegativeButton("是", new AlertDialog.OnClickListener() {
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
