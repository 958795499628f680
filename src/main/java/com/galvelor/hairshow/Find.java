/*
 * Loads a category list on a background thread and offers two ways into ClassifityData: a keyword
 * search and a random pick. loaddata writes list from a worker thread and posts message 100.
 * handler then builds FindListAdapter with the screen width and resizes the list view to fit its
 * rows. The random button reads list, so it does nothing until a non-empty list has arrived. The
 * back button and the back key both set result code 1 before finishing.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.FindListAdapter;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.Uitility;
import com.galvelor.hairshow.vo.Classifty;

import java.util.List;
import java.util.Random;

/*
 * 查找页面
 * */
@SuppressLint("HandlerLeak")
public class Find extends Activity {
	float mExitTime;
	private ListView listView = null;
	private ImageView search = null;
	private ImageView refresh = null;
	private ImageView fdjin = null;
	private ImageView back = null;
	private EditText edt = null;
	private ProgressBar probar = null;
	private List<Classifty> list = null;
	private FindListAdapter adapter = null;
	/**
	 * Display width in pixels, read once in initdata and passed to FindListAdapter.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find);
		AppMeiFaShow.getInstance().addActivity(this);
		initview();
		initdata();
		loaddata();
		allListener();
	}

	/*
	 * 初始化控件
	 */
	private void initview() {
		listView = (ListView) this.findViewById(R.id.find_listview);
		back = (ImageView) this.findViewById(R.id.back);
		fdjin = (ImageView) this.findViewById(R.id.fdajin);
		search = (ImageView) this.findViewById(R.id.comfir);
		refresh = (ImageView) this.findViewById(R.id.find_shuaxin);
		edt = (EditText) this.findViewById(R.id.find_edt);
		probar = (ProgressBar) this.findViewById(R.id.find_probar);
	}

	/*
	 * 初始化数据
	 */
	private void initdata() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	/*
	 * 随机获取一个子分类
	 */
	private Classifty getRandom() {
		// A top-level category without children is itself the pick, as tapping its title opens it.
		Random ran = new Random();
		// Picks a random top-level category, then a random child of it. For example, with 3
		// categories where the second has 4 children, nextInt(3) may return 1 and then nextInt(4)
		// picks among those 4. The caller ensures list is non-empty, because nextInt(0) throws.
		Classifty cify = list.get(ran.nextInt(list.size()));
		List<Classifty> listcy = cify.getList();
		int len = listcy.size();
		if (len == 0)
			return cify;
		return listcy.get(ran.nextInt(len));
	}

	/* 加载数据 */
	private void loaddata() {
		new Thread() {
			public void run() {
				// The query holds the device oid, app version and channel, followed by
				// HttpUrl.last.
				String url = HttpUrl.classity
						+ HttpUrl.app_oid
						+ UtilTool.getInfo(Find.this).getOid()
						+ HttpUrl.app_version
						+ UtilTool.getInfo(Find.this).getVersonname()
						+ HttpUrl.app_channel
						+ UtilTool.getInfo(Find.this).getChannel()
						+ HttpUrl.last;
				// The signature covers the query plus HttpUrl.appkey and is appended as the sign
				// parameter.
				String path = HttpUrl.public_nine + url + "&sign="
						+ UtilTool.encryptionUrl(url + HttpUrl.appkey);
				path = path.replaceAll(" ", "%20");
				list = DataService.parseJsonClassiftyDataFromString(path,
						Find.this, 2);
				// On a null result no message is sent, so the handler never hides the progress
				// bar.
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(100));
				}
			}
		}.start();

	}

	/*
	 * 所有的点击事件
	 */
	private void allListener() {
		// 换一个
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until a category list with entries has loaded.
				if (list != null && !list.isEmpty()) {
					Classifty cy = getRandom();
					Intent intent = new Intent(Find.this,
							ClassifityData.class);
					// A random pick opens ClassifityData with the category's title and cid, plus
					// sign "find".
					intent.putExtra("title", cy.getTitle());
					intent.putExtra("cid", cy.getCid());
					intent.putExtra("sign", "find");
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}

			}
		});
		// edit获取焦点的监听
		edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus shows the search button. Losing focus shows the magnifier only if text was
				// typed, and keeps the search button if the field is empty.
				if (hasFocus) {
					fdjin.setVisibility(View.GONE);
					search.setVisibility(View.VISIBLE);
				} else {
					if (edt.getText().toString().equals("")) {
						fdjin.setVisibility(View.GONE);
						search.setVisibility(View.VISIBLE);
					} else {
						fdjin.setVisibility(View.VISIBLE);
						search.setVisibility(View.GONE);
					}
				}
			}
		});
		// 搜索
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = edt.getText().toString();
				if (!str.equals("")) {
					Intent intent = new Intent(Find.this,
							ClassifityData.class);
					// A search sends sign "main", flag 1 and the keyword as the title, with no
					// cid.
					intent.putExtra("sign", "main");
					intent.putExtra("flag", 1);
					intent.putExtra("title", str);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Toast.makeText(Find.this, "亲，请输入关键字哦",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 with an empty intent is returned to whichever screen started this
				// one.
				setResult(1, new Intent());
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/*
	 * 监控返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1, new Intent());
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				adapter = new FindListAdapter(Find.this, list, width);
				listView.setAdapter(adapter);
				// Sizes the list view from its children, so it has to run after setAdapter.
				new Uitility().setListViewHeightBasedOnChildren(listView);
				break;

			default:
				break;
			}
			// The progress bar is hidden after any message, whether or not it is 100.
			probar.setVisibility(View.GONE);

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(Find.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(Find.this);
	}

}
