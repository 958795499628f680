/*
 * Shows two paged grids of hair-style items fetched from the server, one per tab, each inside its
 * own pull-to-refresh view. onCreate builds the views, reads device and user identifiers, then
 * starts one worker thread per grid. Each thread builds a signed query, parses the reply into data
 * or data2 and posts a numbered message to handler, which attaches or notifies the adapters and
 * closes the refresh header or footer on the main thread. flag records which tab is visible and
 * decides which grid a pull refreshes or extends, while page and page2 count the pages loaded per
 * grid. Tapping an item opens HairInfo with its picture url, eid and title.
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
import android.widget.LinearLayout;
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

@SuppressLint("HandlerLeak")
public class See extends Activity implements  PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	
	
	/**
	 * Client identifiers read in initdata and joined into every request query, so they must be set
	 * before loadingData runs, as onCreate does.
	 */
	String versonname;
	String userid;
	String oid;
	String channel;
	String selfuid;
	String cid;
	String title;
	String keywords;
	/**
	 * Items shown by the first grid; its adapter is built on this list and next-page loads pass it
	 * to the parser to be extended, so notifyDataSetChanged is enough to show new rows.
	 */
	List<SeeHairInfo> data = null;
	List<SeeHairInfo> data2 = null;
	SeeAdapter adaptor = null;
	SeeAdapter adaptor2 = null;
	GridView grid = null;
	GridView grid2 = null;
	Button top = null;
	ProgressBar probar = null;
	ImageView classification = null;
	ImageView back = null;
	TextView tv = null;
	TextView tv2 = null;
	LinearLayout linear = null;
	LinearLayout linear2 = null;
	private PullToRefreshView mPullToRefreshView = null;
	private PullToRefreshView mPullToRefreshView2 = null;
	/**
	 * Last page requested for each grid, starting at 1; a header refresh resets it to 1, a footer
	 * load increments it before the request and decrements it again when the request fails.
	 */
	int page = 1;
	int page2 = 1;
	/**
	 * Set to 1 by a header refresh so that the handler, after a successful reload, closes the open
	 * header and clears it back to 0.
	 */
	int gengxin = 0;
	/**
	 * 0 while the first tab is shown and 2 while the second is; the refresh callbacks test only
	 * for 0, so any other value selects the second grid.
	 */
	int flag = 0;
	/**
	 * The "flag" extra from the launching intent: 1 makes this a sub page with a back icon and no
	 * classification button, while 0, the default, makes it the top screen that asks before
	 * exiting.
	 */
	int subPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see);
		initview();
		initdata();
		loadingData();
		allListener();
	}

	/**
	 * Starts two independent threads, one per grid, so both tabs load in parallel; the handler
	 * hides the progress bar after every message, so the first load to finish hides it.
	 */
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				// The query is the grid's base path, the page number and the identifier fields
				// joined in a fixed order; the first grid uses HttpUrl.seehair and page.
				String commonurl = HttpUrl.seehair + page + HttpUrl.appcookie1
						+ channel + HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
						+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6
						+ selfuid;
				// The signature is computed over commonurl plus the app key, so commonurl must be
				// exactly the string sent in the query. Spaces are replaced only after signing, which
				// means the signature covers the unencoded text.
				String realurl = HttpUrl.common + commonurl + "&sign="
						+ UtilTool.encryptionUrl(commonurl+HttpUrl.appKey);
				realurl = realurl.replaceAll(" ", "%20");
				// A null result means nothing was read, and message 400 then only closes the
				// header without touching the grid.
				data = DataService.parseJsonSeeFromString(realurl, See.this);
				if (data != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(400));
				}
			};
		}.start();

		new Thread() {
			@Override
			public void run() {
				// Same request as above for the second grid, built from HttpUrl.seehair22 and
				// page2 and reported with messages 1 and 4.
				String commonurl = HttpUrl.seehair22 + page2 + HttpUrl.appcookie1
						+ channel+ HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 +userid+HttpUrl.appcookie4+oid
						+HttpUrl.appcookie5+oid
						+HttpUrl.appcookie6+selfuid;
				String realurl = HttpUrl.common + commonurl + "&sign="+ UtilTool.encryptionUrl(commonurl+HttpUrl.appKey);
				realurl = realurl.replaceAll(" ", "%20");
				data2 = DataService.parseJsonSeeFromString(realurl, See.this);
				if (data2 != null) {
					handler.sendMessage(handler.obtainMessage(1));
				}   else {
					handler.sendMessage(handler.obtainMessage(4));
				}
			}
		}.start();
	}

	// 事件添加
	private void allListener() {

		// Switching tabs only changes flag, the visible pull-to-refresh view and the tab colours;
		// neither list is reloaded.
		linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				flag = 0;
				tv2.setTextColor(getResources().getColor(R.color.color_gray));
				tv.setTextColor(getResources().getColor(R.color.title_color));
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mPullToRefreshView2.setVisibility(View.GONE);
				tv.setBackgroundResource(R.drawable.bg_hong);
				tv2.setBackgroundResource(R.drawable.bg_hui);
				
				
			}
		});

		linear2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = 2;
				tv.setTextColor(getResources().getColor(R.color.color_gray));
				tv2.setTextColor(getResources().getColor(R.color.title_color));
				mPullToRefreshView2.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				tv2.setBackgroundResource(R.drawable.bg_hong);
				tv.setBackgroundResource(R.drawable.bg_hui);
				
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(See.this, "xiangqingye", "详情页");
				if (data != null) {
					// position indexes straight into data, the same list the adapter shows, so the
					// tapped cell and the item match.
					SeeHairInfo see = data.get(position);
					Intent i = new Intent(See.this, HairInfo.class);
					i.putExtra("url", see.getXiaotu());
					i.putExtra("eid", see.getEid());
					i.putExtra("title", see.getTitle());
					startActivity(i);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});
		
		
		grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Opens the same detail screen as the first grid, but without a transition
				// override.
				MobclickAgent.onEvent(See.this, "xiangqingye", "详情页");
				if (data2 != null) {
					SeeHairInfo see = data2.get(position);
					Intent i = new Intent(See.this, HairInfo.class);
					i.putExtra("url", see.getXiaotu());
					i.putExtra("eid", see.getEid());
					i.putExtra("title", see.getTitle());
					
					startActivity(i);
				}
			}
		});

		
		// 返回按钮被点击
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Closes this screen with the slide-left transition, matching the slide-right used
				// when screens are opened.
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			
		});
		
		
		//分类按钮被点击
		classification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MobclickAgent.onEvent(See.this, "fenlei", "分类");
				Intent i = new Intent(See.this,Classification.class);
				// Passes flag 0 to the classification screen.
				i.putExtra("flag", 0);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				
			}
		});
		
		
	}

	// 初始化控件
	private void initview() {
		
		// Must run before initdata and allListener, since both use these views.
		classification = (ImageView) findViewById(R.id.see_classification);
		back = (ImageView) findViewById(R.id.see_back);
		grid = (GridView) findViewById(R.id.see_grid);
		grid2 = (GridView) findViewById(R.id.see_grid2);
		probar = (ProgressBar) findViewById(R.id.see_probar);
		tv = (TextView) findViewById(R.id.see_tv1);
		tv2 = (TextView) findViewById(R.id.see_tv2);
		linear = (LinearLayout) findViewById(R.id.see_linear1);
		linear2 = (LinearLayout) findViewById(R.id.see_linear2);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.see_pull_refresh_view);
		mPullToRefreshView2 = (PullToRefreshView) findViewById(R.id.see2_pull_refresh_view);
		// Both pull views report to this activity; the callbacks pick the grid by flag, not by
		// their view argument.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mPullToRefreshView2.setOnHeaderRefreshListener(this);
		mPullToRefreshView2.setOnFooterRefreshListener(this);
		top = (Button) findViewById(R.id.dingbu_btn_see);

	}

	private void initdata() {
		
		// Missing extra gives 0, so the default launch is the top screen.
		subPage = getIntent().getIntExtra("flag", 0);
		if (subPage == 1) {
			back.setBackgroundResource(R.drawable.fanhui);
			classification.setVisibility(View.GONE);
		} else{
			back.setBackgroundResource(R.drawable.fenlei);
			classification.setVisibility(View.VISIBLE);
			// State 1 shows a toast about loading clearer pictures on wifi, 2 suggests turning
			// wifi on, and any other value shows nothing.
			int networkState =UtilTool.getNetworkState(this);
			if (networkState==1) {
				Toast.makeText(this, "wifi网络，自动为你加载更清晰图片！", Toast.LENGTH_SHORT).show();
			}
			else if (networkState == 2) {
				Toast.makeText(this, "亲，建议开启wifi图片更清晰哦！", Toast.LENGTH_SHORT).show();
			}
			
		}
			
		
		
		versonname = UtilTool.getInfo(this).getVersonname();
		userid = UtilTool.getUserid(this);
		oid = UtilTool.getInfo(this).getOid();
		channel = UtilTool.getInfo(this).getChannel();
		// These values are fixed for the life of the activity; every later request reuses them.
		selfuid = UtilTool.getUserInfo(this).getUid();
	}

	// 程序恢复运行
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads both grids whenever data is still null, for example after a failed first load.
		if (data == null) {
			loadingData();
		}

	}

	// 程序暂时停止运行
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Waits 1000 ms, then loads the next page off the main thread; MyThread reads flag when it
	 * runs, not when the pull started.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		if (flag == 0) {
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Runs on a new thread, so the request does not hold up the UI.
					new Thread(new MyThread()).start();
				}
			}, 1000);
		} else {
			mPullToRefreshView2.postDelayed(new Runnable() {
				@Override
				public void run() {

					new Thread(new MyThread()).start();
				}

			}, 1000);
		}
		
		
	}

	/**
	 * Reloads page 1 of the visible grid after 1000 ms; unlike the first load, the result is
	 * stored only when the request succeeds.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		if (flag == 0) {
			mPullToRefreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							// Set before the request so that message 100 knows to close the
							// header.
							gengxin = 1;
							page = 1;

							String commonurl = HttpUrl.seehair + page
									+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname
									+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
									+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
							String realurl = HttpUrl.common + commonurl + "&sign="
									+ UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
							realurl = realurl.replaceAll(" ", "%20");
							// A failed refresh keeps the list the grid shows.
							List<SeeHairInfo> list = DataService.parseJsonSeeFromString(realurl,
									See.this);
							if (list != null) {
								data = list;
								handler.sendMessage(handler.obtainMessage(100));
							} else {
								handler.sendMessage(handler.obtainMessage(400));
							}
						};
					}.start();
				}
			}, 1000);
		} else {

			mPullToRefreshView2.postDelayed(new Runnable() {

				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							// The second grid's refresh resets page2 and reports with messages 1
							// and 4.
							gengxin = 1;
							page2 = 1;
							String commonurl = HttpUrl.seehair22 + page2
									+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname
									+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
									+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
							String realurl = HttpUrl.common + commonurl + "&sign="
									+ UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
							realurl = realurl.replaceAll(" ", "%20");
							List<SeeHairInfo> list = DataService.parseJsonSeeFromString(realurl,
									See.this);

							if (list != null) {
								data2 = list;
								handler.sendMessage(handler.obtainMessage(1));
							}
							else {
								handler.sendMessage(handler.obtainMessage(4));
							}
						}
					}.start();

				}
			}, 1000);

		}
	}

	/**
	 * Loads the next page for the grid chosen by flag and reports the outcome to handler.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {

			if (flag == 0) {
				// Incremented before the query is built, so after two pages have loaded the
				// request asks for page 3.
				page++;
				String commonurl = HttpUrl.seehair + page
						+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4 + oid
						+ HttpUrl.appcookie5 + oid + HttpUrl.appcookie6 + selfuid;
				String realurl = HttpUrl.common + commonurl + "&sign="
						+ UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
				realurl = realurl.replaceAll(" ", "%20");
				// The parser appends to data and returns it, or null when nothing was read.
				List<SeeHairInfo> list = DataService.parseJsonSeelistFromString(realurl, data, See.this);
				if (list != null) {
					// The list returned here is compared against page * 20, so it must hold every
					// page loaded so far at 20 items per page. For example, on page 3 a list of 57
					// items is below 60, so message 300 reports that no more data is left. When
					// the list comes back null, the list is kept, the page is asked for again next
					// time and message 500 closes the footer.
					if (list.size() < page * 20) {
						handler.sendMessage(handler.obtainMessage(300));
					} else {
						handler.sendMessage(handler.obtainMessage(200));
					}

				} else {
					page--;
					handler.sendMessage(handler.obtainMessage(500));
				}
			} else {
				// Mirrors the first branch for the second grid with page2 and data2, reporting 3,
				// 2 or 5.
				page2++;
				String commonurl = HttpUrl.seehair22 + page2
						+ HttpUrl.appcookie1 + channel+ HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 +userid+HttpUrl.appcookie4+oid
						+HttpUrl.appcookie5+oid
						+HttpUrl.appcookie6+selfuid;
				String realurl = HttpUrl.common + commonurl + "&sign="
						+ UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
				realurl = realurl.replaceAll(" ", "%20");
				List<SeeHairInfo> list = DataService.parseJsonSeelistFromString(realurl, data2, See.this);
				if (list != null) {
					
					if (list.size() < page2 * 20) {
						handler.sendMessage(handler.obtainMessage(3));
					} else {
						handler.sendMessage(handler.obtainMessage(2));
					}

				} else {
					page2--;
					handler.sendMessage(handler.obtainMessage(5));
				}
			}

		}
	}

	/**
	 * Messages 100, 200, 300, 400 and 500 belong to the first grid, and 1, 2, 3, 4 and 5 to the
	 * second. Each group reports initial load or header refresh, next page, last page, failure,
	 * and next page failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				// A new adapter is built on each initial load or header refresh, so a refreshed
				// list replaces the old one in the grid.
				if (data != null) {
					adaptor = new SeeAdapter(See.this, data, grid,top);
					grid.setAdapter(adaptor);
				}
				// Only a header refresh sets gengxin, so the initial load leaves the header alone.
				if (gengxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin = 0;
				}

				break;

			case 200:
				// adaptor is created only in case 100. A footer load while data is still null gets
				// null from the parser and sends 500, so 200 and 300 follow a successful first load.
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;

			case 300:
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				Toast.makeText(See.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
				
			case 400:
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case 500:
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 1:
				if (data2 != null) {
					// Same as case 100 for the second grid; adaptor2 is the adapter cases 2 and 3
					// notify.
					adaptor2 = new SeeAdapter(See.this, data2, grid2,top);
					grid2.setAdapter(adaptor2);
				}
				if (gengxin == 1) {
					mPullToRefreshView2.onHeaderRefreshComplete();
					gengxin = 0;
				}

				break;

			case 2:
				adaptor2.notifyDataSetChanged();
				mPullToRefreshView2.onFooterRefreshComplete();

				break;

			case 3:
				adaptor2.notifyDataSetChanged();
				mPullToRefreshView2.onFooterRefreshComplete();
				Toast.makeText(See.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
				
			case 4:
				mPullToRefreshView2.onHeaderRefreshComplete();
				break;
			case 5:
				mPullToRefreshView2.onFooterRefreshComplete();
				break;
			}
			// Runs after every message, so any finished load or refresh hides the progress bar.
			probar.setVisibility(View.GONE);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the top screen, back asks for confirmation; the positive button exits the whole
			// app through AppMeiFaShow, and the negative one only dismisses the dialog.
			if (subPage ==0) {
				new AlertDialog.Builder(this)
				// 对话框的图标
				.setIcon(R.drawable.icon114)
				// 对话框的标题
				.setTitle("美发秀秀温馨提示")
				// 对话框的内容
				.setMessage("亲，还需要再玩一会吗？")
				// 对话框的确定按钮，第一个参数是按钮的文本
				.setPositiveButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppMeiFaShow.getInstance().exit();
					}
				}).setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}) .show();// 创建对话框并显示出来

			} else{
				// On a sub page, back just closes this screen with the slide-left transition.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}

		// Returning true consumes the back key, so the default finish does not also run while the
		// dialog is shown.
		return true;
	}
}
