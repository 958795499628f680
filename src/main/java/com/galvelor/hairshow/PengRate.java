/*
 * Shows the rates for the eid passed in the launching Intent, as a list that loads page by page on
 * worker threads. Requests are built and signed the same way as in the message screen and report
 * to a main-thread Handler. That Handler uses code 100 for a new list, 200 for a further page, 300
 * for the last page and 400 for any failed load. Tapping a row opens Personal for that row's uid,
 * and both the back arrow and the back key finish the screen with a slide.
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
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.RateAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.PengData;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PengRate extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{
	private PullToRefreshView mPullToRefreshView = null;
	/**
	 * Last page appended to listdata; MyThread raises it and lowers it again on failure, and a
	 * successful header refresh resets it to 1.
	 */
	int page = 1;
	/**
	 * Set to 1 during a header refresh; the Handler sets it back to 0 after closing the header on
	 * 100 or 400.
	 */
	int gengxin = 0;
	ListView listview = null;
	/**
	 * Current rows, written by worker threads and read by the Handler and the item click listener;
	 * null until a load succeeds.
	 */
	List<PengData> listdata = null;
	ProgressBar probar = null;
	RateAdapter adapter = null;
	String userid,oid,channel,versonname,avatar,selfuid;
	ImageView back = null;
	Button top = null;
	String eid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pengrate);
		initview();
		initdata();
		loadingData();
		allListener();
	}
	
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		top = (Button)findViewById(R.id.dingbu_btn_pengrate);
		back = (ImageView)findViewById(R.id.pengrate_back);
		listview = (ListView)findViewById(R.id.pengrate_list);
		probar = (ProgressBar)findViewById(R.id.pengrate_progressBar);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pengrate_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	private void initdata() {
		// If the Intent has no eid, this is null, and string concatenation puts the text null into
		// each query.
		eid = getIntent().getStringExtra("eid");
		userid = UtilTool.getUserid(this);
		oid = UtilTool.getInfo(this).getOid();
		versonname = UtilTool.getInfo(this).getVersonname();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		avatar = UtilTool.getUserInfo(this).getAvatar();
	}
	
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				// The first load always asks for page=1, while MyThread takes the page from the
				// field.
				String query = HttpUrl.getrate+eid+"&page=1"+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+
						versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
						HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
				// The sign parameter is computed over the query plus the app key, and spaces in
				// the URL are then escaped as %20.
				String path = HttpUrl.common+query+"&sign="+UtilTool.encryptionUrl(query+HttpUrl.appKey);
				String url = path.replaceAll(" ", "%20");
				// Assigned before posting, so the Handler reads the new list when it builds the
				// adapter.
				listdata = DataService.parseJsonRateDataFromString(url, PengRate.this);
				if(listdata != null){
					handler.sendMessage(handler.obtainMessage(100));
				}else{
					handler.sendMessage(handler.obtainMessage(400));
				}
			};
		}.start();
	}
	
	private void allListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps before the first load are ignored; position indexes listdata, so the
				// adapter must be showing that list.
				if(listdata != null){
					Intent intent = new Intent(PengRate.this,Personal.class);
					intent.putExtra("uid", listdata.get(position).getUid());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 2 seconds on the main thread before the footer load starts.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// MyThread runs on its own worker thread and reports through handler.
				new Thread(new MyThread()).start();
			}
		}, 2000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(){
					@Override
					public void run() {
						// gengxin = 1 makes case 100 or, on failure, case 400 close the header.
						// A failure keeps the rows shown and the page reached.
						gengxin = 1;
						String query = HttpUrl.getrate+eid+"&page=1"+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+
								versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
								HttpUrl.appcookie6+selfuid;
						String path = HttpUrl.common+query+"&sign="+UtilTool.encryptionUrl(query+HttpUrl.appKey);
						String url = path.replaceAll(" ", "%20");
						List<PengData> list = DataService.parseJsonRateDataFromString(url, PengRate.this);
						if(list != null){
							// listdata is replaced only on success, and page returns to 1 so the
							// next footer pull requests page 2.
							listdata = list;
							page = 1;
							handler.sendMessage(handler.obtainMessage(100));
						}else{
							handler.sendMessage(handler.obtainMessage(400));
						}
					}
				}.start();
			}
		}, 2000);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Each 100 makes a new RateAdapter over listdata, which replaces whatever the list
				// showed before.
				if(listdata != null){
					adapter = new RateAdapter(PengRate.this, listdata, listview, top);
					listview.setAdapter(adapter);
				}
				if(gengxin == 1){
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin = 0;
				}
				break;
			case 200:
				// Codes 200 and 300 come only from MyThread after rows were added to the current
				// list, so the existing adapter only needs notifying.
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;	
			case 300:
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete(1);
				Toast.makeText(PengRate.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
			// A load that failed: the rows shown stay, and the header or footer pulled closes.
			case 400:
				if(gengxin == 1){
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin = 0;
				}
				// Runs on every 400, including a failed first load or header refresh.
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;
			}
			probar.setVisibility(View.GONE);
		}
	};
	
	// Loads the next page and appends it to the current list
	class MyThread implements Runnable{
		@Override
		public void run() {
			// Raised before the request so the query names the next page.
			page++;
			String query = HttpUrl.getrate+eid+"&page="+page+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+
					versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
					HttpUrl.appcookie6+selfuid;
			String path = HttpUrl.common+query+"&sign="+UtilTool.encryptionUrl(query+HttpUrl.appKey);
			String url = path.replaceAll(" ", "%20");
			List<PengData> list = DataService.parseJsonRateListDataFromString(listdata, url, PengRate.this);
			if(list != null){
				// fewer than 10 items per loaded page means there is no more data
				if(list.size()<page*10){
					// Example: with page 2, 14 rows are fewer than 20, so 300 reports the end; 20
					// rows give 200.
					handler.sendMessage(handler.obtainMessage(300));
				}else{
					handler.sendMessage(handler.obtainMessage(200));
				}
			}else{
				// Lowering page again makes the next footer pull request the same page.
				page--;
				handler.sendMessage(handler.obtainMessage(400));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the left-slide animation, and the event still goes on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the message screen, resuming does not reload the list here; only the analytics
		// session is resumed.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
