/*
 * Shows a grid of hair styles for category "16", loading pages over HTTP on worker threads and
 * passing results to the main thread through a Handler as message codes. onCreate finds the views,
 * reads device and user identifiers into fields, then starts the page-1 load; onResume starts it
 * again while data is still null. Pulling down reloads page 1 and replaces data; pulling up has
 * the parser extend the current list, then refreshes the adapter. The fields data, page and
 * gengxin are written by worker threads and read by the handler. The back key asks before exiting
 * the whole app through AppMeiFaShow.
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
 * Grid of hair styles for the fixed category "16", paged by pull-to-refresh. Handler codes: 100
 * means page 1 is loaded, 200 means more rows were appended, 300 means the last page was reached,
 * 400 means a page-1 load failed, and 500 means a next-page load failed.
 */
@SuppressLint("HandlerLeak")
public class See2 extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * List passed to SeeAdapter when code 100 arrives; page-1 loads replace it, and next-page
	 * loads hand it to the parser to be extended.
	 */
	List<SeeHairInfo> data = null;
	SeeAdapter adaptor = null;
	GridView grid = null;
	Button top = null;
	ProgressBar probar = null;
	ImageView classification = null;
	TextView tv = null;
	TextView tv2 = null;
	String cid;
	String title;
	String keywords;
	private PullToRefreshView mPullToRefreshView = null;
	/**
	 * Number of the last page requested, starting at 1; MyThread raises it before each request and
	 * lowers it again on failure, and header refresh resets it to 1.
	 */
	int page = 1;
	/**
	 * Set to 1 only by a header refresh, so the code-100 handler knows a header spinner is open
	 * and must be closed; the first load sends 100 with this still 0.
	 */
	int gengxin = 0;
	int flag = 0;
	/**
	 * These identifiers are read once in initdata and joined into every request URL.
	 */
	String versonname;
	String userid;
	String oid;
	String channel;
	String selfuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see2);
		// initview must run before loadingData, which shows probar; initdata must fill the
		// identifier fields before the worker thread builds its URL.
		initview();
		initdata();
		loadingData();
		allListener();

	}

	/**
	 * Shows the progress bar and fetches the current page on a new thread, writing the result
	 * straight into data; on failure data stays null, which is what lets onResume try again.
	 */
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Query text: the category "16", the page, then channel, version name, user id,
				// oid twice and self uid, each after its HttpUrl prefix.
				String commonurl = HttpUrl.seehairclassification2 + "16"
						+ "&page=" + page + HttpUrl.appcookie1 + channel
						+ HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3
						+ userid + HttpUrl.appcookie4 + oid
						+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6
						+ selfuid;
				// The signature is encryptionUrl over the query with appKey appended; only the
				// query and the signature go into the URL, not the key.
				String realurl = HttpUrl.common + commonurl + "&sign="
						+ UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
				// Spaces are escaped only after signing, so the signature covers the unescaped
				// text; a value such as "a b" is sent as "a%20b".
				realurl = realurl.replaceAll(" ", "%20");
				data = DataService.parseJsonSeeFromString(realurl, See2.this);
				if (data != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(400));
				}
			}

		}.start();
	}

	private void allListener() {
		// position indexes data directly, so the grid rows must stay in the same order as data;
		// the tapped item's small image URL, eid and title go to HairInfo.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(See2.this, "xiangqingye", "详情页");
				if (data != null) {
					SeeHairInfo bean = data.get(position);
					Intent intent = new Intent(See2.this, HairInfo.class);
					intent.putExtra("url", bean.getXiaotu());
					intent.putExtra("eid", bean.getEid());
					intent.putExtra("title", bean.getTitle());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});
		classification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(See2.this, "fenlei", "分类");
				Intent intent = new Intent(See2.this, Classification.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		classification = (ImageView) findViewById(R.id.see_classification);
		grid = (GridView) findViewById(R.id.see_grid);
		probar = (ProgressBar) findViewById(R.id.see_probar);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.see_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		top = (Button) findViewById(R.id.dingbu_btn_see);

	}

	private void initdata() {
		// Any other network type shows no toast.
		int type = UtilTool.getNetworkState(this);
		// 1: wifi, 2: mobile network
		if (type == 1) {
			Toast.makeText(this, "wifi网络，自动为你加载更清晰图片！", Toast.LENGTH_SHORT)
					.show();
		} else if (type == 2) {
			Toast.makeText(this, "亲，建议开启wifi图片更清晰哦！", Toast.LENGTH_SHORT)
					.show();
		}
		versonname = UtilTool.getInfo(this).getVersonname();
		userid = UtilTool.getUserid(this);
		oid = UtilTool.getInfo(this).getOid();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// On first start onResume follows onCreate, so if the first thread has not yet set data, a
		// second page-1 load starts here as well.
		if (this.data == null) {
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
		// After a 1000 ms delay on the UI thread, the next-page request is moved to a worker
		// thread.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs on a new thread, so the request does not hold up the UI.
				new Thread(new MyThread()).start();

			}
		}, 1000);

	}

	class MyThread implements Runnable {

		@Override
		public void run() {

			// page is raised before the URL is built, so the request asks for the next page.
			page++;
			String commonurl = HttpUrl.seehairclassification2 + "16" + "&page="
					+ page + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2
					+ versonname + HttpUrl.appcookie3 + userid
					+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid
					+ HttpUrl.appcookie6 + selfuid;
			String realurl = HttpUrl.common + commonurl + "&sign="
					+ UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
			realurl = realurl.replaceAll(" ", "%20");
			// The parser appends to data and returns it, or null when nothing was read.
			List<SeeHairInfo> list = DataService.parseJsonSeelistFromString(realurl, data,
					See2.this);
			if (list != null) {
				// Assumes 20 rows per page and counts every row loaded so far; on page 3 a list of
				// 52 rows is under 60, so code 300 reports the end.
				if (list.size() < page * 20) {
					handler.sendMessage(handler.obtainMessage(300));
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			} else {
				// A failed load keeps the list and asks for this page again next time.
				page--;
				handler.sendMessage(handler.obtainMessage(500));
			}
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				new Thread() {
					public void run() {
						// Set before the request, so a successful load's code 100 closes the
						// header spinner.
						gengxin = 1;
						page = 1;
						String commonurl = HttpUrl.seehairclassification2
								+ "16" + "&page=" + page + HttpUrl.appcookie1
								+ channel + HttpUrl.appcookie2 + versonname
								+ HttpUrl.appcookie3 + userid
								+ HttpUrl.appcookie4 + oid
								+ HttpUrl.appcookie5 + oid
								+ HttpUrl.appcookie6 + selfuid;
						String realurl = HttpUrl.common + commonurl + "&sign="
								+ UtilTool.encryptionUrl(commonurl
										+ HttpUrl.appKey);
						realurl = realurl.replaceAll(" ", "%20");
						// A failed refresh keeps the list the grid shows.
						List<SeeHairInfo> list = DataService.parseJsonSeeFromString(realurl,
								See2.this);
						if (list != null) {
							// The fresh list replaces data, and the handler then builds a new
							// adapter over it.
							data = list;
							handler.sendMessage(handler.obtainMessage(100));
						} else {
							handler.sendMessage(handler.obtainMessage(400));
						}
					};
				}.start();

			}
		}, 1000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The positive button ("否") exits the app through AppMeiFaShow.exit(), while the
			// negative one ("是") only closes the dialog.
			new AlertDialog.Builder(See2.this)
					.setIcon(R.drawable.icon114)
					.setTitle("美发秀秀温馨提示")
					.setMessage("亲，还需要再玩一会吗？")
					.setPositiveButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									AppMeiFaShow.getInstance().exit();
								}
							})
					.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			// Returning true consumes the back key, so the activity does not finish on its own.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (data != null) {
					adaptor = new SeeAdapter(See2.this, data, grid, top);
					grid.setAdapter(adaptor);
				}
				if (gengxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin = 0;
				}

				break;
			case 200:
				// Codes 200 and 300 reuse the adapter built by an earlier code 100, so they need a
				// page-1 load to have finished first.
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 300:
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(See2.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
			// Code 400 closes the header in case the failed load was a pull-down refresh.
			case 400:
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case 500:
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			}
			// Runs for every code, so any finished load hides the progress bar.
			probar.setVisibility(View.GONE);

		}

	};
}
