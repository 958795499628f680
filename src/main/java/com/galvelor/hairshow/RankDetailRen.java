/*
 * Shows a popularity ranking as a list of users that can be pulled down to reload. onCreate binds
 * the views, registers this activity for both pull directions and reads the key and title from the
 * intent. It then starts a background fetch that passes the parsed list to the main-thread handler
 * in message 100, or posts 300 on failure. Pulling up never loads more and only shows a toast
 * about the 30-entry limit before closing the footer. Tapping a row opens Personal for that user.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.RankDetailRenAdataper;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.RankData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 这是人气榜二级页面
 */
@SuppressLint("HandlerLeak")
public class RankDetailRen extends Activity implements PullToRefreshView.OnHeaderRefreshListener , PullToRefreshView.OnFooterRefreshListener {

	ListView listview = null;
	ImageView back = null;
	Button top = null ;
	ProgressBar probar = null ;//页面等待dialog
	TextView title = null ;
	
	/**
	 * Replaced only on the main thread by message 100, together with the adapter, so the positions
	 * the click listener reads always match the rows shown.
	 */
	List<RankData> list = null;
	List<RankData> map = null ;
	
	PullToRefreshView mPullToRefreshView = null ;//下拉刷新
	
	String versonname = null , userid = null , oid = null , channel = null , selfuid = null , key = null;
	
	/**
	 * Rebuilt on every successful reload instead of being updated in place.
	 */
	RankDetailRenAdataper ada = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankdetailren);
		initview();
		initdata();
		loadingData();
		allListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.rankdetailren_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(RankDetailRen.this);
		mPullToRefreshView.setOnFooterRefreshListener(RankDetailRen.this);
		
		title = (TextView)findViewById(R.id.rankdetailre_title);
		back = (ImageView)findViewById(R.id.rankdetailre_back);
		listview = (ListView)findViewById(R.id.rankdetailre_list);
		top = (Button)findViewById(R.id.dingbu_btn_rankdetailre);
		probar = (ProgressBar)findViewById(R.id.rankdetailreprobar);
	}
	
	/**
	 * 初始化数据
	 */
	private void initdata() {
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		title.setText(intent.getStringExtra("title"));
		
		
		versonname = UtilTool.getInfo(RankDetailRen.this).getVersonname();
		userid = UtilTool.getUserid(RankDetailRen.this);
		oid = UtilTool.getInfo(RankDetailRen.this).getOid();
		channel = UtilTool.getInfo(RankDetailRen.this).getChannel();
		selfuid = UtilTool.getUserInfo(RankDetailRen.this).getUid();
	}
	
	/**
	 * 加载网络数据
	 */
	private void loadingData() {
		new Thread() {
			public void run() {
				String city = UtilTool.getUserInfo(RankDetailRen.this).getCity();
				if (city.equals("")) {
					city = UtilTool.getInfo(RankDetailRen.this).getCity();
					if (city.equals("")) {
						city = "上海";
					}
				}
				try {
					city = URLEncoder.encode(city, "utf8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				// Each of the three limit parameters asks for 30 entries, which matches the footer
				// toast; the sign is computed over this query plus HttpUrl.appKey before spaces
				// become %20.
				String str = HttpUrl.rank_rendetail + key + "&city=" + city
						+ "&wlimit=30"+ "&alimit=30"+ "&elimit=30"
						+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2
						+ versonname + HttpUrl.appcookie3 + userid
						+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid;
				String path = (HttpUrl.common + str + "&sign=" + UtilTool
						.encryptionUrl(str + HttpUrl.appKey)).replaceAll(" ", "%20");
				List<RankData> fresh = DataService.parseJsonRankrenDataDetailFromString(path, RankDetailRen.this);
				
				// A non-null result goes to message 100, which replaces the list and adapter
				// together; a failure posts 300, which keeps them and closes the header.
				if (fresh != null) {
					handler.sendMessage(handler.obtainMessage(100, fresh));
				} else {
					handler.sendMessage(handler.obtainMessage(300));
				}
			}
		}.start();
		
	}
	
	/**
	 * 设置监听器
	 */
	 private void allListener() {
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(RankDetailRen.this, (position)+"", "人气榜排行点击");
				// Rows exist only after message 100 has set both list and adapter, so list is
				// filled here; the analytics call passes the row position as the event id.
				String uid = list.get(position).getUid();
				Intent intent = new Intent(RankDetailRen.this, Personal.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
			}
		});
		 back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(android.view.View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);  
			}
		 });	 
	 }
	 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				MobclickAgent.onEvent(RankDetailRen.this, "RankDetailRen", key);
				// Only loadingData posts 100, and always with its parsed List<RankData> as obj, so
				// the unchecked cast matches what is sent.
				list = (List<RankData>) msg.obj;
				ada = new RankDetailRenAdataper(RankDetailRen.this, list, listview);
				listview.setAdapter(ada);
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case 300:
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case 200:
				Toast.makeText(RankDetailRen.this, "亲，只有前30名哦！", Toast.LENGTH_SHORT).show();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
			// Hidden after every message, and loadingData never shows it again, so on later
			// reloads only the pull header shows progress.
			probar.setVisibility(View.GONE);
		};
	};
	

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After 500 ms a new thread posts 200, so the toast and onFooterRefreshComplete run on the
		// main thread; no further page is requested.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				new Thread() {
					public void run() {
						handler.sendMessage(handler.obtainMessage(200));
					}
				}.start();
			}
		}, 500);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down reloads after 1000 ms. The header stays open until message 100 or 300 arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingData();
				
			}
		}, 1000);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the left-slide animation, the same as the back image, and
		// then passes the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);  
		}
		return super.onKeyDown(keyCode, event);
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
