/*
 * Shows a user's profile header and a paged list of photo groups, with a mode picked by the
 * intent's "flag" extra. onCreate binds the views and reads the intent and stored client values.
 * It then starts loadingData, which fetches page 1 on a worker thread and posts message 100 so the
 * handler fills the header and builds the list adapter. Scrolling to the bottom calls loadmore,
 * which fetches the next page and posts 200 or 300. The fields data, map, liststr, size, page and
 * hasMore are written on worker threads and read on the UI thread. onResume and onActivityResult
 * refresh parts of the screen after other screens return.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.PersonalListAdapter;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.img.UrlImageViewCallback;
import com.galvelor.hairshow.img.UrlImageViewHelper;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.Info;
import com.galvelor.hairshow.vo.PengData;
import com.galvelor.hairshow.vo.PersonalData;

import java.util.List;
import java.util.Map;

/**
 * Pagination is driven by two fields: size holds the number of items across all groups, and page
 * holds the last page requested.
 */
@SuppressLint("HandlerLeak")
public class Personal extends Activity{
	ImageView back = null;
	ImageView iv_shop = null;
	ImageView iv_barber = null;
	ImageView iv_avatar = null;
	ImageView iv_gender = null;
	ImageView iv_default = null;
	TextView tv_title = null;
	TextView tv_name = null;
	TextView tv_address = null;
	TextView tv_tell = null;
	TextView tv_qq = null;
	TextView tv_total = null;
	ListView listView = null;
	ProgressBar probar = null;
	PersonalData data = null;
	List<PengData> listpd = null;
	List<String> liststr = null;
	/**
	 * Holds the photos of each group, keyed by the strings in liststr; the order of liststr sets
	 * the order of the groups.
	 */
	Map<String, List<PengData>> map = null;
	ImageDownLoader mImageDownLoader = null;
	PersonalListAdapter adapter = null;
	ScrollView scroll = null;
	/**
	 * Read from the intent and 0 if absent. Value 1 adds an edit icon, a fixed title and local
	 * storage of the profile; value 2 makes leaving return result code 2.
	 */
	int flag = 0;
	int page = 1;
	boolean hasMore = true;
	Info info = null;
	Button top = null;
	String userid,versonname,oid,channel,uid,selfuid,total;
	/**
	 * width is the display width in pixels, handed to the adapter.
	 */
	int width,size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		// This order is required: initdata sets views that initview looks up, and loadingData
		// builds its URL from values that initdata reads.
		initview();
		initdata();
		allListener();
		loadingData();
	}
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. Codes: 100 is the first
	 * page, 200 is more loaded or a failed retry, 300 is the last page, and 400 is a failed first
	 * load that hits no case.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 100:
				info = data.getInfo();	
				if(info!=null){
					String avatar = info.getAvatar();
					String username = info.getUsername();
					String address = info.getAddress();
					String tell = info.getTell();
					String qq = info.getQq();
					String sex = info.getGender();
					String barber = info.getBarber();
					total = info.getTotal();
					tv_total.setText(total);
					if(barber.equals("0")){
						iv_barber.setVisibility(View.GONE);
					}else{
						iv_barber.setVisibility(View.VISIBLE);
					}
					if(sex.equals("0")){
						iv_gender.setBackgroundResource(R.drawable.nxing);
					}else{
						iv_gender.setBackgroundResource(R.drawable.nanxing);
					}
					// Only flag 0 titles the screen with the username; flag 1 keeps the title set
					// in initdata.
					if(flag == 0){
						tv_title.setText(username);
					}
					// An empty avatar gets the default background. Otherwise a rounded image loads
					// into iv_avatar, animating only when it was not served from cache.
					if(avatar.equals("")){
						iv_default.setBackgroundResource(R.drawable.txiang);
					}else{
						UrlImageViewHelper.setUrlDrawable_rund(iv_avatar, avatar, R.color.touming,new UrlImageViewCallback() {
							@Override
							public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
								if(!loadedFromCache){
									imageView.startAnimation(UtilTool.getanimation());
								}
							}
						}, true);
						iv_default.setBackgroundResource(R.drawable.txiang_x);
					}
					tv_name.setText(username);
					// With flag 1, the space-split address is written back through setUserInfo
					// with selfuid. "A B C" stores A, B, C and shows B; "A B" stores A, B and ""
					// and shows B; "A" stores "", A and "" and shows A.
					if(flag == 1){
						if(address.equals("")){
							String city = UtilTool.getInfo(Personal.this).getCity();
							if (city.equals("")) {
								tv_address.setText("火星");
							} else {
								tv_address.setText(city);
							}
						}else{
							String [] s1 = address.split(" ");
							int len = s1.length;
							if(len>=3){
								UtilTool.setUserInfo(Personal.this,address, s1[0], s1[1], s1[2], selfuid, avatar, username,
										sex, tell, qq,barber);
								tv_address.setText(s1[1]);
							}else if(len ==2){
								UtilTool.setUserInfo(Personal.this,address, s1[0], s1[1], "", selfuid, avatar, username,
										sex, tell, qq,barber);
								tv_address.setText(s1[1]);
							}else if(len==1){
								UtilTool.setUserInfo(Personal.this,address, "", s1[0], "", selfuid, avatar, username,
										sex, tell, qq,barber);
								tv_address.setText(s1[0]);
							}
						}
					}else{
						// Other modes only display: the second part when there are at least two
						// parts, else the single part.
						if(address.equals("")){
							tv_address.setText("火星");
						}else{
							String [] s1 = address.split(" ");
							int len = s1.length;
							if(len>=3){
								tv_address.setText(s1[1]);
							}else if(len ==2){
								tv_address.setText(s1[1]);
							}else if(len==1){
								tv_address.setText(s1[0]);
							}
						}
					}
					if (tell.equals("")) {
						tv_tell.setText("保密");
					} else {
						tv_tell.setText(tell);
					}
					// An empty qq or "0" both show the placeholder text.
					if (qq.equals("")|| qq.equals("0")) {
						tv_qq.setText("保密");
					} else {
						tv_qq.setText(qq);
					}
				}
				liststr = data.getListstr();
				map = data.getMap();
				// Example: groups of 4 and 6 give size 10, which equals page 1 times 10, so
				// scrolling may load page 2.
				if(liststr!=null && map!=null){
					int count = 0;
					int len = liststr.size();
					for (int i = 0; i < len; i++) {
						List<PengData> listpp = map.get(liststr.get(i));
						count = count+listpp.size();
					}
					size = count;
					adapter = new PersonalListAdapter(Personal.this, liststr, probar,
							flag,map,info,width);	
					listView.setAdapter(adapter);
				}					
				break;
			case 200:
				adapter.notifyDataSetChanged();
				hasMore = true;
				break;
			case 300:
				hasMore = false;
				adapter.notifyDataSetChanged();
				Toast.makeText(Personal.this, "亲，没有更多数据哦！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs for every message, including 400, so the bar never stays visible after a load
			// ends.
			probar.setVisibility(View.GONE);
		}
	};
	
	/**初始化控件**/
	private void initview(){
		AppMeiFaShow.getInstance().addActivity(Personal.this);
		tv_total = (TextView)findViewById(R.id.personal_redu);
		scroll = (ScrollView)findViewById(R.id.personal_scroll);
		back = (ImageView)findViewById(R.id.personal_back);
		iv_shop = (ImageView)findViewById(R.id.personal_shop);
		iv_barber = (ImageView)findViewById(R.id.personal_barber);
		iv_avatar = (ImageView)findViewById(R.id.personal_avatar);
		iv_default = (ImageView)findViewById(R.id.personal_default_bg);
		iv_gender = (ImageView)findViewById(R.id.personal_gender);
		tv_title = (TextView)findViewById(R.id.personal_title);
		tv_name = (TextView)findViewById(R.id.personal_name);
		tv_address = (TextView)findViewById(R.id.personal_address);
		tv_tell = (TextView)findViewById(R.id.personal_tell);
		tv_qq = (TextView)findViewById(R.id.personal_qq);
		listView = (ListView)findViewById(R.id.personal_listview);
		probar = (ProgressBar)findViewById(R.id.personal_probar);
		top = (Button)findViewById(R.id.dingbu_btn_personal);
	}
	
	private void initdata(){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Pixel width, later passed to PersonalListAdapter to size the rows.
		width = wm.getDefaultDisplay().getWidth();
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		flag = intent.getIntExtra("flag",0);
		mImageDownLoader = new ImageDownLoader(getApplicationContext());
		userid = UtilTool.getUserid(Personal.this);
		versonname = UtilTool.getInfo(Personal.this).getVersonname();
		oid = UtilTool.getInfo(Personal.this).getOid();
		channel = UtilTool.getInfo(Personal.this).getChannel();
		selfuid = UtilTool.getUserInfo(Personal.this).getUid();
		
		if(flag==1){
			iv_shop.setBackgroundResource(R.drawable.bianji);
			tv_title.setText("我的资料");
		}
	}
	/**加载数据**/
	private void loadingData(){	
		probar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {	
				// The query holds uid, page 1 and the client fields. The sign comes from
				// encryptionUrl over the query plus appKey, and spaces are encoded only after
				// signing.
				String url1 = HttpUrl.personal+uid+"&page=1"+HttpUrl.appcookie1+
						channel+HttpUrl.appcookie2+versonname+HttpUrl.appcookie3+userid+
						HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
						HttpUrl.appcookie6+selfuid;	
				String sign = UtilTool.encryptionUrl(url1+HttpUrl.appKey);
				String path = HttpUrl.common+url1+"&sign="+sign;
				path = path.replaceAll(" ","%20");
				// Runs off the UI thread; the handler reads data only after the message it posts
				// here.
				data = DataService.parseJsonPersonalFromString(path, Personal.this);
				if(data!=null){
					handler.sendMessage(handler.obtainMessage(100));
				}else{
					handler.sendMessage(handler.obtainMessage(400));
				}
			}
		}.start();
	}
	
	private void allListener(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With flag 2, the calling screen receives result code 2 before this one closes.
				if(flag == 2){
					setResult(2, new Intent());
				}
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		iv_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only flag 1 opens Person with flag 0. When that screen returns, onResume redraws
				// the header from stored user info.
				if(flag == 1){
					MobclickAgent.onEvent(Personal.this,"bianji","编辑");
					Intent intent=new Intent(Personal.this,Person.class);
					intent.putExtra("flag", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});

		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// The bottom is reached when the content height is no more than the visible
					// height plus the scroll offset. Returning false lets the ScrollView keep
					// scrolling.
					if ((scroll.getChildAt(0).getMeasuredHeight()) <= v.getHeight()+ v.getScrollY()) {
						// Load more only when every page fetched so far came back full at 10
						// items. For example, on page 2 with 20 items, page 3 is fetched; with 17
						// items, nothing more is requested.
						// hasMore is cleared while a load runs, so further move events start no
						// second one; messages 200 and 300 set it again.
						if(size == (page)*10 && hasMore){
							hasMore = false;
							loadmore();
						}						
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		
	}
	/** 加载更多 **/
	private void loadmore() {
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Incremented on the worker thread before the URL is built, so the request asks
				// for the next page.
				page ++;
				String path1 = HttpUrl.personal+uid+"&page="+page+HttpUrl.appcookie1+
						channel+HttpUrl.appcookie2+versonname+HttpUrl.appcookie3+userid+
						HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+
						HttpUrl.appcookie6+selfuid;
				String sign = UtilTool.encryptionUrl(path1 + HttpUrl.appKey);
				String path2 = HttpUrl.common + path1 + "&sign=" + sign;
				path2 = path2.replaceAll(" ", "%20");
				// The parser is handed the current map and key list along with the signed URL.
				PersonalData more =  DataService.parseJsonPersonallistFromString(path2, Personal.this,data.getMap(), data.getListstr());
				if (more!=null) {	
					data = more;
					int len1 = data.getListstr().size();
					map = data.getMap();
					int count = 0;
					for (int i = 0; i < len1; i++) {
						List<PengData> listpp = map.get(liststr.get(i));
						count = count+listpp.size();
					}
					size = count;
					// Example: on page 3, a size of 27 is under 30 and posts 300, stopping further
					// loads; a size of exactly 30 posts 200.
					if(size < page*10){
						handler.sendMessage(handler.obtainMessage(300));
					}else{
						handler.sendMessage(handler.obtainMessage(200));
					}					
				}else{
					// A failed load keeps the photos shown; 200 hides the progress bar and lets
					// the same page be asked for again.
					page --;
					handler.sendMessage(handler.obtainMessage(200));
				}
			}
		}.start();
	}
	/**
	 * For flag 1, the header is rebuilt from stored user info on every resume, so edits saved
	 * elsewhere show without a new request.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(flag==1){
			String username = UtilTool.getUserInfo(getApplicationContext()).getUsername();
			String city = UtilTool.getUserInfo(getApplicationContext()).getCity();
			String tell = UtilTool.getUserInfo(getApplicationContext()).getTell();
			String qq = UtilTool.getUserInfo(getApplicationContext()).getQq();
			String avatar = UtilTool.getUserInfo(getApplicationContext()).getAvatar();
			String sex = UtilTool.getUserInfo(getApplicationContext()).getGender();
			if(sex.equals("0")){
				iv_gender.setBackgroundResource(R.drawable.nxing);
			}else{
				iv_gender.setBackgroundResource(R.drawable.nanxing);
			}
			tv_name.setText(username);
			if (city.equals("")) {
				tv_address.setText("火星");
			} else {
				tv_address.setText(city);
			}
			if (tell.equals("")) {
				tv_tell.setText("保密");
			} else {
				tv_tell.setText(tell);
			}
			if (qq.equals("")) {
				tv_qq.setText("保密");
			} else {
				tv_qq.setText(qq);
			}
			if(avatar.equals("")){
				iv_default.setBackgroundResource(R.drawable.txiang);
			}else{
				UrlImageViewHelper.setUrlDrawable_rund(iv_avatar, avatar, R.color.touming,new UrlImageViewCallback() {
					@Override
					public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
						if(!loadedFromCache){
							imageView.startAnimation(UtilTool.getanimation());
						}
					}
				}, true);
				iv_default.setBackgroundResource(R.drawable.txiang_x);
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 3 with a result flag of 1 is handled. It takes the photo's new score from
		// the returned PengData, stores it at the given key and position, and adds integral to the
		// total. Example: total "120" with integral 5 becomes "125".
		if(requestCode==3 && data!=null){
			int resultflag = data.getIntExtra("flag", 0);
			if(resultflag==1){
				PengData pd = (PengData)data.getSerializableExtra("pd");
				String fen = pd.getIntegralTotal();
				int pos = data.getIntExtra("position", 0);
				int integral = data.getIntExtra("integral", 0);
				String key = data.getStringExtra("key");
				// A null map means the first page has not been shown yet, so the update is
				// skipped.
				if(map!=null){
					map.get(key).get(pos).setIntegralTotal(fen);
					adapter.notifyDataSetChanged();
					int f =Integer.valueOf(total).intValue() + integral; 
					total = String.valueOf(f);
					tv_total.setText(total);
				}
			}
		}
	}
	protected void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call so analytics measure the time on screen.
		MobclickAgent.onPause(this);
	}
	/**监听返回键**/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does what the back button does, and super.onKeyDown still runs
		// afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(flag == 2){
				setResult(2, new Intent());
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
