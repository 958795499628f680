/*
 * Fetches a list of items from a server and shows it either as a grid or as a list, opening
 * BussinessWeb for a tapped item. onCreate runs in a fixed order: find views, read the intent
 * extras, start the background load, attach listeners. loaddata picks a base URL from the flag
 * extra, appends device oid, version and channel, signs the query, and parses the response on a
 * worker thread into the shared list field. The handler then builds the adapters on the main
 * thread and hides the progress bar. Both scroll listeners share lastNum to decide when the top
 * button appears.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.GridAdapter;
import com.galvelor.hairshow.adapter.ListAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.BussinessData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ClassifityData extends Activity {
	private GridView grid = null;
	private ListView listView = null;
	private ImageView back = null;
	private ImageView rotation = null;
	private LinearLayout lingrid = null;
	private LinearLayout linlist = null;
	private TextView tv = null;
	private List<BussinessData> list = null;
	private GridAdapter gridAdapter = null;
	private ListAdapter listAdapter = null;
	private ProgressBar probar = null;
	private Button top;
	/**
	 * 0 while the grid is shown, 1 while the list is shown; flipped on each rotation tap and read
	 * by the top button to pick which view to scroll.
	 */
	private int bview = 0;
	/**
	 * First visible position recorded when a scroll comes to rest; shared by both scroll
	 * listeners, which compare it with the current position to tell scroll direction.
	 */
	private int lastNum = 0;
	// 类别的id
	private String cid;
	private String title;
	/**
	 * Read from the intent only when flag is 0 or 1; otherwise it keeps this empty value, and
	 * loaddata compares it only when flag is 0.
	 */
	private String sign = "";
	/**
	 * Selects the data source in loaddata: 0 by cid and sign, 1 search by title, 2 and 3 fixed
	 * endpoints; 0 when the intent carries no flag extra.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classifitydata);
		AppMeiFaShow.getInstance().addActivity(this);
		initview();
		initdata();
		loaddata();
		allListener();
	}

	private void initview() {
		probar = (ProgressBar) findViewById(R.id.probar);
		grid = (GridView) findViewById(R.id.classifity_gridview);
		listView = (ListView) findViewById(R.id.classifity_list);
		back = (ImageView) findViewById(R.id.back);
		rotation = (ImageView) findViewById(R.id.rotation);
		tv = (TextView) findViewById(R.id.title);
		top = (Button) findViewById(R.id.btn_top);
		lingrid = (LinearLayout) findViewById(R.id.linear_grid);
		linlist = (LinearLayout) findViewById(R.id.linear_list);
	}

	/**
	 * Must run after initview, since it writes the title into tv.
	 */
	private void initdata() {
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);

		if (flag == 0 || flag == 1) {
			// flag0=====发型，flag1=====搜索
			cid = intent.getStringExtra("cid");
			sign = intent.getStringExtra("sign");
		}

		title = intent.getStringExtra("title");
		tv.setText(title);
	}

	/**
	 * Network request and parsing run off the main thread; the result reaches the views only
	 * through the handler, since views must be touched from the main thread.
	 */
	private void loaddata() {
		new Thread() {
			public void run() {
				String data = null;
				// 发型
				if (flag == 0) {
					if (sign.equals("find")) {
						data = HttpUrl.classityxiao + cid;
					} else if (sign.equals("main")) {
						data = HttpUrl.classification + cid;
					}
				}
				// 搜索
				else if (flag == 1) {
					try {
						// The title field is replaced by its URL-encoded form here; the raw text
						// was already shown by initdata.
						title = URLEncoder.encode(title, "utf8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					data = HttpUrl.search3 + title;
				}
				// 超值源
				else if (flag == 2) {
					data = HttpUrl.classifitychao;
				}
				// 热门
				else if (flag == 3) {
					data = HttpUrl.remen;
				}

				// The query is the endpoint path followed by the device oid, version name, channel
				// and the fixed HttpUrl.last tail.
				String query = data + HttpUrl.app_oid
						+ UtilTool.getInfo(ClassifityData.this).getOid()
						+ HttpUrl.app_version
						+ UtilTool.getInfo(ClassifityData.this).getVersonname()
						+ HttpUrl.app_channel
						+ UtilTool.getInfo(ClassifityData.this).getChannel()
						+ HttpUrl.last;

				// The sign value is UtilTool.encryptionUrl over the query with HttpUrl.appkey
				// appended; the appkey itself is not placed in the URL.
				String url = HttpUrl.public_nine + query + "&sign="
						+ UtilTool.encryptionUrl(query + HttpUrl.appkey);
				// Only spaces are escaped here; a search title was already encoded above.
				String replaceUrl = url.replaceAll(" ", "%20");

				list = DataService.parseJsonDataFromString(replaceUrl,
						ClassifityData.this, 0);
				// When parsing yields null no message is sent, so the progress bar stays visible
				// and no adapter is built.
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(100));
				}
			};
		}.start();
	}

	/**
	 * Runs on the main thread. Scroll listeners are attached only once a message arrives. Message
	 * 100 builds both adapters over the same list; 200 rebuilds only the list adapter. Either way
	 * the progress bar is hidden afterward.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			listView.setOnScrollListener(new ScrollListenerlist());
			grid.setOnScrollListener(new ScrollListenergrid());
			switch (msg.what) {
			case 100:
				gridAdapter = new GridAdapter(ClassifityData.this, list);
				grid.setAdapter(gridAdapter);
				listAdapter = new ListAdapter(ClassifityData.this, list);
				listView.setAdapter(listAdapter);
				break;
			case 200:
				listAdapter = new ListAdapter(ClassifityData.this, list);
				listView.setAdapter(listAdapter);
			}
			probar.setVisibility(View.GONE);
		};
	};

	private void allListener() {
		// Scrolls whichever view bview says is current back to its first item.
		top.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bview == 0) {
					grid.setSelection(0);
				} else {
					listView.setSelection(0);
				}
			}
		});

		rotation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((bview == 0)) {
					bview = 1;
					rotation.setBackgroundResource(R.drawable.liebiaotupianqiehuan);
					// Both adapters are built when the data arrives; a switch before that gives
					// the view an empty adapter that the data's arrival replaces.
					if (listAdapter == null) {
						listAdapter = new ListAdapter(ClassifityData.this, list);
						listView.setAdapter(listAdapter);
					}
					lingrid.setVisibility(View.GONE);
					linlist.setVisibility(View.VISIBLE);
				} else {
					bview = 0;
					rotation.setBackgroundResource(R.drawable.liebiaotupianqiehuan_1);
					linlist.setVisibility(View.GONE);
					lingrid.setVisibility(View.VISIBLE);
					if (gridAdapter == null) {
						gridAdapter = new GridAdapter(ClassifityData.this, list);
						grid.setAdapter(gridAdapter);
					}
				}
			}
		});

		// position indexes straight into list, which both adapters were built from, so the tapped
		// item's num_iid, title and picture URL are passed on.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(ClassifityData.this,
						BussinessWeb.class);
				intent.putExtra("id", list.get(position).getNum_iid());
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("imgurl", list.get(position).getPic_url());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(ClassifityData.this,
						BussinessWeb.class);
				intent.putExtra("id", list.get(position).getNum_iid());
				intent.putExtra("imgurl", list.get(position).getPic_url());
				intent.putExtra("title", list.get(position).getTitle());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	// GridView滚动监听类
	private final class ScrollListenergrid implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a resting scroll updates lastNum, so during a drag or fling the difference
			// measures movement since the last stop.
			if (scrollState == SCROLL_STATE_IDLE) {
				lastNum = grid.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Moving down from the last rest hides the top button and moving up shows it; then,
			// while the last rest position is 10 or less, it is hidden regardless. For example,
			// rest at 25 then scroll up to 20: difference -5 shows it.
			if ((grid.getFirstVisiblePosition() - lastNum) > 0) {
				top.setVisibility(View.GONE);
			} else if ((grid.getFirstVisiblePosition() - lastNum) < 0) {
				top.setVisibility(View.VISIBLE);
			}
			if (lastNum <= 10) {
				top.setVisibility(View.GONE);
			}
		}
	}

	// ListView滚动监听类
	private final class ScrollListenerlist implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// Same rule as the grid listener: lastNum changes only when the list comes to
				// rest.
				lastNum = listView.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if ((listView.getFirstVisiblePosition() - lastNum) > 0) {
				top.setVisibility(View.GONE);
			} else if ((listView.getFirstVisiblePosition() - lastNum) < 0) {
				top.setVisibility(View.VISIBLE);
			}
			// Same rule as the grid listener, but the button stays hidden while the last rest
			// position is 8 or less.
			if (lastNum <= 8) {
				top.setVisibility(View.GONE);
			}
		}
	}
}
