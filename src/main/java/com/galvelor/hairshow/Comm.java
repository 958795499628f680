/*
 * Shows the comments for the item whose id arrives as the "eid" intent extra, and posts new
 * comments and replies. onCreate binds the views, reads the ids the requests need, then starts a
 * background fetch of page 1. Worker threads write the shared fields comms, page, genxin and
 * respon, then post numbered messages to handler. handler updates the list, progress bar,
 * empty-state image and pull-to-refresh view on the main thread. Header refresh reloads page 1,
 * footer refresh lets MyThread append the next page, and a successful post appends the new comment
 * locally without reloading.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.CommentAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.PullToRefreshView;
import com.galvelor.hairshow.vo.PengData;

import java.util.ArrayList;
import java.util.List;

/*
 * 评论页面
 * */

@SuppressLint("HandlerLeak")
public class Comm extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Handler message codes: 100 list loaded, 200 page appended, 300 first load failed, 400 header
	 * refresh failed, 500 last page reached, 600 post finished, 700 page load failed.
	 */
	private PullToRefreshView mPullToRefreshView = null;
	ListView listview = null;
	ProgressBar probar = null;
	CommentAdapter adaptor = null;
	EditText edit = null;
	ImageView back = null;
	ImageView send = null;
	ImageView non = null;
	/**
	 * Set to 1 by a header refresh so that message 100 also ends the refresh animation; handler
	 * resets it to 0 there.
	 */
	int genxin = 0;
	/**
	 * Last page loaded: MyThread increments it before fetching, a failed page load decrements it,
	 * and a header refresh resets it to 1.
	 */
	int page = 1;
	/**
	 * Shared by the worker threads and the handler: a full load replaces it, while MyThread and a
	 * successful post append to it.
	 */
	private List<PengData> comms = null;
	String eid;
	String userid;
	String versonname;
	String oid;
	String channel;
	String selfuid;
	/**
	 * Raw reply to the last post, written by the sending thread and read when message 600 arrives.
	 */
	String respon;
	/**
	 * Both are set by tapping a row: listid is sent with a reply, and name forms the reply prefix
	 * that sendcomment checks against.
	 */
	String listid;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm);
		// initview must run first because loadingdata and allListener use the views it binds;
		// initdata fills the ids the request URLs are built from.
		initview();
		initdata();
		loadingdata();
		allListener();
	}

	/*
	 * 初始化控件
	 */
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		listview = (ListView) this.findViewById(R.id.comm_list);
		probar = (ProgressBar) this.findViewById(R.id.comm_probar);
		edit = (EditText) this.findViewById(R.id.comm_eidt);
		send = (ImageView) this.findViewById(R.id.comm_send);
		back = (ImageView) this.findViewById(R.id.comm_back);
		non = (ImageView) this.findViewById(R.id.comm_non);
		mPullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.comm_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/*
	 * 初始化变量数据
	 */
	private void initdata() {
		eid = this.getIntent().getStringExtra("eid");
		userid = UtilTool.getUserid(this);
		versonname = UtilTool.getInfo(this).getVersonname();
		oid = UtilTool.getInfo(this).getOid();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();

	}

	/*
	 * 加载评论数据
	 */
	private void loadingdata() {
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The query carries the item id, page 1 and the channel, version, user and device
				// values from initdata.
				String url = HttpUrl.getpl + eid + "&page=1"
						+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2
						+ versonname + HttpUrl.appcookie3 + userid
						+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
				// The sign value is computed over the query with HttpUrl.appKey appended again, so
				// the key appears twice at the end of the signed text.
				String path = HttpUrl.common + url + "&sign="
						+ UtilTool.encryptionUrl(url + HttpUrl.appKey);
				// Only spaces are escaped; any other character goes into the URL as it is.
				path = path.replaceAll(" ", "%20");
				comms = DataService
						.parseJsonCommentDataFromString(path,
								getApplicationContext());
				// A null result means the load failed, and message 300 shows the empty-state image
				// instead of a list.
				if (comms != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(300));
				}
			};
		}.start();
	}

	/*
	 * 点击事件
	 */
	private void allListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignored until a list has loaded. position indexes comms directly, which matches
				// the rows because message 100 builds the adapter from that same list.
				if (comms != null) {
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) edit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edit, 0);
					PengData pd = comms.get(position);
					listid = pd.getListid();
					name = pd.getUsername();
					// Prefills the reply prefix. sendcomment treats text starting with "@回复" as a
					// reply and rejects text equal to the bare prefix.
					edit.setText("@回复" + name + "：");
					edit.setSelection(edit.getText().toString().length());
				}
			}
		});

		// 发送评论
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int networkState = UtilTool.getNetworkState(getApplicationContext());
				// Network states 1 and 2 count as connected; any other value only shows the toast.
				if (networkState == 1 || networkState == 2) {
					// Opens the login screen instead of posting when not logged in or when the
					// stored uid is "0". The uid is read again because the user may have logged
					// in through the Login screen started below.
					selfuid = UtilTool.getUserInfo(getApplicationContext()).getUid();
					if (UtilTool.getLogin(Comm.this) == 0
							|| selfuid.equals("0")) {
						Intent intent = new Intent(Comm.this, Login.class);
						// Login is opened for a result with request code 100, and nothing is
						// posted on this tap.
						startActivityForResult(intent, 100);
						overridePendingTransition(R.anim.slide_up_in,
								R.anim.slide_down_out);
					} else {
						sendcomment();
					}

				} else {
					Toast.makeText(Comm.this, "亲，请检查你的网络哦！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/*
	 * 发送评论
	 */
	private void sendcomment() {
		// Checked again because sendcomment does its own connectivity check before reading the
		// text.
		int networkState = UtilTool.getNetworkState(getApplicationContext());
		if (networkState == 1 || networkState == 2) {

			final String comment = edit.getText().toString();
			if (comment.equals("")) {
				Toast.makeText(getApplicationContext(), "评论不能为空哦",
						Toast.LENGTH_SHORT).show();
			} else {
				// Rejects a reply that has nothing typed after the prefix.
				if (comment.equals("@回复" + name + "：")) {
					Toast.makeText(getApplicationContext(), "回复评论不能为空哦",
							Toast.LENGTH_SHORT).show();
				} else {
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard that a row tap may have opened.
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					probar.setVisibility(View.VISIBLE);
					MobclickAgent
							.onEvent(Comm.this, "comment2", "comment2");
					new Thread() {

						public void run() {
							// Text of four or more characters whose first three are "@回复" goes to
							// requstpl with listid. Any other text posts to pl as a plain comment.
							// The length guard keeps substring(0, 3) within bounds on short text.
							if (comment.length() >= 4) {
								if (comment.substring(0, 3).equals("@回复")) {
									String url = HttpUrl.requstpl + eid
											+ HttpUrl.appcookie1 + channel
											+ HttpUrl.appcookie2 + versonname
											+ HttpUrl.appcookie3 + userid
											+ HttpUrl.appcookie4 + oid
											+ HttpUrl.appcookie5 + oid
											+ HttpUrl.appcookie6 + selfuid
											+ HttpUrl.appKey;
									String path = HttpUrl.common + url
											+ "&sign="
											+ UtilTool
													.encryptionUrl(url
															+ HttpUrl.appKey);

									path = path.replaceAll(" ", "%20");
									respon = HttpPostUtil.postComment(path,
											comment, listid);

								} else {
									String url = HttpUrl.pl + eid
											+ HttpUrl.appcookie1 + channel
											+ HttpUrl.appcookie2 + versonname
											+ HttpUrl.appcookie3 + userid
											+ HttpUrl.appcookie4 + oid
											+ HttpUrl.appcookie5 + oid
											+ HttpUrl.appcookie6 + selfuid
											+ HttpUrl.appKey;
									String path = HttpUrl.common + url
											+ "&sign="
											+ UtilTool
													.encryptionUrl(url
															+ HttpUrl.appKey);

									path = path.replaceAll(" ", "%20");
									respon = HttpPostUtil.postComment(path,
											comment);
								}

							} else {
								String url = HttpUrl.pl + eid
										+ HttpUrl.appcookie1 + channel
										+ HttpUrl.appcookie2 + versonname
										+ HttpUrl.appcookie3 + userid
										+ HttpUrl.appcookie4 + oid
										+ HttpUrl.appcookie5 + oid
										+ HttpUrl.appcookie6 + selfuid
										+ HttpUrl.appKey;
								String path = HttpUrl.common + url + "&sign="
										+ UtilTool.encryptionUrl(url
												+ HttpUrl.appKey);

								path = path.replaceAll(" ", "%20");
								respon = HttpPostUtil.postComment(path, comment);

							}
							// Sent whether or not the post worked; message 600 judges the result
							// from respon.
							handler.sendMessage(handler.obtainMessage(600));
						};
					}.start();
				}

			}
		} else {
			Toast.makeText(Comm.this, "亲，请检查你的网络哦！", Toast.LENGTH_SHORT).show();
		}

	}

	/* 上拉加载更多 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Waits one second on the main thread, then runs MyThread on a new thread so the network
		// call stays off the main thread.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new MyThread()).start();
			}
		}, 1000);
	}

	/* 下拉刷新 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				new Thread() {
					public void run() {
						// Both are written from this worker thread before the fetch, so message
						// 100 knows to close the header animation.
						page = 1;
						genxin = 1;
						String url = HttpUrl.getpl + eid + "&page=1"
								+ HttpUrl.appcookie1 + channel
								+ HttpUrl.appcookie2 + versonname
								+ HttpUrl.appcookie3 + userid
								+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5
								+ oid + HttpUrl.appcookie6 + selfuid
								+ HttpUrl.appKey;
						String path = HttpUrl.common + url + "&sign="
								+ UtilTool.encryptionUrl(url + HttpUrl.appKey);
						path = path.replaceAll(" ", "%20");
						// A failed refresh keeps the list the adapter shows.
						List<PengData> list = DataService.parseJsonCommentDataFromString(
								path, getApplicationContext());
						if (list != null) {
							comms = list;
							handler.sendMessage(handler.obtainMessage(100));
						} else {
							handler.sendMessage(handler.obtainMessage(400));
						}
					};
				}.start();
			}
		}, 1000);

	}

	/*
	 * 监控返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-left animation; the event is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// A new adapter is built on every full load, because a refresh may have replaced
				// the comms reference.
				adaptor = new CommentAdapter(Comm.this, comms);
				listview.setAdapter(adaptor);
				if (genxin == 1) {
					mPullToRefreshView.onHeaderRefreshComplete();
					genxin = 0;
				}
				non.setVisibility(View.GONE);
				break;
			case 200:
				// MyThread appended into the list the adapter already holds, so notifying is
				// enough.
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;
			case 300:
				non.setVisibility(View.VISIBLE);
				break;
			case 400:
				mPullToRefreshView.onHeaderRefreshComplete();

				break;
			// Last page reached: the rows read so far are still shown before the toast.
			case 500:
				adaptor.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete(1);
				Toast.makeText(Comm.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
				break;
			case 600:
				// A non-null result from UtilTool.JsonRespon counts as a successful post.
				if (UtilTool.JsonRespon(getApplicationContext(), respon) != null) {
					probar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "提交成功!",
							Toast.LENGTH_SHORT).show();
					// The local comment's listid is the old list size. For example, 5 loaded
					// comments give "5", and no list at all gives "0".
					String listid = "0";
					if (comms == null) {
						comms = new ArrayList<PengData>();
					} else {
						listid = String.valueOf(comms.size());
					}
					// Built from the edit text before it is cleared below, with "1分钟前" as its time
					// label and the stored user's name and avatar.
					PengData p = new PengData(edit.getText().toString(),
							selfuid, eid, UtilTool
									.getUserInfo(getApplicationContext())
									.getUsername(), "1分钟前", UtilTool
									.getUserInfo(getApplicationContext())
									.getAvatar(), listid);
					comms.add(p);
					// adaptor is still null when the first load failed, so the first posted
					// comment creates it and attaches it to the list.
					if (adaptor == null) {
						adaptor = new CommentAdapter(Comm.this, comms);
						listview.setAdapter(adaptor);
					} else {
						adaptor.notifyDataSetChanged();
					}
					edit.setText("");
					non.setVisibility(View.GONE);
				} else {
					Toast.makeText(Comm.this, "评论失败，请稍后再评论！", Toast.LENGTH_SHORT)
							.show();

				}
				break;
			case 700:
				mPullToRefreshView.onFooterRefreshComplete(1);
				break;

			default:
				break;
			}
			// The progress bar is hidden after every message, including ones with no other effect.
			probar.setVisibility(View.GONE);
		}

	};
	class MyThread implements Runnable {
		@Override
		public void run() {
			// Incremented before the fetch, so the first footer load asks for page 2.
			page++;
			String url = HttpUrl.getpl + eid + "&page=" + page
					+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2
					+ versonname + HttpUrl.appcookie3 + userid
					+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid
					+ HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;
			String path = HttpUrl.common + url + "&sign="
					+ UtilTool.encryptionUrl(url + HttpUrl.appKey);
			path = path.replaceAll(" ", "%20");
			// The parser appends to comms and returns it, or returns null when nothing was read.
			List<PengData> list = DataService.parseJsonCommentListDataFromString(comms, path,
					getApplicationContext());
			if (list != null) {
				// Assumes 10 comments per page, e.g. page 2 with 17 items gives 17 < 20, which is
				// the last page. A failed load keeps the list and asks for this page again next time.
				if (list.size() < page * 10) {
					handler.sendMessage(handler.obtainMessage(500));
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			} else {
				page--;
				// Message 700 only closes the footer animation; the list is left as it is.
				handler.sendMessage(handler.obtainMessage(700));
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can time the visit to this screen.
		MobclickAgent.onResume(Comm.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(Comm.this);
	}
}
