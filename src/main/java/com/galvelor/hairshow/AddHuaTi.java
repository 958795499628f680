/*
 * Shows a list of topics fetched from the server, lets the user tap one or type a new one, and
 * returns the choice to the calling activity as the "huati" extra with result code 3. onCreate
 * binds the views, reads the identity values, starts a background thread that builds a signed
 * request URL and parses the response into a list, and sets the click listeners. The thread
 * reports back through the handler, which runs on the main thread, attaches the adapter and hides
 * the progress bar. Every exit path (typed text, tapped row, back icon or back key) sets result
 * code 3, so the caller always receives a "huati" value.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.AddHuaTiAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.HuaTiData;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AddHuaTi extends Activity {
	EditText ed = null;
	ImageView add = null;
	ImageView back = null;
	ListView listView = null;
	ProgressBar probar = null;
	Button top = null;
	List<HuaTiData> list = null;
	AddHuaTiAdapter adapter = null;
	String userid, oid, versonname, channel, selfuid, avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addhuati);
		initView();
		// initdata must run before loadingdata, because the worker thread builds its URL from
		// these fields; otherwise they could be concatenated as the text "null".
		initdata();
		loadingdata();
		allListener();
	}

	private void initView() {
		AppMeiFaShow.getInstance().addActivity(this);
		probar = (ProgressBar) findViewById(R.id.addhuati_progressBar);
		top = (Button) findViewById(R.id.dingbu_btn_addhuati);
		back = (ImageView) findViewById(R.id.addhuati_back);
		add = (ImageView) findViewById(R.id.addhuati_add);
		listView = (ListView) findViewById(R.id.addhuati_list);
		ed = (EditText) findViewById(R.id.addhuati_add_edit);

	}

	private void loadingdata() {
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The query string joins fixed HttpUrl pieces with the identity values. oid is
				// inserted twice, and appKey ends the string.
				final String cookie = HttpUrl.addhuati + HttpUrl.appcookie1
						+ channel + HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
						+ oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid + HttpUrl.appKey;

				// The signature is computed over the query with appKey appended a second time, so
				// the hashed input ends with the key twice.
				final String sign = "&sign="
						+ UtilTool.encryptionUrl(cookie + HttpUrl.appKey);
				// Any space in the joined values is escaped as %20 across the whole URL.
				String newurl = (HttpUrl.common + cookie + sign).replaceAll(" ",
						"%20");
				// list is written on this worker thread and read later by the handler and the item
				// listener. A null result sends message 200 instead of 100.
				list = DataService.parseJsonAddHuaTiFromString(newurl,
						AddHuaTi.this);
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			}
		}.start();
	}

	/**
	 * The field initializer runs during construction on the main thread, so handleMessage runs
	 * there too and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				if (list != null) {
					adapter = new AddHuaTiAdapter(AddHuaTi.this, list,
							listView, top);
					listView.setAdapter(adapter);
				}
				break;
			}
			// This runs for every message. Message 200 has no case, so a failed load just hides
			// the spinner and leaves the list empty.
			probar.setVisibility(View.GONE);
		}
	};

	private void initdata() {
		userid = UtilTool.getUserid(this);
		oid = UtilTool.getInfo(this).getOid();
		versonname = UtilTool.getInfo(this).getVersonname();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();
		avatar = UtilTool.getUserInfo(this).getAvatar();
	}

	private void allListener() {
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; whitespace-only text is returned as a
				// topic.
				if (!ed.getText().toString().equals("")) {
					Intent intent = new Intent();
					intent.putExtra("huati", ed.getText().toString());
					setResult(3, intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(getApplicationContext(), "先输入你要添加的话题哦！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes straight into list, which matches the rows because the adapter
				// was built from this same list.
				String huati = list.get(position).getTopic();
				Intent intent = new Intent();
				intent.putExtra("huati", huati);
				setResult(3, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Leaving without a choice still answers with result code 3, carrying an empty
				// topic.
				intent.putExtra("huati", "");
				setResult(3, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("huati", "");
			setResult(3, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			// Returning true consumes the key, so the default back handling, which would finish
			// with RESULT_CANCELED and no extra, does not run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls are paired for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
