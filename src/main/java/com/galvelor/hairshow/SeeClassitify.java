/*
 * Shows a grid of hair styles for one category, chosen by the launching intent: flag 1 selects
 * category "16" with a fixed title, otherwise the "cid" and "name" extras are used. Pages are
 * fetched on worker threads as signed URLs, and the results reach the main thread as Handler
 * message codes. A pull-down reloads page 1 and replaces data; a pull-up extends the same list and
 * refreshes the adapter, counting 10 rows per page. The back key and the back arrow both finish
 * the activity with a slide animation.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.SeeAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.SeeHairInfo;

import java.util.List;

/**
 * Grid of hair styles for one category, paged by pull-to-refresh. Handler codes: 100 means page 1
 * is loaded, 200 means more rows were appended, 300 means the last page was reached, 400 means the
 * initial load failed (shows a toast), 500 means a header refresh failed, and 600 means a next-page
 * load failed.
 */
@SuppressLint("HandlerLeak")
public class SeeClassitify extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Passed to SeeAdapter on code 100 and handed to the parser to be extended by next-page loads.
	 */
	List<SeeHairInfo> data=null;
	SeeAdapter adaptor=null;
	SeeAdapter adaptor2=null;
	GridView grid=null;
	Button top=null;
	ProgressBar probar=null;
	ImageView see_back=null;
	TextView tv_title=null;
	private PullToRefreshView mPullToRefreshView=null;
	/**
	 * Number of the last page requested, starting at 1; it is reset to 1 by a header refresh.
	 */
	int page=1;
	/**
	 * Set to 1 only by a header refresh, so the code-100 handler closes the header spinner and
	 * then clears it.
	 */
	int gengxin=0;
	int flag=0;
	/**
	 * Category id placed in every request URL; initdata sets it from the intent.
	 */
	String cid;
	String title;
	String keywords;
	String versonname;
	String userid;
	String oid;
	String channel;
	String selfuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seeclassify);
		// initview must come first, because initdata writes the title into tv_title.
		initview();
		initdata();
		loadingData();
		allListener();
	}



	/**
	 * Makes a single page-1 attempt; if it fails, data stays null, and since onResume does not
	 * retry, only a pull-down can load the list.
	 */
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				// The query has the same shape as a refresh or next-page request, with cid and the
				// current page after the seehairclassification prefix.
				String commonurl=HttpUrl.seehairclassification+cid+"&page="+page+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
						+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid
						+HttpUrl.appcookie6+selfuid;
				// The signature is encryptionUrl over the query plus appKey; the key itself is not
				// added to the URL.
				String realurl=HttpUrl.common+commonurl+"&sign="+UtilTool.encryptionUrl(commonurl+HttpUrl.appKey);
				realurl=realurl.replaceAll(" ", "%20");
				data=DataService.parseJsonSeeFromString(realurl,SeeClassitify.this);
				if(data!=null){
						handler.sendMessage(handler.obtainMessage(100));
					}else{
						handler.sendMessage(handler.obtainMessage(400));
					}
			}

		}.start();
	}
	private void allListener() {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored until a page-1 load has set data; position must match the index
				// in data.
				if(data!=null){
					SeeHairInfo bean=data.get(position);
					Intent intent=new Intent(SeeClassitify.this,HairInfo.class);
					intent.putExtra("url", bean.getXiaotu());
					intent.putExtra("eid", bean.getEid());
					intent.putExtra("title", bean.getTitle());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		see_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SeeClassitify.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		tv_title=(TextView) findViewById(R.id.see_title);
		see_back=(ImageView) findViewById(R.id.see_back);
		grid=(GridView) findViewById(R.id.see_grid);
		probar=(ProgressBar) findViewById(R.id.see_probar);
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.see_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		top=(Button) findViewById(R.id.dingbu_btn_see);
	}
	private void initdata(){
		Intent intent=getIntent();
		// With no "flag" extra this defaults to 0, so the category comes from the extras.
		flag=intent.getIntExtra("flag", 0);
		if(flag==1){
			cid="16";
			tv_title.setText("男生发型");
		}else{
			// If the "cid" extra is absent this is null, and string concatenation then writes
			// "null" into the URL.
			cid=intent.getStringExtra("cid");
			title=intent.getStringExtra("name");
			tv_title.setText(title);
		}
		versonname=UtilTool.getInfo(this).getVersonname();
		userid=UtilTool.getUserid(this);
		oid=UtilTool.getInfo(this).getOid();
		channel=UtilTool.getInfo(this).getChannel();
		selfuid=UtilTool.getUserInfo(this).getUid();
	}
	@Override
	protected void onResume() {
		// Unlike a retrying onResume, this only reports to analytics and does not reload.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {				
			@Override
			public void run() {
				// page is raised on the UI thread before the worker starts, so the URL asks for
				// the next page.
				page++;
				new Thread(){
					public void run() {
						String commonurl=HttpUrl.seehairclassification+cid+"&page="+page+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
								+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid
								+HttpUrl.appcookie6+selfuid;
						String realurl=HttpUrl.common+commonurl+"&sign="+UtilTool.encryptionUrl(commonurl+HttpUrl.appKey);
						realurl=realurl.replaceAll(" ", "%20");
						// The parser appends to data and returns it, or null when nothing was read.
						List<SeeHairInfo> list=DataService.parseJsonSeelistFromString(realurl, data, SeeClassitify.this);
						if(list!=null){
							// Assumes 10 rows per page over all rows loaded so far; on page 2 a
							// list of 17 rows is under 20, so code 300 reports the end.
							if(list.size()<page*10){
								handler.sendMessage(handler.obtainMessage(300));
							}else{
								handler.sendMessage(handler.obtainMessage(200));
							}
							
						}else{
							// A failed load keeps the list and asks for this page again next time.
							page--;
							handler.sendMessage(handler.obtainMessage(600));
						}
					};
				}.start();
			}
		}, 1000);
		
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {				
			@Override
			public void run() {
				new Thread(){
					public void run() {
						// Set before the request, so a successful load's code 100 closes the
						// header spinner.
						gengxin=1;
						page=1;
						String commonurl=HttpUrl.seehairclassification+cid+"&page="+page+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
								+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid
								+HttpUrl.appcookie6+selfuid;
						String realurl=HttpUrl.common+commonurl+"&sign="+UtilTool.encryptionUrl(commonurl+HttpUrl.appKey);
						realurl=realurl.replaceAll(" ", "%20");
						// A failed refresh keeps the list the grid shows.
						List<SeeHairInfo> list=DataService.parseJsonSeeFromString(realurl,SeeClassitify.this);
						if(list!=null){
							// The fresh list replaces data, and the handler builds a new adapter
							// over it.
							data=list;
							handler.sendMessage(handler.obtainMessage(100));
						}else{
							handler.sendMessage(handler.obtainMessage(500));
						}
					};
				}.start();
			}
		}, 1000);
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same left slide as the back arrow; the event is still passed to
		// super and its result returned.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}



	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				 // A new adapter is built over data every time page 1 arrives, including after
				 // each refresh.
				 adaptor=new SeeAdapter(SeeClassitify.this, data, grid, top);
				 grid.setAdapter(adaptor);
				if(gengxin==1){
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin=0;
				}
				break;
			case 200:
				// Codes 200 and 300 reuse the adapter from an earlier code 100, so a page-1 load
				// must have finished first.
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 300:
				Toast.makeText(SeeClassitify.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 400:
				// Code 400 comes only from the first load, where no header spinner is open, so it
				// shows a toast instead.
				Toast.makeText(SeeClassitify.this, "亲，暂没有数据哦！", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case 600:
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			}
			// Runs for every code, so any finished load hides the progress bar.
			probar.setVisibility(View.GONE);
		}	
	};

}
