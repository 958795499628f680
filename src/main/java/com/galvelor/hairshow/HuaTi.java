/*
 * Shows a list of topics fetched from the server in pages, and lets the user open one. Each load
 * builds a signed query from the device and user fields captured in initdata. It runs the network
 * call on a worker thread and posts a numeric code to handler, which updates the list and the
 * pull-to-refresh view on the UI thread. The fields page, gengxin and listdata are shared between
 * those worker threads and the handler. onCreate must run initview and initdata before
 * loadingdata, because the request and the progress bar rely on them. Tapping a topic opens
 * HuaTiList with that topic's text.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.HuaTiAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.HuaTiData;

import java.util.List;

/**
 * 话题页
 */
@SuppressLint("HandlerLeak")
public class HuaTi extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	Button top = null;
	ListView listView = null;
	private PullToRefreshView mPullToRefreshView = null;

	/**
	 * Page last loaded. A pull-down that loads resets it to 1; pull-up adds 1 before building the
	 * request and takes it back when that page fails.
	 */
	int page = 1;
	/**
	 * Set to 1 by a pull-down reload so that handler knows to close the header when the result
	 * arrives; cases 100 and 300 read it, and only case 100 sets it back to 0.
	 */
	int gengxin = 0;

	/**
	 * Topics currently shown, null until a first load succeeds; pull-down replaces the list,
	 * pull-up appends to it in place, and both the item click and onResume read it.
	 */
	List<HuaTiData> listdata = null;
	ProgressBar probar = null;
	HuaTiAdapter adapter = null;

	String userid;
	String oid;
	String versonname;
	String channel;
	String selfuid;
	String avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.huati);

		initview();
		initdata();
		loadingdata();
		allListener();
	}

	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);

		probar = (ProgressBar) findViewById(R.id.huati_probar);
		listView = (ListView) findViewById(R.id.huati_list);
		top = (Button) findViewById(R.id.dingbu_btn_huati);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.huati_pull_refresh_view);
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
	 * Fetches the page held in page on a worker thread, since network calls can't run on the UI
	 * thread; the progress bar shown here is hidden by handler whatever code comes back.
	 */
	private void loadingdata() {
		probar.setVisibility(View.VISIBLE);

		new Thread() {

			public void run() {
				// The query string ends with appKey, and the signature is taken over that string
				// with appKey appended again; the sign parameter then follows the common prefix
				// and the query.
				String str = HttpUrl.gethuati + page + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid + HttpUrl.appcookie5
						+ oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;// network
																				// url+签名并加密
				String url = HttpUrl.common + str + "&sign=" + UtilTool.encryptionUrl(str + HttpUrl.appKey);
				// Spaces left in any of the joined values are escaped so the URL stays valid.
				url = url.replaceAll(" ", "%20");
				listdata = DataService.parseJsonXPFromString(url, HuaTi.this);

				if (listdata != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(300));
				}
			}
		}.start();

	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and is where the views
	 * are updated after each load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message mes) {
			// Message codes: 100 means page one loaded, 200 means more pages may follow, 300 means
			// the load failed, 400 means the last page was reached, 500 means a further page failed.
			switch (mes.what) {
			case 100:
				if (listdata != null) {
					// A new adapter is built for every page-one result, so a reload swaps in the
					// fresh list rather than merging it.
					adapter = new HuaTiAdapter(HuaTi.this, listdata, listView, top);
					listView.setAdapter(adapter);
				}
				if (gengxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin = 0;
				}
				break;
			case 200:
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 300:
				if (gengxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				break;
			case 500:
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 400:
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(HuaTi.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every code, so any load result hides the progress bar.
			probar.setVisibility(View.GONE);
		}
	};

	private void allListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listdata != null) {
					Intent intent = new Intent(HuaTi.this, HuaTiList.class);
					// The topic text becomes the "huati" extra that HuaTiList reads and
					// URL-encodes for its own requests.
					intent.putExtra("huati", listdata.get(position).getTopic());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1.5 seconds on the UI thread, then starts MyThread; the footer stays open until
		// handler gets 200, 400 or 500.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// MyThread runs on a new worker thread, so the fetch does not freeze the UI.
				new Thread(new MyThread()).start();
			}
		}, 1500);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page one after a one-second delay; the header stays open until handler gets 100
		// or 300.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					public void run() {
						gengxin = 1;
						String str = HttpUrl.gethuati + 1 + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
								+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;// network
																											// url+签名并加密
						String url = HttpUrl.common + str + "&sign=" + UtilTool.encryptionUrl(str + HttpUrl.appKey);
						url = url.replaceAll(" ", "%20");
						List<HuaTiData> fresh = DataService.parseJsonXPFromString(url, HuaTi.this);

						// A failed reload keeps the shown list and its page.
						if (fresh != null) {
							listdata = fresh;
							page = 1;
							handler.sendMessage(handler.obtainMessage(100));
						} else {
							handler.sendMessage(handler.obtainMessage(300));
						}
					}
				}.start();
			}
		}, 1000);
	}

	/**
	 * Pull-up loader for the page after the current one, run on its own worker thread.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			page++;
			String str = HttpUrl.gethuati + page + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid
					+ HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;// network
																	// url+签名并加密
			String url = HttpUrl.common + str + "&sign=" + UtilTool.encryptionUrl(str + HttpUrl.appKey);
			url = url.replaceAll(" ", "%20");
			// The new page is merged into the existing listdata, so size counts every page loaded
			// so far. A failed load keeps listdata, steps page back and closes the footer.
			if (DataService.parseJsonXPListFromString(listdata, url, HuaTi.this) != null) {
				// A page is taken to hold ten items: after page 3 loads, 27 items in total is
				// under 30, so code 400 reports the end, while 30 items gives 200.
				if (listdata.size() < page * 10) {
					handler.sendMessage(handler.obtainMessage(400));
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			} else {
				page--;
				handler.sendMessage(handler.obtainMessage(500));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Retries page one when no list is held, for example after the first load failed and the
		// user comes back to the screen.
		if (listdata == null) {
			loadingdata();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 监听手机自带的退出键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The button labelled 否 calls exit on the AppMeiFaShow singleton, while 是 only closes
			// the dialog and leaves the screen open.
			new AlertDialog.Builder(this).setIcon(R.drawable.icon114).setTitle("美发秀秀温馨提示").setMessage("亲，还需要再玩一会吗？").setPositiveButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppMeiFaShow.getInstance().exit();
				}
			}).setNegativeButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

			// Returning true consumes the back key, so the activity is not finished by the default
			// handling.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
