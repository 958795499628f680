/*
 * Shows a grid of posts for one topic passed in by intent, loaded page by page with pull-down
 * reload and pull-up append. The topic is URL-encoded once in initdata and then placed into every
 * request. Each request is signed the same way as the other requests here and fetched on a worker
 * thread. Results reach handler as numeric codes, which refresh the grid and close the
 * pull-to-refresh header or footer. The fields listpd, page and gengxin are shared between those
 * threads and the handler. Tapping a post opens PengComment with the item and its position, while
 * the back key or the back image finishes the screen with a slide animation.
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
import com.galvelor.hairshow.adapter.HuaTiListAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.PengData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 话题列表
 * 
 */
@SuppressLint("HandlerLeak")
public class HuaTiList extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	Button top = null;
	ProgressBar probar = null;
	GridView grid = null;
	ImageView back = null;
	private PullToRefreshView mPullToRefreshView = null;
	TextView title = null;

	/**
	 * Topic from the "huati" extra; it is shown raw in the title, then kept URL-encoded for
	 * building requests.
	 */
	String huati;
	String userid;
	String oid;
	String versonname;
	String channel;
	String selfuid;
	String avatar;

	/**
	 * Last page loaded: a successful pull-down resets it to 1, and pull-up adds 1 before the
	 * request and takes it back on failure.
	 */
	int page = 1;
	/**
	 * Set to 1 by a pull-down reload so that cases 100 and 300 close the header; only case 100
	 * clears it.
	 */
	int gengxin = 0;

	/**
	 * Posts shown in the grid, null until page one loads; pull-up appends into this same list.
	 */
	List<PengData> listpd = null;
	HuaTiListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huatilist);

		initview();
		initdata();
		loadingdata();
		allListener();
	}

	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);

		probar = (ProgressBar) findViewById(R.id.huatilist_probar);
		back = (ImageView) findViewById(R.id.huatilist_back);
		grid = (GridView) findViewById(R.id.huatilist_grid);
		top = (Button) findViewById(R.id.dingbu_btn_huatilist);
		title = (TextView) findViewById(R.id.huatilist_huati);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.huatilist_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

	}

	private void initdata() {

		huati = getIntent().getStringExtra("huati");
		title.setText(huati);
		// The extra must be present, since equals is called on it; an empty topic is left as it
		// is, and if encoding throws, huati stays unencoded.
		if (!huati.equals("")) {
			try {
				// Encoding happens once here, so the request builders can paste huati straight
				// into the query.
				huati = URLEncoder.encode(huati, "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		userid = UtilTool.getUserid(this);
		oid = UtilTool.getInfo(this).getOid();
		versonname = UtilTool.getInfo(this).getVersonname();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		avatar = UtilTool.getUserInfo(this).getAvatar();

	}

	/**
	 * Loads page one on a worker thread; the progress bar shown here is hidden only when code 100
	 * arrives.
	 */
	private void loadingdata() {
		probar.setVisibility(View.VISIBLE);

		new Thread() {

			public void run() {

				// The page number is fixed at 1 here; the signature is computed over the query
				// plus appKey, as in the other builders.
				String str = HttpUrl.huati + huati + "&page=1" + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
						+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
				String url = HttpUrl.common + str + "&sign=" + UtilTool.encryptionUrl(str + HttpUrl.appKey);
				// URLEncoder already turned any spaces in the topic into "+", so this only affects
				// the other joined values.
				url = url.replaceAll(" ", "%20");

				listpd = DataService.parseJsonHuattiFromString(url, getApplicationContext());

				if (listpd != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(300));
				}

			}
		}.start();
	}

	/**
	 * Message codes: 100 means page one loaded, 200 means more pages may follow, 300 means the
	 * load failed, 400 means the last page was reached, 500 means a further page failed. Only 100
	 * hides the progress bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message mes) {
			switch (mes.what) {
			case 100:
				// Page one always gets a fresh adapter over listpd, so a reload replaces the grid
				// instead of merging into it.
				adapter = new HuaTiListAdapter(HuaTiList.this, listpd, grid, top);
				grid.setAdapter(adapter);

				probar.setVisibility(View.GONE);
				if (gengxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin = 0;
				}

				break;
			case 200:
				// Cases 200 and 400 reuse the adapter from case 100; the merged items are already
				// in listpd, so only a redraw is needed.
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
				Toast.makeText(HuaTiList.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void allListener() {

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listpd != null) {
					Intent intent = new Intent(HuaTiList.this, PengComment.class);
					// Passes the tapped post under the key spelled "postion", with flag 11; the
					// receiving screen must read these same keys.
					intent.putExtra("pd", listpd.get(position));
					intent.putExtra("flag", 11);
					intent.putExtra("postion", position);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes with a left slide, mirroring the right slide used when screens are
				// opened from here.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second on the UI thread, then runs MyThread on a worker thread; the footer
		// closes on code 200, 400 or 500.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new MyThread()).start();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads page one after a one-second delay; the header stays open until code 100 or 300
		// arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread() {

					public void run() {
						gengxin = 1;
						String str = HttpUrl.huati + huati + "&page=1" + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
								+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
						String url = HttpUrl.common + str + "&sign=" + UtilTool.encryptionUrl(str + HttpUrl.appKey);
						url = url.replaceAll(" ", "%20");

						List<PengData> fresh = DataService.parseJsonHuattiFromString(url, getApplicationContext());

						// A failed reload keeps the shown list and its page.
						if (fresh != null) {
							listpd = fresh;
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

	class MyThread implements Runnable {
		@Override
		public void run() {
			page++;
			// Unlike loadingdata, the page number comes from the page field just incremented.
			String str = HttpUrl.huati + huati + "&page=" + page + HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname + HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
					+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
			String url = HttpUrl.common + str + "&sign=" + UtilTool.encryptionUrl(str + HttpUrl.appKey);
			url = url.replaceAll(" ", "%20");

			// Later pages are merged into listpd, so its size is the total loaded so far. A failed
			// load keeps listpd, steps page back and closes the footer.
			if (DataService.parseJsonHuattiListFromString(listpd, url, getApplicationContext()) != null) {
				// Treats a page as ten items: after page 2, 14 posts in all is under 20 and gives
				// 400 with the no-more toast, while 20 posts gives 200.
				if (listpd.size() < page * 10) {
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
		// Unlike HuaTi, nothing is reloaded on resume, so the list from onCreate or from the last
		// refresh stays.
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 监听手机自动带的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes only this screen, with the same slide as the back image, and returns
		// true so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
