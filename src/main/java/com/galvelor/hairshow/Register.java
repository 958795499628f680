/*
 * Handles account sign-up: it checks the email format and that both password fields match, then
 * posts the registration from a worker thread. The worker hashes the password with MD5, builds the
 * request URL from HttpUrl pieces and the device values read in initdata, and stores the raw reply
 * in respon. It then sends message 100 to the UI-thread handler. The handler parses the reply,
 * saves the returned uid, marks the user logged in and opens RegSetting with request code 100.
 * When that request returns, this screen closes with "b" set to true, while the back arrow and
 * back key close it with "b" false.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Register extends Activity {

	EditText et_email = null, et_password = null, et_confirm = null;
	Button btn_reg = null;
	/**
	 * Set to false when a request starts, so repeated taps are ignored; only a null parsed reply
	 * sets it back to true.
	 */
	Boolean canSubmit = true;
	ProgressBar probar = null;
	String oid, channel, versonname, userid, selfuid;
	/**
	 * Written on the worker thread and read in handleMessage after message 100 is delivered.
	 */
	String respon;
	String email, password;
	String path;
	ImageView back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		initview();
		initdata();
		allListener();
	}

	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		et_email = (EditText) findViewById(R.id.register_email);
		et_password = (EditText) findViewById(R.id.register_password);
		et_confirm = (EditText) findViewById(R.id.register_password2);
		btn_reg = (Button) findViewById(R.id.register_btn);
		probar = (ProgressBar) findViewById(R.id.register_probar);
		back = (ImageView) findViewById(R.id.register_back);
	}

	private void initdata() {
		userid = UtilTool.getUserid(this);
		versonname = UtilTool.getInfo(this).getVersonname();
		oid = UtilTool.getInfo(this).getOid();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
	}

	private void allListener() {
		btn_reg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canSubmit)// 判断是否为网络请求状态
				{
					email = et_email.getText().toString();
					if (!isEmail(email)) {
						Toast.makeText(Register.this, "亲，请填写正确的邮箱", Toast.LENGTH_SHORT).show();
						// An email that fails isEmail is cleared, so the user must type it again.
						et_email.setText("");
					}else {
						password = et_password.getText().toString();
						String confirm = et_confirm.getText().toString();
						// Two empty password fields are equal and pass this check.
						if (password.equals(confirm)) {// 判断两次密码相同
							// The handler hides the progress bar again at the end of every
							// message.
							probar.setVisibility(View.VISIBLE);

							int state = UtilTool.getNetworkState(
									getApplicationContext());// 检查网络状态
							if (state == 1
									|| state == 2) {
								canSubmit = false;
								new Thread() {
									public void run() {
										//密码加密
										password = UtilTool.getMD5(password);
										// oid is added twice, once after appcookie4 and once after
										// appcookie5.
										path = HttpUrl.register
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
												+ selfuid;
										// Only spaces are escaped, so "a b" becomes "a%20b" and
										// other characters pass through unchanged.
										path = path.replaceAll(" ", "%20");// 转义空格
										respon = HttpPostUtil.postRegister(
												path, email, password);

										// The handler was created on the main thread, so message
										// 100 is handled there, where the toasts and views can be
										// used.
										handler.sendMessage(handler
												.obtainMessage(100));
									}
								}.start();
							} else if (state == 0) {// 网络连接失败返回200
								handler.sendMessage(handler.obtainMessage(200));
							}
						} else {
							Toast.makeText(Register.this, "亲，两次密码不同，请重新输入！",
									Toast.LENGTH_SHORT).show();
							et_password.setText("");
							et_confirm.setText("");
						}
					}
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("b", false);
				setResult(100, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked: any return from RegSetting under request 100 finishes
		// this screen with "b" set to true.
		if (requestCode == 100) {
			// 请求码返回正常，向之前的注册页面返回注册状态
			Intent intent = new Intent();
			intent.putExtra("b", true);
			setResult(100, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 注册请求后返回数据，进行Json解析
				JSONObject json = UtilTool.JsonRespon(
						getApplicationContext(), respon);
				// A null result from JsonRespon allows another submit and does not leave this
				// screen.
				if (json != null) {
					try {
						// The "data" field holds the new uid; org.json throws JSONException if it
						// is missing.
						selfuid = json.getString("data");
						Toast.makeText(Register.this, "注册成功！",
								Toast.LENGTH_SHORT).show();
						// The new uid is stored with login flag 1 before RegSetting opens, so that
						// screen reads it through getUserInfo.
						UtilTool.setUserInfo(Register.this, "",
								UtilTool.getInfo(Register.this).getAddress(),
								UtilTool.getInfo(Register.this).getCity(),
								UtilTool.getInfo(Register.this).getCounty(),
								selfuid, "", "", "0", "", "", "0");
						UtilTool.setLogin(Register.this, 1);// 存储登录状态
						Intent intent = new Intent(Register.this,
								RegSetting.class);// 跳转至资料设置页
						startActivityForResult(intent, 100);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					canSubmit = true;
				}
				break;
			case 200:
				probar.setVisibility(View.GONE);
				Toast.makeText(Register.this, "亲，检查你的网络哦！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// This runs after every message, so the progress bar is hidden for both 100 and 200.
			probar.setVisibility(View.GONE);
		};
	};

	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = false;

		// The back key reports the same cancelled result as the back arrow, with "b" set to false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("b", false);
			setResult(100, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			f = true;
		} else {
			f = super.onKeyDown(keyCode, event);
		}

		return f;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟后台统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
