/*
 * Collects an e-mail and a password and posts them on a worker thread, with the password turned
 * into its MD5 digest. The reply comes back to the main thread through handler message 100. The
 * worker writes respon before it sends the message, and the handler reads respon only after that,
 * so the message orders the two. canSubmit is cleared when a request starts and set again in the
 * handler whatever the reply, so taps made in between do nothing.
 */
package com.galvelor.hairshow;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.umeng.analytics.MobclickAgent;

/**
 * E-mail sign-in, opened for result (request 100). Signed in, the profile from the reply is stored
 * and the screen closes; the link opens Register, whose result b == true also closes it signed in.
 */
public class Login extends Activity {
	EditText et_email, et_password;
	ProgressBar probar;
	/**
	 * Reply text of the last sign-in post. The worker thread writes it and the handler reads it.
	 */
	String respon;
	boolean canSubmit = true; // 不在请求中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		AppMeiFaShow.getInstance().addActivity(this);
		et_email = (EditText) findViewById(R.id.login_email);
		et_password = (EditText) findViewById(R.id.login_password);
		probar = (ProgressBar) findViewById(R.id.login_probar);

		findViewById(R.id.login_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String email = et_email.getText().toString();
				final String password = et_password.getText().toString();
				// The checks run in order: empty fields first, then no network (getNetworkState
				// returns 0), then a request already in flight, which is dropped with no message.
				if (email.equals("") || password.equals("")) {
					Toast.makeText(Login.this, "邮箱和密码不能为空哦", Toast.LENGTH_SHORT).show();
				} else if (UtilTool.getNetworkState(getApplicationContext()) == 0) {
					Toast.makeText(Login.this, "亲，检查你的网络哦！", Toast.LENGTH_SHORT).show();
				} else if (canSubmit) {
					canSubmit = false;
					probar.setVisibility(View.VISIBLE);
					new Thread() {
						public void run() {
							// The cookie is appended to the URL itself, and spaces become %20 so
							// the path stays a valid URL.
							String path = (HttpUrl.loading + UtilTool.getCookie(Login.this)).replaceAll(" ", "%20");
							// The password goes out only as UtilTool.getMD5's digest of the typed
							// text.
							respon = HttpPostUtil.postRegister(path, email, UtilTool.getMD5(password));
							handler.sendMessage(handler.obtainMessage(100));
						}
					}.start();
				}
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Login.this, Register.class), 100);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		findViewById(R.id.login_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			probar.setVisibility(View.GONE);
			canSubmit = true;
			// When JsonRespon returns null, nothing else happens here and the screen stays open
			// for another try.
			JSONObject json = UtilTool.JsonRespon(getApplicationContext(), respon);
			if (json != null) {
				try {
					// Every getString argument is evaluated before setUserInfo runs. One missing
					// key throws JSONException, which is only logged, so neither the profile nor
					// the login flag is stored and the screen stays open.
					JSONObject data = json.getJSONObject("data");
					UtilTool.setUserInfo(Login.this, data.getString("hair_area"), data.getString("hair_uid"),
							data.getString("hair_avatar"),
							data.getString("hair_user_name"), data.getString("hair_sex"), data.getString("hair_tel"),
							data.getString("hair_qq"), data.getString("hair_barber"));
					UtilTool.setLogin(Login.this, 1);
					Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
					// The opener gets RESULT_OK only on this path or after a Register result.
					setResult(RESULT_OK);
					close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Register signed in and set up the profile
		if (requestCode == 100 && data != null && data.getBooleanExtra("b", false)) {
			setResult(RESULT_OK);
			close();
		}
	}

	/**
	 * The back button, a sign-in and a Register success all leave through here, so they share the
	 * slide-down animation.
	 */
	private void close() {
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics session covers only the time this
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
