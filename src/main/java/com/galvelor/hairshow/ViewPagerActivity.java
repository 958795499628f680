/*
 * Shows one hairstyle picture full screen in a single-page ViewPager, with its title and author
 * avatar, and lets the user score it, share it or open the author's profile. onCreate binds views,
 * then reads the PengData, position and eid extras from the Intent, picks an image URL by network
 * state and starts the loads. A score chosen in the popup is sent on a background thread, and the
 * handler then updates pd on the main thread. The back button and the back key both return bdafen,
 * pd, integral and position to the caller with result code 1.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.IntegralData;
import com.galvelor.hairshow.vo.PengData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler below is an anonymous inner Handler subclass that holds a reference to this
 * activity, which is what this lint suppression covers.
 */
@SuppressLint("HandlerLeak") 
public class ViewPagerActivity extends Activity {
	
	
	/**
	 * Shown in the header and put into the share text.
	 */
	String title;

	
	
	/**
	 * Taken from the Intent; used in the scoring request URL and in both share links.
	 */
	String eid;
	
	
	/**
	 * Created in initdata, filled by loadpic with type 1, and the only view the pager adapter ever
	 * adds.
	 */
	ImageView img = null;		//加载当前图片
	ImageView dafen = null;
	/**
	 * img1 to img5 sit inside the popup layout; tapping one sets integral to 1 to 5 and sends the
	 * score.
	 */
	ImageView img1 = null;
	ImageView img2 = null;
	ImageView img3 = null;
	ImageView img4 = null;
	ImageView img5 = null;
	ImageView back = null;
	ImageView share = null;
	ImageView img_avatar = null;
	
	/**
	 * Built anew on each scoring click while logged in; dafenThread dismisses it, so it has to be
	 * set before any popup item can be tapped.
	 */
	PopupWindow popupWindow = null;
	
	
	ProgressBar probar = null;  //等待控件
	/**
	 * Popup content, inflated once in initview and reused by every new PopupWindow.
	 */
	View view = null;
	
	
	String userid;
	String oid;
	String versonname;
	String channel;
	/**
	 * Holds the last score picked and is returned to the caller on exit even if no request
	 * succeeded.
	 */
	int integral;   //当前操作选中的积分数
	
	String avatar;
	
	String selfuid;   //自己的uid
	
	String imgurl;
	String authorAvatar;   //发型头像
	int flag = 0;
	/**
	 * Starts true, flips on each tap of the picture, and is set back to true after a scored
	 * response.
	 */
	boolean controlsHidden = true;  //控制头部、分享按钮、标题按钮显示隐藏
	boolean bdafen = false;  //标记是否打分
	
	
	private UMSocialService mController = null;
	
	RelativeLayout head = null;
	
	Bitmap bitmap = null;
	ImageDownLoader mImageDownLoader = null;  //获取网络图片
	
	/**
	 * Deserialized from the Intent extra; the handler adds to its score list and total, and it is
	 * returned to the caller on exit.
	 */
	PengData pd = null;
	int position  =0;   //当前点击图片位置
	
	/**
	 * initview has to run before initdata and allListener, because both use the views and popup
	 * items it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.penginfo);
		initview();
		initdata();
		allListener();
		
	
	}
	
	
	
	//初始化view，
		private void initview(){
			AppMeiFaShow.getInstance().addActivity(this);

			relative = (RelativeLayout) findViewById(R.id.penginfo_relative);
			mViewPager = (ViewPager) findViewById(R.id.pengviewpage);
			tv_title = (TextView) findViewById(R.id.penginfo_title);
			img_avatar = (ImageView) findViewById(R.id.penginfo_icon);
			dafen = (ImageView) findViewById(R.id.penginfo_dafen);
			probar = (ProgressBar) findViewById(R.id.penginfoprobar);
			head = (RelativeLayout) findViewById(R.id.penginfo_head);
			back = (ImageView) findViewById(R.id.penginfo_back);
			share = (ImageView) findViewById(R.id.penginfo_share);

			// Inflated without a parent, so it can be passed to a PopupWindow as its content view.
			view = getLayoutInflater().inflate(R.layout.pop_dafen, null);
			img1 = (ImageView) view.findViewById(R.id.pop_dafen1);
			img2 = (ImageView) view.findViewById(R.id.pop_dafen2);
			img3 = (ImageView) view.findViewById(R.id.pop_dafen3);
			img4 = (ImageView) view.findViewById(R.id.pop_dafen4);
			img5 = (ImageView) view.findViewById(R.id.pop_dafen5);

			
		}
		//初始化数据
		private void initdata(){
			
			int net = UtilTool.getNetworkState(getApplicationContext());
			probar.setVisibility(View.VISIBLE);
			mController = UMServiceFactory.getUMSocialService("com.umeng.share.coo", RequestType.SOCIAL);
			mImageDownLoader = new ImageDownLoader(this);
			
			
			Intent intent = getIntent();
			pd = (PengData) intent.getSerializableExtra("pd");   //接受上一个activity返回数据
			position = intent.getIntExtra("position", 0);
			eid = intent.getStringExtra("eid");
			
			// A network state of 2 uses the getYuantu URL; 1 prefers getWyuantu and falls back to
			// getYuantu when that is null or empty; any other value leaves imgurl null, and
			// loadpic then loads nothing.
			if(net == 2)
				imgurl = pd.getYuantu();
			else if(net == 1){
				imgurl = pd.getWyuantu();   //获取网络压缩图
				
				if(imgurl == null || imgurl.equals(""))
					imgurl = pd.getYuantu();
			}
			
			title = pd.getTitle();
			authorAvatar = pd.getAvatar();
			
			tv_title.setText(title);  //显示发型标题
			
			/**
			 * 给viewpager 添加适配器
			 */
			mViewPager.setAdapter(new SamplePagerAdapter());
			
			//获取登录信息
			 userid = UtilTool.getUserid(this);
			 oid = UtilTool.getInfo(this).getOid();
			 versonname = UtilTool.getInfo(this).getVersonname();
			 channel = UtilTool.getInfo(this).getChannel();
			 selfuid = UtilTool.getUserInfo(this).getUid();
			 avatar = UtilTool.getUserInfo(this).getAvatar();
			 
			 
			// A fresh ImageView with no layout parent, so the pager can add it as its page.
			img = new ImageView(this);
			// Type 1 marks the main picture, whose arrival hides the progress bar; type 2 only
			// fills the avatar.
			loadpic(imgurl,img,1);
			loadpic(authorAvatar,img_avatar,2);
			
		}
		
		
		
		/**
		 * 加载图片
		 * @param url  图片地址
		 * @param imgView  加载到imgeview
		 */
		private void loadpic(String url,final ImageView imgView,final int type){
			// A null or empty URL does nothing, so the view keeps whatever it shows already.
			if(url != null && !url.equals("")){
				// A non-null return is shown at once below; the listener handles a bitmap
				// delivered later, so the picture can be set by either path.
				Bitmap bitmap = mImageDownLoader.downloadImage(url, new ImageDownLoader.onImageLoaderListener() {
					
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						if(imgView != null && bitmap != null){
							if(type == 1)
								probar.setVisibility(View.GONE);  //隐藏等待
							imgView.setImageBitmap(bitmap);   /* 赋值新的图片*/
						}
					}
				});
				if(bitmap != null && imgView != null){
					if(type == 1)
						probar.setVisibility(View.GONE);  //隐藏等待
					imgView.setImageBitmap(bitmap);
				}
					
			}
		}
		
		
		/**
		 * 给所有控件添加事件
		 */
		private void allListener(){
			
			dafen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A login state of 0 opens Login for request code 100 instead of showing the
					// popup.
					if(UtilTool.getLogin(ViewPagerActivity.this)==0){   //没有登录
		 				Intent intent =  new Intent(ViewPagerActivity.this,Login.class);
		 				startActivityForResult(intent, 100);
		 				overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
		 			}else{   //已经登录
		 				// 创建一个弹出框 
		 				popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		 				//设置背景
		 				popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		 				
		 				 //设置点击窗口外边窗口消失 
		 				popupWindow.setOutsideTouchable(true); 
		 			
		 				 //设置此参数获得焦点，否则无法点击 
		 				popupWindow.setFocusable(true); 
		 				int windowPos[] = new int[2];
		 				int anchorLoc[] = new int[2];
		 				// 获取锚点View在屏幕上的左上角坐标位置 
		 				dafen.getLocationOnScreen(anchorLoc); 
		 				
		 				// The popup's left edge sits at the icon's horizontal centre; e.g. an icon
		 				// at x=100 that is 40 wide gives x=120.
		 				windowPos[0] = anchorLoc[0]+dafen.getWidth()/2 ; 
		 				windowPos[1] = anchorLoc[1];
		 				// The popup is raised 120 pixels above the icon's top when getView returns
		 				// 0, else 170; an icon top at y=500 gives 380 or 330.
		 				if(UtilTool.getView(ViewPagerActivity.this) == 0)
		 					popupWindow.showAtLocation(dafen, Gravity.LEFT | Gravity.TOP,windowPos[0], windowPos[1] - 120); 
		 				else
		 					popupWindow.showAtLocation(dafen, Gravity.LEFT | Gravity.TOP,windowPos[0], windowPos[1] - 170); 
		 			}
					
					
				}
			});
			
			//popupwindow 子项添加事件
			//给popupwindow  一次添加事件
			PopupItemsListener();
			
			// Tapping the author bar opens Personal for the uid in pd.
			relative.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					
					Intent intent = new Intent(ViewPagerActivity.this,Personal.class);
					intent.putExtra("uid", pd.getUid());
					startActivity(intent);
					
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			});
			
			
			share.setOnClickListener(new OnClickListener() {  //分享到微信和朋友圈
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ViewPagerActivity.this, "fenxiang", "分享");
					// Share content and both share handlers are rebuilt on every tap, so they
					// always use the current title, imgurl and eid.
					addWXPlatform();
   		
					mController.openShare(ViewPagerActivity.this, false);
					
				}
			});
			
			back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("bdafen", bdafen);
					intent.putExtra("pd", pd);
					intent.putExtra("integral", integral);
					intent.putExtra("position", position);
					// Result code 1 with the same four extras that onKeyDown sends, so the caller
					// sees the same result whichever way the user leaves.
					setResult(1, intent);
					  finish();
					overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
					
				}
			});
			
			
		}
		/**
		 *	popupwindow 子项点击事件
		 */
		private void PopupItemsListener(){
			//	添加自定义事件
		
			img1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ViewPagerActivity.this, "dafen", "打分1");
					integral = 1;
					dafenThread();

				}
			});
			img2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ViewPagerActivity.this, "dafen", "打分2");
					integral = 2;
					dafenThread();
				}
			});
			img3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ViewPagerActivity.this, "dafen", "打分3");
					integral = 3;
					dafenThread();
				}
			});
			img4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ViewPagerActivity.this, "dafen", "打分4");
					integral = 4;
					dafenThread();
				}
			});
			img5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ViewPagerActivity.this, "dafen", "打分5");
					integral = 5;
					dafenThread();
				}
			});
		
			
		}
		/**
		 * 打分，进入线程
		 */
		private void dafenThread(){
			// Closing the popup first means a second tap can't arrive while the request runs.
			popupWindow.dismiss();
			
			int i = UtilTool.getNetworkState(getApplicationContext());
			// Only network states 1 and 2 send the score; any other value just shows a toast.
			if(i == 1 || i == 2){
				probar.setVisibility(View.VISIBLE);
				new Thread(){
				
					@Override
					public void run(){
				
						// The URL carries eid, the score and the session values read in initdata,
						// but the uid is read again at send time; spaces are replaced with %20
						// before the request.
						String respon = HttpPostUtil.GetIntegralTotal((HttpUrl.dafen+eid+"&integral="+integral
								+HttpUrl.appcookie1+channel+HttpUrl.appcookie2+versonname+HttpUrl.appcookie3+userid
								+HttpUrl.appcookie4+oid+HttpUrl.appcookie5+oid+HttpUrl.appcookie6+
								UtilTool.getUserInfo(getApplicationContext()).getUid()).replaceAll(" ", "%20"));
				
						// The response string is handed to the main-thread handler, since views
						// and pd can only be touched there.
						Message msg = handler.obtainMessage();
						msg.obj = respon;
						handler.sendMessage(msg);
				
					}
		
				}.start();
			}else
				Toast.makeText(ViewPagerActivity.this, "亲，请检查你的网络哦！", Toast.LENGTH_SHORT).show();
			
		}
		/**
		 * Created as a field while the activity is built on the main thread, so handleMessage runs
		 * on that thread.
		 */
		private Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				String respon = (String) msg.obj;
				// A null result skips the update but still falls through to hide the progress bar.
				JSONObject json =UtilTool.JsonRespon(getApplicationContext(), respon);
				if(json != null){
					try {
						// getString throws JSONException when info is absent; it is caught below,
						// and the progress bar is still hidden.
						if(!json.getString("info").equals("ok")){  //查看是否成功打分
							List<IntegralData> list = pd.getList();
							if(list == null){
								list = new ArrayList<IntegralData>();
							}
							// Keeps the list at six entries or fewer: at six the oldest is dropped
							// before adding, so the size stays 6.
							if(list.size() == 6)
								list.remove(0);  //去除最前面一个
							// The uid is read again because the user may have logged in through Login.
							selfuid = UtilTool.getUserInfo(getApplicationContext()).getUid();
							IntegralData id = new IntegralData(selfuid,UtilTool.getUserInfo(getApplicationContext()).getAvatar(),String.valueOf(integral));
							list.add(id);  //添加到分数集合中
							pd.setList(list);
							// The total is kept as a string; e.g. a total of "10" plus a score of
							// 3 is stored as "13".
							int fen = Integer.valueOf(pd.getIntegralTotal())+integral;
							pd.setIntegralTotal(String.valueOf(fen));		//添加到总积分
							
							Toast.makeText(ViewPagerActivity.this, "+"+integral+"个赞！",Toast.LENGTH_SHORT).show();

							// Hides the score icon, header and author bar, and sets controlsHidden
							// to match so the next picture tap shows them again.
							dafen.setVisibility(View.GONE);
							head.setVisibility(View.GONE);
							relative.setVisibility(View.GONE);
							
							controlsHidden = true;   //标识头像、返回、title  不可见
							
							bdafen = true;		//标记已经打分
						
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					
				}
				// Runs for every response, whatever its content.
				probar.setVisibility(View.GONE);
			};
		};
		/**
		 * 分享到微信
		 */
		private void addWXPlatform()
		{
			// 添加微信平台
			
			
			String appId = "YOUR_WECHAT_APP_ID";
			// Used as the title for both the friend share and the circle share.
			String shareTitle = "#造型日记#" + title + "  下载请戳 http://www.hairapp.example/down  @造型日记App";
			/**
			 * 第一步：设置分享内容
			 */
			UMImage mUMImgBitmap = new UMImage(this, imgurl);
			
			mUMImgBitmap.setTargetUrl(imgurl);
			//分享的内容
			 mController.setShareContent("#造型日记#"+title+"  下载请戳 http://www.hairapp.example/down  @造型日记App");
			//分享的媒体文件
			 mController.setShareMedia(mUMImgBitmap);
	
			// 第二步：设置分享到微信朋友圈
			// 设置朋友圈title
			 UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(this,
					 					appId,
					 					"http://api.hairapp.example/hairstyle/index.php?a=hair&b=wx_hairFaxingShow&eid="+eid);
			 circleHandler.setWXTitle(shareTitle);
			 
			// 第三步：设置分享到微信好友
			 UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,
					 				appId,
					 				"http://api.hairapp.example/hairstyle/index.php?a=hair&b=wx_hairFaxingShow&eid="+eid);
			 wxHandler.setCircleTitle(shareTitle);
		}
		
		
		
		/**
		 * Only the superclass runs here, so the Login result is not read; the next scoring tap
		 * checks the login state again.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		
		

		private ViewPager mViewPager = null;
		private RelativeLayout relative = null;
		private TextView tv_title = null;
		
		
		@Override
		protected void onResume(){
			super.onResume();	//必须调用父类方法
			// Session tracking for the analytics library, paired with the onPause call below.
			MobclickAgent.onResume(this);
		}
		
		@Override
		protected void onPause(){
			super.onPause();
			MobclickAgent.onPause(this);
		}
		
		/**
		 * Adapter for exactly one page, the shared img view.
		 */
		private class SamplePagerAdapter extends PagerAdapter {

			public SamplePagerAdapter() {
				
			}

			@Override
			public int getCount() {			//获取view长度
				 
				return 1;
			}
	
			@Override
			public View instantiateItem(ViewGroup container, int position) {	//添加到容器中
				
				// Adds the one shared ImageView; destroyItem removes it again before any later
				// call could add it back.
				container.addView(img);
				
				// Hides the progress bar as soon as the page exists, even if the picture has not
				// loaded yet.
				probar.setVisibility(View.GONE);
				
				// Each tap toggles the header, score icon and author bar together, using
				// controlsHidden to decide which way.
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if (controlsHidden) {  //记得标识隐藏
							
							head.setVisibility(View.VISIBLE);
							dafen.setVisibility(View.VISIBLE);
							relative.setVisibility(View.VISIBLE);
		
							/**标示头像  信息都显示      true 讲要隐藏，false 将以显示*/
							controlsHidden = false;

						} else {

							head.setVisibility(View.GONE);
							dafen.setVisibility(View.GONE);
							relative.setVisibility(View.GONE);
							
						    controlsHidden = true;
						  
						}
						
					}
				});
				
				return img;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {	//销毁一个对象

				((ViewPager) container).removeView((View) object);
			}

			
			@Override
			public boolean isViewFromObject(View view, Object object) { // 判断一个view是否可以与一个缓存的对象相关联
				 

				// The page object returned by instantiateItem is the view itself, so identity is
				// enough here.
				return view == object;
			}




			@Override
			public void finishUpdate(View container) {
			}



			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
				
			}

			
			@Override
			public Parcelable saveState() {
				// Nothing is saved, so restoreState has nothing to read back.
				return null;
			}



			@Override
			public void startUpdate(View container) {
				
			}

		}
		
		

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key returns the same result as the back button and closes with the same
			// animation.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.putExtra("bdafen", bdafen);
				intent.putExtra("pd", pd);
				intent.putExtra("integral", integral);
				intent.putExtra("position", position);
				setResult(1, intent);
			   finish();
				overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);

			}

			// Returns false for every key, and the superclass onKeyDown is not called here.
			return false;
		}
	
}
