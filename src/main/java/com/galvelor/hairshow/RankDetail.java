/*
 * Shows the details of one ranking. The entry ranked first appears as a large image with its title
 * and author, and further entries fill two grids. onCreate binds the views and reads the ranking
 * key and title from the launching intent and the device and user fields. It then starts a
 * background thread that fetches a three-part list, stores it in a shared field and posts message
 * 100 or 200 to the main-thread handler, which fills the views. Tapping any entry opens
 * PengComment with that entry and a flag naming where it was tapped.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.RankDetailAdatper;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.PengData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 *  这是排行榜二级页面
 */
@SuppressLint("HandlerLeak")
public class RankDetail extends Activity {

	ImageView img1 = null, img2 = null, img3 = null , back = null;//名人图片(上中下)，图片轮播图，返回键
	GridView grid = null, grid2 = null;//gridview上下
	TextView title1 = null, name1 = null, title = null ;//图片文字，图片作者， 标题
	
	
	/**
	 * list1 is read only at index 0, the top entry, while list2 and list3 back the two grids; all
	 * three stay null until message 100, so the null checks in the tap handlers skip taps made
	 * before then.
	 */
	List<PengData> list1 = null,list2 = null,list3 = null;//图片信息
	
	List<List<List<PengData>>> lists = null;
	/**
	 * Written by the fetch thread and read by the handler after message 100; index 0 feeds the top
	 * image, 1 the upper grid and 2 the lower grid.
	 */
	List<List<PengData>>	list = null;
	
	
	ProgressBar probar = null ;//主页面等待dialog
	
	ImageDownLoader mImageDownLoader = null;
	
	ScrollView scroll = null ;//主页面
	
	String versonname = null , userid = null , oid = null , channel = null , selfuid = null , key = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankdetail);
		// initdata writes into the title view, so initview must run first, and loadingData reads
		// key and the device fields that initdata sets.
		initview();
		initdata();
		loadingData();
		allListener();
	}
	
	/**
	 * 初始化所有的控件
	 */
	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		scroll = (ScrollView)findViewById(R.id.rankdetail_scroll);
		back = (ImageView)findViewById(R.id.rankdetail_back);
		img1 = (ImageView)findViewById(R.id.rankdetail_img);
		
		title = (TextView)findViewById(R.id.rankdetail_title_);
		title1 = (TextView)findViewById(R.id.rankdetail_title);
		name1 = (TextView)findViewById(R.id.rankdetail_name);
		
		grid = (GridView)findViewById(R.id.rankdetail_grid);
		grid2 = (GridView)findViewById(R.id.rankdetail_grid2);
		probar = (ProgressBar)findViewById(R.id.rankdetailprobar);
	}
	
	/**
	 * 初始化数据
	 */
	private void initdata() {
		mImageDownLoader = new ImageDownLoader(RankDetail.this);
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		title.setText(intent.getStringExtra("title"));
		
		versonname = UtilTool.getInfo(RankDetail.this).getVersonname();
		userid = UtilTool.getUserid(RankDetail.this);
		oid = UtilTool.getInfo(RankDetail.this).getOid();
		channel = UtilTool.getInfo(RankDetail.this).getChannel();
		selfuid = UtilTool.getUserInfo(RankDetail.this).getUid();
	}
	
	/**
	 * 加载网络数据
	 */
	private void loadingData() {
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// An empty profile city falls back to the device info and then to a fixed default;
				// the city is URL-encoded as UTF-8 and stays unencoded if encoding throws.
				String city = UtilTool.getUserInfo(RankDetail.this).getCity();
				if (city.equals("")) {
					city = UtilTool.getInfo(RankDetail.this).getCity();
					if (city.equals("")) {
						city = "上海";
					}
				}
				try {
					city = URLEncoder.encode(city, "utf8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				String str = HttpUrl.rank_zuodetail + key + "&city=" + city
						+ HttpUrl.appcookie1 + channel + HttpUrl.appcookie2
						+ versonname + HttpUrl.appcookie3 + userid
						+ HttpUrl.appcookie4 + oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid;
				// The sign is encryptionUrl over the query plus HttpUrl.appKey, and the app key
				// itself is not put in the URL; spaces become %20 only afterwards, so the
				// signature covers the unescaped text.
				String path = (HttpUrl.common + str + "&sign=" + UtilTool
						.encryptionUrl(str + HttpUrl.appKey)).replaceAll(" ", "%20");
				list = DataService.parseJsonRankDatazuoDetailFromString(path,
						RankDetail.this);
				// Only null decides the message, so an empty list still posts 100 and the handler
				// returns early on it.
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(100));
				}else {
					handler.sendMessage(handler.obtainMessage(200));
				}
			}
		}.start();
		
	}
	
	/**
	 * 设置监听器
	 */
	 private void allListener() {
		 // Opens PengComment for the tapped upper-grid entry; the result arrives in
		 // onActivityResult with request code 1, which only forwards it to super.
		 grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (list2 != null) {
					Intent intent = new Intent(RankDetail.this ,PengComment.class);
					intent.putExtra("pd", list2.get(position));
					intent.putExtra("flag", 23);
					intent.putExtra("postion", position);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
				}
			}
		});
		 
		 grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The logged position is offset by 10, so the first lower-grid cell reports "10";
				// the top image reports "1" and the upper grid logs nothing.
				MobclickAgent.onEvent(RankDetail.this, "rank_dianji", (position+10)+"");
				if (list3 != null) {
					Intent intent = new Intent(RankDetail.this ,PengComment.class);
					intent.putExtra("pd", list3.get(position));
					// The flag is 33 here, 23 for the upper grid and 13 for the top image; the
					// position extra is named "postion" as spelled.
					intent.putExtra("flag", 33);
					intent.putExtra("postion", position);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
				}
			}
		});
		 
		 img1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RankDetail.this, "rank_dianji", "1");
				if (list1 != null) {
					Intent intent = new Intent(RankDetail.this ,PengComment.class);
					intent.putExtra("pd", list1.get(0));
					intent.putExtra("flag", 13);
					intent.putExtra("postion", 0);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
				}
			}
		});
		 
	 
		
		 back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(android.view.View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);  
			}
		 });	 
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				MobclickAgent.onEvent(RankDetail.this, "rankdetail", key);
				if (list==null || list.size() == 0) {
					break;
				}
				list1 = list.get(0);
				if (list1 != null) {
					PengData rd = list1.get(0);
					title1.setText(rd.getTitle());
					name1.setText("1." + rd.getUsername());
					// The code handles both a bitmap returned directly and one delivered later to
					// the listener; either path hides the progress bar, shows the scroll view and
					// sets the image, so the scroll view appears only once a bitmap exists.
					Bitmap bitmap = mImageDownLoader.downloadImage(rd.getSmall(),
							new ImageDownLoader.onImageLoaderListener() {

								@Override
								public void onImageLoader(Bitmap bitmap, String url) {
									if (img1 != null && bitmap != null) {
										probar.setVisibility(View.GONE);
										scroll.setVisibility(View.VISIBLE);
										img1.setImageBitmap(bitmap);
									}
								}
							});
					if (bitmap != null) {
						probar.setVisibility(View.GONE);
						scroll.setVisibility(View.VISIBLE);
						img1.setImageBitmap(bitmap);
					}
				}
				list2 = list.get(1);
				if (list2 != null) {
					// The two grids use the same adapter class and differ only in the last
					// argument, 1 here and 2 for the lower grid.
					grid.setAdapter(new RankDetailAdatper(RankDetail.this , list2 ,1));
				}
				list3 = list.get(2);
				if (list3 != null) {
					grid2.setAdapter(new RankDetailAdatper(RankDetail.this , list3 ,2));
				}
				break;
			case 200:
			default:
				break;
			}
			// Runs after every message, including 200 and the early exit on an empty list, so the
			// progress bar does not stay up once the fetch ends.
			probar.setVisibility(View.GONE);
		};
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same left-slide animation as the back image before the
		// event also goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);  
		}
		return super.onKeyDown(keyCode, event);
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
}
