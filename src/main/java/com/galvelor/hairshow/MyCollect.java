/*
 * Shows the user's collected hairstyles in a pull-to-refresh grid, taken from the server when
 * logged in and from the local DataHelper table otherwise. Network requests run on worker threads.
 * These threads write the shared fields listdata, page and genxin, then post a numeric code to the
 * main-thread handler. The handler binds the adapter, copies server items into the local table and
 * ends the header or footer refresh. onCreate must run initview and initdata before loadingData,
 * because the loaders use the views, db and request values those two set. A dialog can upload
 * every locally stored collection id to the account, and tapping a cell opens HairInfo on the
 * whole list.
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
import com.galvelor.hairshow.adapter.CollectAdatper;
import com.galvelor.hairshow.db.DataHelper;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.SeeHairInfo;

import java.io.Serializable;
import java.util.List;

/**
 * HandlerLeak is suppressed because the handler below is an anonymous inner class that holds the
 * activity.
 */
@SuppressLint("HandlerLeak")
public class MyCollect extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView = null;
	GridView grid = null;
	List<SeeHairInfo> listdata = null;
	ProgressBar probar = null;
	CollectAdatper adapter = null;
	ImageView nothing = null;
	ImageView flash = null;
	Button top = null;
	DataHelper db = null;
	/**
	 * Set to 1 only by a header pull, so the handler knows to close the header spinner rather than
	 * the footer one.
	 */
	int genxin = 0;
	/**
	 * Last server page loaded; the footer check assumes 20 items per page.
	 */
	int page = 1;
	/**
	 * Request parameters concatenated into every server URL; selfuid is refreshed in onResume.
	 */
	String userid, versonname, oid,channel,selfuid;
	/**
	 * Raw reply of the sync upload, written by its worker thread and read by case 500.
	 */
	String respon;
	/**
	 * Created on the main thread, so every code posted by the workers is handled there: 100 binds
	 * a freshly fetched first page, 200 and 300 follow a next page (300 also says there is no
	 * more), 400 falls back to the local table, 500 reports the sync and 600 only ends a failed
	 * footer pull.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				grid.setVisibility(View.VISIBLE);
				if (listdata != null) {
					adapter = new CollectAdatper(MyCollect.this, listdata,
							probar, grid,top);
					grid.setAdapter(adapter);
				}
				// listdata is non-null here because 100 is only posted after a non-null fetch.
				int len = listdata.size();
				if (len != 0) {
					// Copies each shown item into the local table, inserting only when findEid
					// gives back an empty eid, so repeated refreshes add no duplicates and loadDB
					// can show them later.
					for (int i = 0; i < len; i++) {
						String eid = listdata.get(i).getEid();
						SeeHairInfo sinf = db.findEid(eid);
						if (sinf.getEid().equals("")) {
							db.insertEid(eid, listdata.get(i).getTitle(),
									listdata.get(i).getXiaotu());
						}
					}
				}
				if (genxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					genxin = 0;
				}
				nothing.setVisibility(View.GONE);
				break;
			case 200:
				grid.setVisibility(View.VISIBLE);
				// The parser appended the new page into the list this adapter already holds, so a
				// notify is enough; the new items are then copied locally as in case 100.
				adapter.notifyDataSetChanged();
				int len1 = listdata.size();
				if (len1 != 0) {
					for (int i = 0; i < len1; i++) {
						String eid = listdata.get(i).getEid();
						SeeHairInfo sinf = db.findEid(eid);
						if (sinf.getEid().equals("")) {
							db.insertEid(eid, listdata.get(i).getTitle(),
									listdata.get(i).getXiaotu());
						}
					}
				}
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;
			case 300:
				adapter.notifyDataSetChanged();
				// Toast saying there is no more data, shown when the list came back shorter than
				// page * 20.
				Toast.makeText(getApplicationContext(), "没有更多数据哦",
						Toast.LENGTH_SHORT).show();
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;
			case 400:
				// No server data or logged out: show the local table, then close whichever pull
				// caused this, the header when genxin is set and the footer otherwise.
				loadDB();
				if (genxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					genxin = 0;
				} else {
					mPullToRefreshView.onFooterRefreshComplete(1);
				}
				break;
			case 500:
				// A non-null JsonRespon result counts as a successful sync; otherwise a try-later
				// toast appears.
				if(UtilTool.JsonRespon(getApplicationContext(), respon)!=null){
					Toast.makeText(MyCollect.this, "同步成功O(∩_∩)~！", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MyCollect.this, "请求失败，请稍后请求！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 600:
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;
			}
			// Runs after every code, so the progress bar is hidden whatever the message was.
			probar.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);

		initview();
		initdata();
		loadingData();
		allListener();
	}

	/**
	 * Registers the activity with AppMeiFaShow, whose exit the back-key dialog calls, and makes
	 * this activity receive both pull gestures.
	 */
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		top = (Button) findViewById(R.id.dingbu_btn_mycollect);
		grid = (GridView) findViewById(R.id.mycollect_grid);
		probar = (ProgressBar) findViewById(R.id.mycollect_progressBar);
		flash = (ImageView) findViewById(R.id.mycollect_flash);
		nothing = (ImageView) findViewById(R.id.mycollect_nothing);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mycollect_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void initdata() {
		db = new DataHelper(this);

		// 获取渠道号跟虚拟id
		userid = UtilTool.getUserid(this);
		versonname = UtilTool.getInfo(this).getVersonname();
		oid = UtilTool.getInfo(this).getOid();
		channel=UtilTool.getInfo(this).getChannel();
		selfuid=UtilTool.getUserInfo(this).getUid();

	}

	/**
	 * Logged-in users get a server fetch off the main thread with the progress bar shown; others
	 * see the local table at once on the calling thread.
	 */
	private void loadingData() {
		if(UtilTool.getLogin(getApplicationContext())==1){
			probar.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					loadimgdata();
				};
			}.start();
		}else{
			loadDB();
		}
	}

	/**
	 * Touches views, so it must run on the main thread; the empty image replaces the grid when the
	 * table has no rows.
	 */
	private void loadDB() {
		listdata = db.findAll();
		// Set even for an empty table, so a next page finds an adapter over this list.
		adapter = new CollectAdatper(this, listdata, probar, grid,top);
		grid.setAdapter(adapter);
		if (listdata.size() == 0) {
			nothing.setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
		} else {
			grid.setVisibility(View.VISIBLE);
			nothing.setVisibility(View.GONE);
		}
		probar.setVisibility(View.GONE);
	}

	/**
	 * Builds a page-1 query from the request values, signs it with encryptionUrl over the query
	 * plus appKey and escapes spaces as %20. The parsed list replaces listdata, and a null result
	 * falls back to the local table through code 400.
	 */
	private void loadimgdata() {
		String url = HttpUrl.getcollect + "1"
				+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2
				+ versonname + HttpUrl.appcookie3 + userid
				+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid+HttpUrl.appKey;
		String path = (HttpUrl.common + url + "&sign=" + UtilTool
				.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ", "%20");
		listdata = DataService.parseJsonCollectDataDetailFromString(path, this);
		if (listdata != null) {
			handler.sendMessage(handler.obtainMessage(100));
		} else {
			handler.sendMessage(handler.obtainMessage(400));
		}
	}

	private void allListener() {
		flash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(MyCollect.this)
						.setIcon(R.drawable.icon114)
						.setTitle("美发秀秀温馨提示")
						.setMessage("亲，是否同步本地收藏到账号？下次登录可以查看所有收藏过得发型哦！")
						.setPositiveButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MobclickAgent.onEvent(MyCollect.this, "mycollect2", "取消同步");
										dialog.dismiss();
										
									}
								}).setNegativeButton("是",							
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Yes choice: a logged-out user is sent to Login
												// first; otherwise the upload needs getNetworkState
												// to return 1 or 2.
												MobclickAgent.onEvent(MyCollect.this, "mycollect1", "同步账号");
												if(UtilTool.getLogin(MyCollect.this)==0){
													Intent intent1 = new Intent(MyCollect.this, Login.class);
													startActivityForResult(intent1, 100);
													overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
													
												}else{
													int networkState = UtilTool.getNetworkState(getApplicationContext());
													if (networkState == 1||networkState==2) {
														//同步
														new Thread(){
															public void run() {
																//提交网络请求
																List<SeeHairInfo> list = db.findAll();
																String eids ="";
																String match = "";
																int len = 0;
																if(list!=null){
																	len = list.size();
																}
																for(int i =0;i<len;i++){
																	eids = eids + "#" + list.get(i).getEid();
																	match = match + "#"+"z";
																}
																if(!eids.equals("")){
																	eids = eids.substring(1);
																	match=match.substring(1);
																}
																String url = HttpUrl.postcollect+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+HttpUrl.appcookie6+selfuid;
																String path = (HttpUrl.common+url+"&sign="+UtilTool.encryptionUrl(url+HttpUrl.appKey)).replaceAll(" ", "%20");
																// The reply is kept in respon so case 500 can parse
																// it on the main thread.
																respon = HttpPostUtil.postCollect(path, eids,match);
																handler.sendMessage(handler.obtainMessage(500));
															};
														}.start();
													} else {
														Toast.makeText(MyCollect.this,
																"亲，请检查你的网络哦！", Toast.LENGTH_SHORT).show();
													}
												}
												
											}
										}).show();
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the whole list and the tapped position with f=1 under request code 1,
				// which onActivityResult checks; Login is started with code 100 instead.
				if (listdata != null) {
					Intent intent = new Intent(MyCollect.this, HairInfo.class);
					intent.putExtra("list", (Serializable) listdata);
					intent.putExtra("position", position);
					intent.putExtra("f", 1);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
		});
	}
	
	/**
	 * Only a HairInfo result whose f is 2 or 3 reloads; a missing f defaults to 1 and keeps the
	 * current list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&data!=null){
			int f = data.getIntExtra("f", 1);
			if(f==2||f==3){
				loadingData();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Read again on each resume so a login made in another screen is used by later requests;
		// the list reloads only when it is null or empty.
		selfuid=UtilTool.getUserInfo(getApplicationContext()).getUid();
		if (listdata == null) {
			loadingData();
		} else if (listdata.size() == 0) {
			loadingData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second before loading the next page.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs on a new thread, so the request does not hold up the UI.
				new Thread(new MyThread()).start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After one second, reloads from page 1 on a worker thread; genxin = 1 tells the handler
		// to close the header, not the footer.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				new Thread() {
					public void run() {
						genxin = 1;
						page = 1;
						if (UtilTool.getLogin(getApplicationContext()) == 1) {
							String url = HttpUrl.getcollect
									+ page + HttpUrl.appcookie1 + channel
									+ HttpUrl.appcookie2 + versonname
									+ HttpUrl.appcookie3 + userid
									+ HttpUrl.appcookie4 + oid
									+ HttpUrl.appcookie5 + oid
									+ HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
							String path = (HttpUrl.common + url + "&sign=" + UtilTool
									.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ",
									"%20");
							listdata = DataService
									.parseJsonCollectDataDetailFromString(path,
											MyCollect.this);
							if (listdata != null) {
								handler.sendMessage(handler.obtainMessage(100));
							} else {
								handler.sendMessage(handler.obtainMessage(400));
							}
						} else {
							handler.sendMessage(handler
									.obtainMessage(400));
						}
					};
				}.start();
			}
		}, 1000);
	}

	/**
	 * Loads the next page for a footer pull. After the parser appends, a list shorter than page *
	 * 20 means the server ran out: page 2 with 35 items gives 35 < 40 and code 300, while 40 items
	 * gives 200. Logged-out users get the local table through 400.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			if (UtilTool.getLogin(getApplicationContext()) == 1) {
				page++;
				String url = HttpUrl.getcollect
						+ page + HttpUrl.appcookie1 + channel
						+ HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
						+ oid + HttpUrl.appcookie5+oid+HttpUrl.appcookie6+ selfuid+HttpUrl.appKey;
				String path = (HttpUrl.common + url + "&sign=" + UtilTool
						.encryptionUrl(url + HttpUrl.appKey)).replaceAll(" ",
						"%20");
				// The parser appends to listdata and returns it, or null when nothing was read.
				List<SeeHairInfo> list = DataService
						.parseJsonCollectListDataDetailFromString(listdata, path,
								MyCollect.this);
				if (list != null) {
					if (list.size() < page * 20) {
						handler.sendMessage(handler.obtainMessage(300));
					} else {
						handler.sendMessage(handler.obtainMessage(200));
					}
				} else {
					// A failed load keeps the list and asks for this page again next time.
					page--;
					handler.sendMessage(handler.obtainMessage(600));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(400));
			}
		}
	}
	
	/**
	 * The back key is consumed and asks whether to stay longer; the no choice on the positive
	 * button calls AppMeiFaShow exit, and the yes choice only closes the dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(MyCollect.this).setIcon(R.drawable.icon114)
			.setTitle("美发秀秀温馨提示")
			.setMessage("亲，还需要再玩一会吗？")
			.setPositiveButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//启动退出管理
					AppMeiFaShow.getInstance().exit();
				}
			}).setNegativeButton("是", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
