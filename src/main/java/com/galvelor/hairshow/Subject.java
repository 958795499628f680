/*
 * Shows a paged list of SubjectData items with pull-down reload and pull-up load-more, and opens
 * SubjectWeb for a tapped item. Each request is built on a background thread from the query pieces
 * that initdata reads once. It is signed with UtilTool.encryptionUrl over the query plus
 * HttpUrl.appKey and parsed by DataService. The thread then posts a numbered message to handler,
 * which updates the adapter, closes the refresh header or footer and hides the progress bar on the
 * main thread. The fields data, page and gengxin carry state between those threads and the
 * handler. onCreate must run initview and initdata before loadingData, because the request reads
 * the fields they fill.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.galvelor.hairshow.adapter.SubjectAdaptor;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.SubjectData;

import java.util.List;

@SuppressLint("HandlerLeak")
public class Subject extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	Context context = this;
	// 数据源
	List<SubjectData> data = null;
	SubjectAdaptor adaptor = null;
	ListView list = null;
	Button top = null;
	ProgressBar probar = null;
	// 刷新用
	private PullToRefreshView mPullToRefreshView = null;
	/**
	 * This is the page number sent in list requests. It starts at 1, every footer refresh
	 * increments it (and takes it back when that page fails), and a pull-down refresh that loads
	 * sets it back to 1.
	 */
	int page = 1;
	String versonname;
	String userid;
	String oid;
	String channel;
	String selfuid;
	/**
	 * Set to 1 by a header refresh so that handler's message 100 also closes the refresh header,
	 * then reset to 0; the first load leaves it at 0.
	 */
	int gengxin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);
		initview();
		initdata();
		loadingData();
		allListener();
	}

	/**
	 * Fetches the page held in page and replaces data with the parsed list. Message 100 builds a
	 * new adapter, while 600 matches no case and only hides the progress bar.
	 */
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				String url = HttpUrl.zhuanti + page + HttpUrl.appcookie1
						+ channel + HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
						+ oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid;
				// The sign parameter is computed over the query string plus HttpUrl.appKey. Spaces
				// are escaped only afterwards, so the signature covers the unescaped text.
				String path = HttpUrl.common + url + "&sign="
						+ UtilTool.encryptionUrl(url + HttpUrl.appKey);
				path = path.replaceAll(" ", "%20");
				data = DataService.parseJsonZhuanTiFromString(path, context);
				// 通知主线程更新界面
				if (data != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(600));
				}
			}
		}.start();
	}

	private void allListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				if(data!=null){
					// index is the tapped row position, used directly as an index into data, the
					// list the adapter was built from.
					SubjectData zt = data.get(index);
					String url = zt.getDetail_url();
					String title = zt.getTitle();
					String imgurl = zt.getImage();
					Intent intent = new Intent(Subject.this, SubjectWeb.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					intent.putExtra("imgurl", imgurl);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});
		top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls the list back to its first row.
				list.setSelection(0);	
			}
		});

	}

	private void initview() {
		// Registers this activity with the AppMeiFaShow singleton, whose exit() the back dialog
		// calls.
		AppMeiFaShow.getInstance().addActivity(this);
		list = (ListView) findViewById(R.id.subject_list);
		probar = (ProgressBar) findViewById(R.id.subject_probar);
		// 初始化刷新
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.subject_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		top = (Button) findViewById(R.id.dingbu_btn_subject);
	}

	private void initdata() {
		// 版本
		versonname = UtilTool.getInfo(this).getVersonname();
		// uid
		userid = UtilTool.getUserid(this);
		// oid
		oid = UtilTool.getInfo(this).getOid();
		// 渠道
		channel = UtilTool.getInfo(this).getChannel();
		// Read once here; every later request, including refreshes, reuses these values.
		selfuid = UtilTool.getUserInfo(this).getUid();
	}

	/**
	 * Runs on the main thread and receives the codes posted by the worker threads: 100 full list,
	 * 200 more rows, 400 rows added but a short page, 500 failed reload, 700 failed load-more, 300
	 * a network toast. Any code, handled or not, ends by hiding the progress bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (data != null) {
					// A new adapter is built on every full load so that the list shows the newly
					// assigned data object.
					adaptor = new SubjectAdaptor(Subject.this, data, list, top);
					list.setAdapter(adaptor);
				}
				if (gengxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					gengxin = 0;
				}
				break;
			// 加载更多
			case 200:
				// The footer thread appended into the same list object the adapter holds, so a
				// change notice is enough.
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 300:
				Toast.makeText(Subject.this, "亲，请检查你的网络哦！", Toast.LENGTH_SHORT)
						.show();
				break;
			// 没有数据啊，亲
			case 400:
				adaptor.notifyDataSetChanged();
				Toast.makeText(Subject.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT)
						.show();
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			//刷新错误
			case 500:
				mPullToRefreshView.onHeaderRefreshComplete();
				break;
			// 加载更多失败
			case 700:
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			}
			probar.setVisibility(View.GONE);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Loads again whenever no list has been obtained, for example after a first load that
		// failed and sent 600.
		if(data==null){
			loadingData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	// 加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms before requesting the next page; page is incremented here on the main
		// thread before the worker reads it.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				new Thread() {
					public void run() {

						String url = HttpUrl.zhuanti + page
								+ HttpUrl.appcookie1 + channel
								+ HttpUrl.appcookie2 + versonname
								+ HttpUrl.appcookie3 + userid
								+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5
								+ oid + HttpUrl.appcookie6 + selfuid;
						String path = HttpUrl.common + url + "&sign="
								+ UtilTool.encryptionUrl(url + HttpUrl.appKey);
						path = path.replaceAll(" ", "%20");
						// The page is appended to data. A null result keeps data, steps page back
						// and 700 closes the footer.
						if (DataService.parseJsonZhuanTiListFromString(
								data, path, context) != null) {
							// Treats a short page as the end. For example, at page 3 with 25
							// items, 25 < 30 sends 400, which still refreshes the list but shows
							// the no-more toast; 30 or more items send 200.
							if(data.size()<page*10){
								handler.sendMessage(handler.obtainMessage(400));
							}else{
								handler.sendMessage(handler.obtainMessage(200));
							}
							
						} else {
							page--;
							handler.sendMessage(handler.obtainMessage(700));
						}

					};
				}.start();
			}
		}, 1000);
	}

	// 刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					public void run() {
						// Set before the request so that the 100 reply also closes the header.
						gengxin =1;
						// Always asks for page 1; page is reset only once that request succeeds.
						String url = HttpUrl.zhuanti + 1 + HttpUrl.appcookie1
								+ channel + HttpUrl.appcookie2 + versonname
								+ HttpUrl.appcookie3 + userid
								+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5
								+ oid + HttpUrl.appcookie6 + selfuid;
						String path = HttpUrl.common + url + "&sign="
								+ UtilTool.encryptionUrl(url + HttpUrl.appKey);
						path = path.replaceAll(" ", "%20");
						List<SubjectData> fresh = DataService.parseJsonZhuanTiFromString(path,
								context);
						// A failed reload keeps the shown list and its page.
						if (fresh == null) {
							handler.sendMessage(handler.obtainMessage(500));
						} else {
							data = fresh;
							page = 1;
							handler.sendMessage(handler.obtainMessage(100));
						}
					};
				}.start();
			}
		}, 1000);
	}

	// 退出按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // keyCode安卓按键类型
		// Consumes the back key by showing a confirmation dialog. The positive button, labelled 否,
		// calls AppMeiFaShow.exit(), and the negative one only dismisses the dialog. Every other
		// key goes to the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键的代码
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
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
