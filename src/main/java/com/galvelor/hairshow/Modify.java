/*
 * Lets a signed-in user change their password. The button listener checks the three fields, then a
 * worker thread hashes the old and new passwords, builds a signed request URL and posts it. The
 * worker stores the reply in respon and sends message 100 to handler, which runs on the main
 * thread. On success handler clears the stored login data and opens Login for result 100, and
 * onActivityResult closes this screen when Login returns. canSubmit blocks repeat taps while a
 * request is in flight.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.db.DataHelper;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;

/**
 * 修改密码Activity
 */
@SuppressLint("HandlerLeak")
public class Modify extends Activity {

	// 原密码
	EditText et_password1 = null;
	// 新密码
	EditText et_password2 = null;
	// 再次输入新密码
	EditText et_password3 = null;

	// 确认修改
	Button btn = null;

	// 是否可以提交
	Boolean canSubmit = true;
	/**
	 * Raw field text, read on each tap; the worker thread overwrites password1 and password2 with
	 * their MD5 hashes before posting.
	 */
	String password1;
	String password2;
	String password3;
	// 返回
	ImageView back = null;

	ProgressBar probar = null;

	/**
	 * Read once in initdata and concatenated into the request URL by the worker thread.
	 */
	String channel;
	String oid;
	String versonname;
	String selfuid;

	// 数据库
	DataHelper db = null;
	String userid;
	/**
	 * Reply body written by the worker thread and read by handler; message 100 is sent only after
	 * this write.
	 */
	String respon;

	int flag;
	int i;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);
		// Order matters: initview must find the views before allListener attaches listeners to btn
		// and back.
		initview();
		initdata();
		allListener();
	}

	/**
	 * 初始化界面
	 */
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(Modify.this);
		et_password1 = (EditText) findViewById(R.id.modify_password1);
		et_password2 = (EditText) findViewById(R.id.modify_password2);
		et_password3 = (EditText) findViewById(R.id.modify_password3);
		btn = (Button) findViewById(R.id.modify_btn);
		back = (ImageView) findViewById(R.id.modify_back);
		probar = (ProgressBar) findViewById(R.id.modify_probar);
	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		db = new DataHelper(this);
		// 获取用户id
		userid = UtilTool.getUserid(this);
		versonname = UtilTool.getInfo(this).getVersonname();
		oid = UtilTool.getInfo(this).getOid();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
	}

	/**
	 * 所有事件监听
	 */
	private void allListener() {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// False while a request is running, so taps are ignored until handler resets it
				// after a rejected reply.
				if (canSubmit) {
					password1 = et_password1.getText().toString();
					password2 = et_password2.getText().toString();
					password3 = et_password3.getText().toString();
					if (password1.equals("") || password2.equals("")
							|| password3.equals("")) {
						Toast.makeText(Modify.this, "密码不能为空哦",
								Toast.LENGTH_SHORT).show();
					} else {
						// Only the new password and its repeat are compared; password1 is only
						// checked for being non-empty.
						if (password3.equals(password2)) {
							int net = UtilTool
									.getNetworkState(getApplicationContext());
							// Values 1 and 2 let the request go ahead, 0 shows a network warning,
							// and any other value does nothing.
							if (net == 1 || net == 2) {
								canSubmit = false;
								probar.setVisibility(View.VISIBLE);
								// Network I/O runs off the main thread; the result returns through
								// handler rather than touching views here.
								new Thread() {
									@Override
									public void run() {
										// MD5加密
										password1 = UtilTool
												.getMD5(password1);
										// After hashing, the URL is built from the cookie pieces
										// and appKey, and the sign parameter is made by
										// encryptionUrl over url plus appKey. That parameter is
										// appended to HttpUrl.common + url, and spaces are then
										// encoded as %20.
										password2 = UtilTool
												.getMD5(password2);
										// 获取URL地址
										String url = HttpUrl.modify
												+ HttpUrl.appcookie1
												+ channel
												+ HttpUrl.appcookie2
												+ versonname
												+ HttpUrl.appcookie3
												+ userid
												+ HttpUrl.appcookie4
												+ oid
												+ HttpUrl.appcookie5
												+ oid
												+ HttpUrl.appcookie6
												+ selfuid + HttpUrl.appKey;
										// sign 加密
										String u = HttpUrl.common
												+ url
												+ "&sign="
												+ UtilTool
														.encryptionUrl(url
																+ HttpUrl.appKey);
										// 空格替换为%20
										u = u.replaceAll(" ", "%20");
										// 网络请求
										respon = HttpPostUtil.postModify(u,
												password1, password2);
										// 发送消息
										handler.sendMessage(handler
												.obtainMessage(100));

									}
								}.start();
							} else if (net == 0) {
								Toast.makeText(Modify.this, "亲，检查你的网络哦！",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(Modify.this, "亲，两次密码不相同 哦！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// Runs when Login, started by handler with code 100, returns with any result code;
			// this screen then reports 10 to its caller and closes.
			setResult(10, new Intent());
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	// 处理网络请求结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// A non-null result from JsonRespon counts as success; canSubmit then stays false
				// because this screen is about to be replaced.
				if (UtilTool.JsonRespon(getApplicationContext(), respon) != null) {
					// Clears the local database through db.delete, then blanks the saved user info
					// and login state before sending the user to Login.
					db.delete();
					Toast.makeText(Modify.this, "修改成功，请重新登录~",
							Toast.LENGTH_SHORT).show();
					// 退出登录的时候记录登录状态
					UtilTool.setLogin(getApplicationContext(), 0);
					UtilTool.setUserInfo(getApplicationContext(), "", "", "",
							"", "", "", "", "0", "", "", "0");
					Intent intent = new Intent(Modify.this, Login.class);
					startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
				} else {
					canSubmit = true;
				}
				break;
			}
			// Runs for every message, hiding the spinner that was shown when the request started.
			probar.setVisibility(View.GONE);
		};
	};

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
		// The back key closes the screen with the same animation as the back image and sets no
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
