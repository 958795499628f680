/*
 * Shows the signed-in user's messages in a grid that loads page by page from the server. Each
 * fetch builds a query from the stored app and user fields, signs it with UtilTool.encryptionUrl
 * and runs on a new thread. The thread reports to the Handler by a numeric code, and the Handler
 * then builds or refreshes the NewsAdapter and closes the pull-to-refresh header or footer. The
 * fields page, gengxin and listxiaoxi are shared between those threads and the main thread.
 * onCreate must call initview before loadingData, because loadingData shows probar, and initdata
 * before it, because the request needs the user fields.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.NewsAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.IntegralData;

import java.util.List;

@SuppressLint("HandlerLeak")
public class News extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{
	private PullToRefreshView mPullToRefreshView = null;
	/**
	 * Number of the last page loaded into listxiaoxi. MyThread raises it, a failed footer load
	 * lowers it again, and a successful header refresh sets it back to 1.
	 */
	int page = 1;
	/**
	 * Set to 1 when a header refresh starts, so that a later case 100 also closes the header.
	 */
	int gengxin = 0;
	GridView grid = null;
	Button top = null;
	/**
	 * Current rows, written by worker threads and read on the main thread by the Handler and the
	 * click listener. It stays null until a fetch succeeds, and onResume checks for that null.
	 */
	List<IntegralData> listxiaoxi = null;
	ProgressBar probar = null;
	NewsAdapter adapter = null;
	ImageView nothing = null;
	ImageView shuaxin = null;
	/**
	 * Request fields copied once in initdata; only selfuid is read again, before a manual reload.
	 */
	String userid,oid,channel,versonname,avatar,selfuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		initview();
		initdata();
		loadingData();
		allListener();
	}
	
	/**
	 * Registers the activity with AppMeiFaShow, whose exit() the back-key dialog calls, and sets
	 * this activity as both the header and the footer listener.
	 */
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		top = (Button)findViewById(R.id.dingbu_btn_news);
		grid = (GridView)findViewById(R.id.news_list);
		probar = (ProgressBar)findViewById(R.id.news_progressBar);
		shuaxin = (ImageView)findViewById(R.id.news_shuaxin);
		nothing = (ImageView)findViewById(R.id.news_nothing);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.news_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	private void initdata() {
		userid = UtilTool.getUserid(this);
		oid = UtilTool.getInfo(this).getOid();
		versonname = UtilTool.getInfo(this).getVersonname();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		avatar = UtilTool.getUserInfo(this).getAvatar();
	}
	
	/**
	 * Shows the progress bar and fetches the current page on a new thread. It posts 100 for a
	 * non-null list and 400 otherwise, and the Handler hides the bar again for every code.
	 */
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				String temp = HttpUrl.xiaoxi+page+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+versonname+
						HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
						HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
				// The signature is computed over the query plus the app key and added as sign;
				// spaces anywhere in the final URL are then escaped as %20.
				String temp2 = HttpUrl.common+temp+"&sign="+UtilTool.encryptionUrl(temp+HttpUrl.appKey);
				String url = temp2.replaceAll(" ", "%20");
				// listxiaoxi is assigned before the message is posted, so the Handler already sees
				// the new list when it runs.
				listxiaoxi = DataService.parseJsonXiaoxiFromString(url, News.this);
				if(listxiaoxi != null){
					handler.sendMessage(handler.obtainMessage(100));
				}else{
					handler.sendMessage(handler.obtainMessage(400));
				}
			};
		}.start();
	}
	
	private void allListener() {
		shuaxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A getLogin value of 0 opens Login with request code 100 instead of reloading.
				if(UtilTool.getLogin(getApplicationContext()) == 0){
					Intent intent = new Intent(News.this, Login.class);
					startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				}else{
					// The uid is read again because the user may have logged in through Login.
					selfuid = UtilTool.getUserInfo(getApplicationContext()).getUid();
					loadingData();
				}
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores taps before any list has loaded; position indexes listxiaoxi directly,
				// so the rows shown must come from that list.
				if(listxiaoxi != null){
					MobclickAgent.onEvent(News.this,"wodexiaoxi","我的消息");
					Intent intent = new Intent(News.this,PengComment.class);
					intent.putExtra("eid", listxiaoxi.get(position).getEid());
					intent.putExtra("flag", 20);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 2 second delay, MyThread runs on a new worker thread, so the request does not
		// freeze the UI.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new MyThread()).start();
			}
		}, 2000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 2 second delay, a worker thread fetches page 1 again and resets page. Failure
		// posts 300, which only closes the header and keeps the current list, adapter and page.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(){
					@Override
					public void run() {
						// Set before the request so that the Handler closes the header when 100
						// arrives.
						gengxin = 1;
						String temp = HttpUrl.xiaoxi+1+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+versonname+
								HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
								HttpUrl.appcookie6+selfuid;
						String temp2 = HttpUrl.common+temp+"&sign="+UtilTool.encryptionUrl(temp+HttpUrl.appKey);
						String url = temp2.replaceAll(" ", "%20");
						List<IntegralData> fresh = DataService.parseJsonXiaoxiFromString(url, News.this);
						if(fresh != null){
							// The fresh list replaces the old one only on success, and resetting
							// page to 1 makes the next footer pull ask for page 2.
							listxiaoxi = fresh;
							page = 1;
							handler.sendMessage(handler.obtainMessage(100));
						}else{
							handler.sendMessage(handler.obtainMessage(300));
						}
					}
				}.start();
			}
		}, 2000);
	}
	
	/**
	 * Codes: 100 is a new list, 200 is more pages, 300 is a failed header refresh, 400 is an empty
	 * first load, 500 is the last page, and 600 is a failed further page.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if(listxiaoxi != null){
					// Each 100 builds a new adapter over the current list instead of notifying the
					// old one, so the grid shows the replaced list.
					adapter = new NewsAdapter(News.this, listxiaoxi, grid, top);
					grid.setAdapter(adapter);
				}
				if(gengxin == 1){
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				nothing.setVisibility(View.GONE);
				break;
			case 200:
				// Only MyThread sends 200 and 500, after the next page has been added to the
				// current list, so notifying the existing adapter redraws the longer grid.
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;	
			case 300:
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case 400:
				nothing.setVisibility(View.VISIBLE);
				Toast.makeText(News.this, "亲，暂时没有你的消息哦！", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete(1);
				Toast.makeText(News.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
			case 600:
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
			// Raised before the request so the URL asks for the next page.
			page++;
			String temp = HttpUrl.xiaoxi+page+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+versonname+
					HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
					HttpUrl.appcookie6+selfuid;
			String temp2 = HttpUrl.common+temp+"&sign="+UtilTool.encryptionUrl(temp+HttpUrl.appKey);
			String url = temp2.replaceAll(" ", "%20");
			// The current list is passed in with the URL, and the page is appended to it. If the
			// result is null, the list is kept, page steps back and 600 closes the footer.
			if(DataService.parseJsonXiaoxiListFromString(listxiaoxi, url, News.this) != null){
				// fewer than 10 items per loaded page means there is no more data
				if(listxiaoxi.size()<page*10){
					// Example: on page 3, 27 rows are fewer than 30, so 500 reports the end, while
					// 30 rows give 200 and allow another pull.
					handler.sendMessage(handler.obtainMessage(500));
				}else{
					handler.sendMessage(handler.obtainMessage(200));
				}
			}else{
				page--;
				handler.sendMessage(handler.obtainMessage(600));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs the load again while no list has arrived, so a failed or empty fetch is retried
		// each time the screen comes back.
		if(listxiaoxi == null){
			loadingData();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a dialog instead of closing the screen. The positive button calls
		// AppMeiFaShow exit(), the negative one only dismisses the dialog, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon114)
					.setTitle("美发秀秀温馨提示")
					.setMessage("亲，还需要再玩一会吗？")
					.setPositiveButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppMeiFaShow.getInstance().exit();
								}
							})
					.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
