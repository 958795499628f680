/*
 * Shows one hair post with its image, author, rater avatars and a paged comment list, and lets the
 * user comment, reply to a comment and rate the post from 1 to 5. onCreate binds the views, reads
 * the launching intent (either a full PengData or only an eid to fetch), starts background threads
 * for the detail and the first comment page, then wires every listener. Worker threads build
 * signed request URLs, store their results in fields such as pd, list and respon, and post a
 * message code to handler, which updates the views on the main thread. canSubmit keeps a comment
 * post and a page load from overlapping, and bdafen records a rating so that both back paths
 * return the updated pd to the caller.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galvelor.hairshow.adapter.CommentAdapter;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.Uitility;
import com.galvelor.hairshow.vo.Info;
import com.galvelor.hairshow.vo.IntegralData;
import com.galvelor.hairshow.vo.PengData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields below are written by worker threads and read by handler only after that thread has
 * posted its message.
 */
@SuppressLint("HandlerLeak")
public class PengComment extends Activity{
	
	/**
	 * Read once in initdata; state 2 selects pd.getSmall(), state 1 prefers pd.getWsmall(), and
	 * any other value leaves imgurl null so no post image is loaded.
	 */
	int networkState;
	ScrollView scroll=null;//可以滚动的ScrollView
	String userid;
	String oid;
	String versonname;
	String channel;
	String selfuid;//获取自己的id
	/**
	 * Cleared before a comment post or a page load, and set again by handler codes 200, 400 and
	 * 500.
	 */
	boolean canSubmit=true;//判断是否可以向服务器提交请求，防止重复提交
	/**
	 * This is the last page of comments requested, starting at 1; a failed request puts it back.
	 */
	int page=1;//获取第几页数据
	/**
	 * Shown while a request runs and hidden again by the handler case that handles its result.
	 */
	ProgressBar probar=null;
	/**
	 * A new window is built on every tap of dafen; dafenThread dismisses it, so a score image can
	 * only be tapped after dafen has created one.
	 */
	PopupWindow popupWindow = null; 
	/**
	 * Content of the rating popup, inflated once in initView and reused by each new PopupWindow.
	 */
	View view=null;
	private ImageDownLoader mImageDownLoader = null;
	String name;
	
	ImageView back=null;
	ImageView head=null;
	ImageView img=null;
	ImageView head1=null;
	ImageView head2=null;
	ImageView head3=null;
	ImageView head4=null;
	ImageView head5=null;
	ImageView head6=null;
	ImageView dafen=null;
	ImageView send=null;
	ImageView img1=null;
	ImageView img2=null;
	ImageView img3=null;
	ImageView img4=null;
	ImageView img5=null;
	ImageView img6=null;
	TextView tvtitle=null;
	TextView tvname=null;
	TextView tvtime=null;
	TextView tvequipment=null;
	LinearLayout lin_head;
	LinearLayout lin_more;
	ListView listView=null;
	EditText ed;
	
	String title;
	String time;
	String equipment;
	String username;
	String imgurl;
	String avatar;
	int integral;
	/**
	 * Identifies the post in every detail, comment, reply and rating URL.
	 */
	String eid;//接收传入的信息
	/**
	 * Only set when flag is 30, and handed back unchanged in the result intent.
	 */
	String key;
	/**
	 * Comes from the intent or from the detail fetch; for flags 20 and 30 it stays null until
	 * message 1 arrives, which is why the click listeners test it.
	 */
	PengData pd=null;
	/**
	 * Comment rows shown by adapter; replaced by the first page fetch and handed to the page
	 * parser by loadmore.
	 */
	List<PengData> list=null;
	/**
	 * Raters of the post; their first six avatars fill head1 to head6.
	 */
	List<IntegralData> listinter=null;
	CommentAdapter adapter=null;
	Info info=null;
	
	/**
	 * Set after a rating in this screen or on the image page, and decides whether the result
	 * intent carries pd.
	 */
	Boolean bdafen=false;
	/**
	 * Defaults to 1; 20 and 30 fetch the detail by eid, every other value needs a "pd" extra.
	 */
	int flag=0;
	/**
	 * listid of the comment being replied to, set by tapping a comment and sent only with reply
	 * posts.
	 */
	String replyListid="0";
	/**
	 * Passed through from the caller so it can find the changed row in the result intent.
	 */
	int position;
	String comment;//评论内容
	/**
	 * Raw reply of the last rating or comment request, read by handler cases 300 and 400.
	 */
	String respon;//服务器返回的结果
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pengcomment);
		// initView must run first: initdata may focus ed and calls initdata2, which sets the head
		// views, and allListener attaches listeners to every bound view.
		initView();//加载组件
		initdata();//加载数据
		loadingData();
		allListener();
	}
	
	private void initView(){
		
		AppMeiFaShow.getInstance().addActivity(this);
		scroll=(ScrollView) findViewById(R.id.pengcomment_scroll);
		probar=(ProgressBar) findViewById(R.id.pengcomment_progressBar);
		back=(ImageView) findViewById(R.id.pengcomment_back);
		dafen=(ImageView) findViewById(R.id.pengcomment_dafen);
		img=(ImageView) findViewById(R.id.pengcomment_img);
		head=(ImageView) findViewById(R.id.pengcomment_head);
		head1=(ImageView) findViewById(R.id.pengcomment_head1);
		head2=(ImageView) findViewById(R.id.pengcomment_head2);
		head3=(ImageView) findViewById(R.id.pengcomment_head3);
		head4=(ImageView) findViewById(R.id.pengcomment_head4);
		head5=(ImageView) findViewById(R.id.pengcomment_head5);
		head6=(ImageView) findViewById(R.id.pengcomment_head6);
		tvname=(TextView) findViewById(R.id.pengcomment_name);
		tvtime=(TextView) findViewById(R.id.pengcomment_time);
		tvtitle=(TextView) findViewById(R.id.pengcomment_title);
		tvequipment=(TextView) findViewById(R.id.pengcomment_equipment);
		lin_head=(LinearLayout) findViewById(R.id.pengcomment_linear);
		lin_more=(LinearLayout) findViewById(R.id.pengcomment_more);
		listView=(ListView) findViewById(R.id.pengcomment_list);
		ed=(EditText) findViewById(R.id.pengcomment_comment);
		send=(ImageView) findViewById(R.id.pengcomment_send);
		
		// The popup layout is inflated with no parent; img1 to img5 in it give scores 1 to 5
		// through PopupItemsListener.
		view=getLayoutInflater().inflate(R.layout.pop_dafen, null);
		img1=(ImageView) view.findViewById(R.id.pop_dafen1);
		img2=(ImageView) view.findViewById(R.id.pop_dafen2);
		img3=(ImageView) view.findViewById(R.id.pop_dafen3);
		img4=(ImageView) view.findViewById(R.id.pop_dafen4);
		img5=(ImageView) view.findViewById(R.id.pop_dafen5);
	}
	//初始化数据,包括网络状态，用户信息，配置文件信息
	private void initdata(){
		
		// Only a snapshot at creation; handler case 1, send and dafenThread each read the state
		// again.
		networkState=UtilTool.getNetworkState(getApplicationContext());
		userid=UtilTool.getUserid(this);
		oid=UtilTool.getInfo(this).getOid();
		versonname=UtilTool.getInfo(this).getVersonname();
		channel=UtilTool.getInfo(this).getChannel();
		selfuid=UtilTool.getUserInfo(this).getUid();
		
		mImageDownLoader=new ImageDownLoader(getApplicationContext());
		
		Intent intent=getIntent();
		// Any flag other than 20 or 30 takes the last branch, so the intent must then carry a "pd"
		// extra, since eid is read from it.
		flag=intent.getIntExtra("flag", 1);
		if(flag==20){//只传入eid，详情从网络获取
			eid=intent.getStringExtra("eid");
		}else if(flag==30){//传入eid和key，详情从网络获取
			eid=intent.getStringExtra("eid");
			key=intent.getStringExtra("key");
			// The extra is read under the key "postion" as spelled, while the result intents write
			// "position".
			position=intent.getIntExtra("postion", 0);
		}else{
			// A true "pinlun" extra opens the keyboard on the comment box as the screen starts.
			if(intent.getBooleanExtra("pinlun", false)){
				ed.requestFocus();
				InputMethodManager inputManager = (InputMethodManager)ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
				inputManager.showSoftInput(ed, 0);
			}
			pd=(PengData) intent.getSerializableExtra("pd");
			position=intent.getIntExtra("postion", 0);
			eid=pd.getEid();
			time=pd.getmTime();
			title=pd.getTitle();
			// Same image choice as handler case 1: state 2 uses small, state 1 uses wsmall and
			// falls back to small when it is null or empty.
			if(networkState==2){
				imgurl=pd.getSmall();
			}else if(networkState==1){
				imgurl=pd.getWsmall();
				if(imgurl==null||imgurl.equals("")){
					imgurl=pd.getSmall();
				}
			}
			listinter=pd.getList();
			avatar=pd.getAvatar();
			username=pd.getUsername();
			equipment=pd.getPlatform();
			// For flags 20 and 30 the same fill runs later from handler case 1 once the detail is
			// parsed.
			initdata2();//加载数据
		}
		
	
	}
	
	/**
	 * Shows as many rater slots as there are raters, up to six, in list order. For example 3
	 * raters show head1 to head3 and hide head4 to head6 and the more link; 6 or more show all six
	 * slots plus lin_more, and 0 hides the whole row.
	 */
	private void initdata2(){
		
		int len=0;
		if(listinter!=null){
			len=listinter.size();
		}
	
		if(len>=6){
			lin_head.setVisibility(View.VISIBLE);
			lin_more.setVisibility(View.VISIBLE);
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.VISIBLE);
			head3.setVisibility(View.VISIBLE);
			head4.setVisibility(View.VISIBLE);
			head5.setVisibility(View.VISIBLE);
			head6.setVisibility(View.VISIBLE);
			setbitmap(head1,listinter.get(0).getAvatar());
			setbitmap(head2,listinter.get(1).getAvatar());
			setbitmap(head3,listinter.get(2).getAvatar());
			setbitmap(head4,listinter.get(3).getAvatar());
			setbitmap(head5,listinter.get(4).getAvatar());
			setbitmap(head6,listinter.get(5).getAvatar());
		}else if(len==5){
			lin_head.setVisibility(View.VISIBLE);
			lin_more.setVisibility(View.GONE);
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.VISIBLE);
			head3.setVisibility(View.VISIBLE);
			head4.setVisibility(View.VISIBLE);
			head5.setVisibility(View.VISIBLE);
			head6.setVisibility(View.GONE);
			setbitmap(head1,listinter.get(0).getAvatar());
			setbitmap(head2,listinter.get(1).getAvatar());
			setbitmap(head3,listinter.get(2).getAvatar());
			setbitmap(head4,listinter.get(3).getAvatar());
			setbitmap(head5,listinter.get(4).getAvatar());
		}else if(len==4){
			lin_head.setVisibility(View.VISIBLE);
			lin_more.setVisibility(View.GONE);
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.VISIBLE);
			head3.setVisibility(View.VISIBLE);
			head4.setVisibility(View.VISIBLE);
			head5.setVisibility(View.GONE);
			head6.setVisibility(View.GONE);
			setbitmap(head1,listinter.get(0).getAvatar());
			setbitmap(head2,listinter.get(1).getAvatar());
			setbitmap(head3,listinter.get(2).getAvatar());
			setbitmap(head4,listinter.get(3).getAvatar());
		}else if(len==3){
			lin_head.setVisibility(View.VISIBLE);
			lin_more.setVisibility(View.GONE);
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.VISIBLE);
			head3.setVisibility(View.VISIBLE);
			head4.setVisibility(View.GONE);
			head5.setVisibility(View.GONE);
			head6.setVisibility(View.GONE);
			setbitmap(head1,listinter.get(0).getAvatar());
			setbitmap(head2,listinter.get(1).getAvatar());
			setbitmap(head3,listinter.get(2).getAvatar());
		}else if(len==2){
			lin_head.setVisibility(View.VISIBLE);
			lin_more.setVisibility(View.GONE);
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.VISIBLE);
			head3.setVisibility(View.GONE);
			head4.setVisibility(View.GONE);
			head5.setVisibility(View.GONE);
			head6.setVisibility(View.GONE);
			setbitmap(head1,listinter.get(0).getAvatar());
			setbitmap(head2,listinter.get(1).getAvatar());
		}else if(len==1){
			lin_head.setVisibility(View.VISIBLE);
			lin_more.setVisibility(View.GONE);
			head1.setVisibility(View.VISIBLE);
			head2.setVisibility(View.GONE);
			head3.setVisibility(View.GONE);
			head4.setVisibility(View.GONE);
			head5.setVisibility(View.GONE);
			head6.setVisibility(View.GONE);
			setbitmap(head1,listinter.get(0).getAvatar());
		}else if(len==0){
			lin_head.setVisibility(View.GONE);
			lin_more.setVisibility(View.GONE);
			head1.setVisibility(View.GONE);
			head2.setVisibility(View.GONE);
			head3.setVisibility(View.GONE);
			head4.setVisibility(View.GONE);
			head5.setVisibility(View.GONE);
			head6.setVisibility(View.GONE);
		}
		tvname.setText(username);
		// With no time the text view keeps whatever the layout gave it.
		if(time!=null&&!time.equals("")){
			tvtime.setText(UtilTool.getTime(time));
		}
		tvtitle.setText(title);
		// The author avatar falls back to a placeholder; the post image in the next step stays
		// unchanged when its URL is empty.
		setbitmap(head,avatar);
		setbitmap2(img,imgurl);
	}
	
	//点击后头像效果
	private void sethead(ImageView imageView,String url){
		
		imageView.startAnimation(UtilTool.getanimation());
		Bitmap bitmap=mImageDownLoader.showCacheBitmap(url.replaceAll("[^\\w]", ""));
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
		}else{
			imageView.setImageResource(R.drawable.toubg);
		}
		
	}
	//图片处理
	private void setbitmap(final ImageView imgView,String url){
		
		if(url!=null&&!url.equals("")){
			// A non-null return is shown at once; the listener sets the image again whenever the
			// loader calls it back with a bitmap.
			Bitmap bitmap=mImageDownLoader.downloadImage(url,new ImageDownLoader.onImageLoaderListener(){
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if(imgView!=null&&bitmap!=null){
						imgView.setImageBitmap(bitmap);
					}
				}
			});
			if(bitmap!=null){
				imgView.setImageBitmap(bitmap);
			}
		}else{
			
			// Empty or null URL shows the qzhenx placeholder.
			imgView.setImageResource(R.drawable.qzhenx);
			
		}
		
	}
	//图片处理2
	private void setbitmap2(final ImageView imgView,String url){
		
		// Same loading as setbitmap but without a placeholder for an empty URL.
		if(url!=null&&!url.equals("")){
			Bitmap bitmap=mImageDownLoader.downloadImage(url,new ImageDownLoader.onImageLoaderListener(){
				@Override
				public void onImageLoader(Bitmap bitmap, String url) {
					if(imgView!=null&&bitmap!=null){
						imgView.setImageBitmap(bitmap);
					}
				}
			});
			if(bitmap!=null){
				imgView.setImageBitmap(bitmap);
			}
		}
	}
	
	private void loadingData(){
		// The detail thread and the comment thread run independently, so messages 1 and 100 can
		// arrive in either order.
		if(flag==20||flag==30){
			//异步获取点评详情信息
			new Thread(){
				@Override
				public void run() {
					// The sign is computed over the path with appKey appended once more, then
					// common is prefixed and sign appended; spaces become %20 only after signing,
					// so the signature covers the unescaped text.
					String urlpath=HttpUrl.pengdetail+eid+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
							+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5
							+oid+HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
					String sign=UtilTool.encryptionUrl(urlpath+HttpUrl.appKey);
			    	urlpath=HttpUrl.common+urlpath+"&sign="+sign;
			    	urlpath=urlpath.replaceAll(" ", "%20");
					pd=DataService.parseJsonPengdetailFromString(urlpath,getApplicationContext());//解析得到
					// A null result posts nothing, leaving the header unfilled.
					if(pd!=null){
						handler.sendMessage(handler.obtainMessage(1));
					}
				}
			}.start();
		}
		
		//异步获取评论信息
		new Thread(){
			public void run() {
				// The first load always asks for page 1, which matches the initial value of page.
				String urlpath=HttpUrl.getpinlun+eid+"&page=1"+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
						+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5
						+oid+HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
				String sign=UtilTool.encryptionUrl(urlpath+HttpUrl.appKey);
		    	urlpath=HttpUrl.common+urlpath+"&sign="+sign;
				urlpath=urlpath.replaceAll(" ", "%20");
				list=DataService.parseJsonCommentDataFromString(urlpath,getApplicationContext());
				// A null list posts nothing, so the list view stays as the layout left it.
				if(list!=null){
					handler.sendMessage(handler.obtainMessage(100));
				}
			}	
		}.start();
	}
	
	/**
	 * Created on the main thread with the activity, so every case below runs there. Codes: 1
	 * detail parsed, 100 first page, 200 and 500 end of a page load, 300 rating reply, 400 comment
	 * reply.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//点评详情加载完成
			case 1:
				// The state is read again because it may have changed since onCreate.
				int net=UtilTool.getNetworkState(getApplicationContext());
				if(net==2){
					imgurl=pd.getSmall();
				}else if(net==1){
					imgurl=pd.getWsmall();
					if(imgurl==null||imgurl.equals("")){
						imgurl=pd.getSmall();
					}
				}
				time=pd.getmTime();
				title=pd.getTitle();
				listinter=pd.getList();
				avatar=pd.getAvatar();
				username=pd.getUsername();
				equipment=pd.getPlatform();
				initdata2();
				break;
			case 100:
				// Each first-page message builds a new adapter over the current list.
				listView.setVisibility(View.VISIBLE);
				adapter=new CommentAdapter(PengComment.this, list);
				listView.setAdapter(adapter);
				new Uitility().setListViewHeightBasedOnChildren(listView);//解决ScrollView和listview冲突的问题
				break;
			case 200:
				adapter.notifyDataSetChanged();
				probar.setVisibility(View.GONE);
				canSubmit=true;
				new Uitility().setListViewHeightBasedOnChildren(listView);//解决ScrollView和listview冲突的问题
				break;
			case 300:
				//打分结果
				JSONObject json=UtilTool.JsonRespon(getApplicationContext(), respon);
				if(json!=null){
					try {
						String ret=json.getString("info");
						if(!ret.equals("ok")){
							if(pd!=null){
								List<IntegralData> list2=pd.getList();
								if(list2==null){
									list2=new ArrayList<IntegralData>();
								}
								// showdafen gets the rater list before the new entry is appended,
								// so its size picks the next empty slot.
								showdafen(list2);
								if(flag==0||flag==2||flag==3||flag==10||flag==30){
									// The total is kept as a string. For example, "12" plus a
									// score of 3 is stored as "15". Only flags 0, 2, 3, 10 and 30
									// update the total and the rater list here.
									int fen=Integer.valueOf(pd.getIntegralTotal())+integral;
									pd.setIntegralTotal(String.valueOf(fen));
									// The new rater carries the own uid, avatar and score as a
									// string, so the image page and the caller see it in pd.
									IntegralData id=new IntegralData(selfuid,UtilTool.getUserInfo(getApplicationContext()).getAvatar(),String.valueOf(integral));
									list2.add(id);
									pd.setList(list2);
								}
								Toast.makeText(PengComment.this, "+"+integral+"个赞！", Toast.LENGTH_SHORT).show();
							}else{
								// With no pd the detail has not loaded yet, but bdafen is still
								// set below.
								Toast.makeText(PengComment.this, "亲，请稍后再打分吧！", Toast.LENGTH_SHORT).show();
							}
							bdafen=true;
							probar.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				probar.setVisibility(View.GONE);
				break;
			case 400:
				//评论成功改变相关信息
				JSONObject json1=UtilTool.JsonRespon(getApplicationContext(), respon);
				if(json1!=null){
					probar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "提交成功!", Toast.LENGTH_SHORT).show();
					ed.setText("");
					String listid="0";
					if(list==null){
						list=new ArrayList<PengData>();
					}else{
						listid=String.valueOf(list.size());
					}
					PengData p=new PengData(comment, selfuid, eid, UtilTool.getUserInfo(getApplicationContext()).getUsername(),"1分钟前", UtilTool.getUserInfo(getApplicationContext()).getAvatar(), listid);
					if(list==null){
						list=new ArrayList<PengData>();
					}
					list.add(p);
					// adapter is null when the first page never arrived, so it is created here
					// over the new list.
					if(adapter==null){
						adapter=new CommentAdapter(PengComment.this, list);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					new Uitility().setListViewHeightBasedOnChildren(listView);//解决ScrollView和listview冲突的问题
				}else{
					Toast.makeText(PengComment.this, "评论失败，请稍后再评论！", Toast.LENGTH_SHORT).show();
				}
				canSubmit=true;
			
			case 500:
				// Reached when a page load found no further page or failed; adapter is checked
				// because the first page may never have loaded.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					new Uitility().setListViewHeightBasedOnChildren(listView);//解决ScrollView和listview冲突的问题
				}
				probar.setVisibility(View.GONE);
				canSubmit=true;
				break;
			default:
				break;
			}
		};
	};

	//几个重要的控制层代码
	private void allListener(){
		//listview加载更多的逻辑
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are checked; the child is at the bottom when its height is at
				// most the visible height plus scrollY, e.g. 2000 <= 800 + 1200.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					//判断是否已到达底部
					if (scroll.getChildAt(0).getMeasuredHeight() <= v
							.getHeight() + v.getScrollY()) {//已经到底
						if(list!=null){
							// Another page is asked for only when every page so far came back full
							// at 10 rows: page 2 with 20 rows loads page 3, page 2 with 17 rows
							// stops.
							if(list.size()==page*10){
								if(canSubmit){
									canSubmit=false;
									loadmore();
								}
							}
						}
					}
					break;
				}
				// Returning false leaves the touch to the ScrollView so it keeps scrolling.
				return false;
			}
		});
		
		//点击打分用户的头像跳转个人页面
		head1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// headN opens the profile of rater N-1 in pd's current list, only when that list
				// is long enough; head2 to head6 repeat this with indices 1 to 5.
				if(pd!=null){
					List<IntegralData> list=pd.getList();
					int  len=list.size();
					if(len>0){
						String uid=list.get(0).getUid();
						Intent intent= new Intent(PengComment.this,Personal.class);
		    			intent.putExtra("uid",uid);
		    			startActivity(intent);
		    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		});
		
		head2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pd!=null){
					List<IntegralData> list=pd.getList();
					int  len=list.size();
					if(len>1){
						String uid=list.get(1).getUid();
						Intent intent= new Intent(PengComment.this,Personal.class);
		    			intent.putExtra("uid",uid);
		    			startActivity(intent);
		    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		});
		
		head3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pd!=null){
					List<IntegralData> list=pd.getList();
					int  len=list.size();
					if(len>2){
						String uid=list.get(2).getUid();
						Intent intent= new Intent(PengComment.this,Personal.class);
		    			intent.putExtra("uid",uid);
		    			startActivity(intent);
		    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		});
		
		head4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pd!=null){
					List<IntegralData> list=pd.getList();
					int  len=list.size();
					if(len>3){
						String uid=list.get(3).getUid();
						Intent intent= new Intent(PengComment.this,Personal.class);
		    			intent.putExtra("uid",uid);
		    			startActivity(intent);
		    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		});
		
		head5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pd!=null){
					List<IntegralData> list=pd.getList();
					int  len=list.size();
					if(len>4){
						String uid=list.get(4).getUid();
						Intent intent= new Intent(PengComment.this,Personal.class);
		    			intent.putExtra("uid",uid);
		    			startActivity(intent);
		    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		});
		
		head6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pd!=null){
					List<IntegralData> list=pd.getList();
					int  len=list.size();
					if(len>5){
						String uid=list.get(5).getUid();
						Intent intent= new Intent(PengComment.this,Personal.class);
		    			intent.putExtra("uid",uid);
		    			startActivity(intent);
		    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		});
		
		lin_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full rater list for this post, since at most six avatars fit here.
				Intent intent= new Intent(PengComment.this,PengRate.class);
    			intent.putExtra("eid",eid);
    			startActivity(intent);
    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is answered in onActivityResult with the rating made on the image
				// page; nothing opens until pd is loaded.
				Intent intent= new Intent(PengComment.this,ViewPagerActivity.class);//跳转到图片详情页面
				if(pd!=null){
					intent.putExtra("imgurl", pd.getYuantu());
					intent.putExtra("pd", pd);
					intent.putExtra("eid", eid);
					intent.putExtra("position", position);
					intent.putExtra("avatar", avatar);
					intent.putExtra("flag", 1);
		    		startActivityForResult(intent,1);
		    		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);	
				}
        		
			}
		});
		
		//点击评论进行回复
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(list!=null){
					// The tap makes the box editable, opens the keyboard and starts the reply text
					// as "@回复" plus the author name, with the caret after it.
					ed.setFocusableInTouchMode(true);
					ed.requestFocus();
					InputMethodManager inputManager = (InputMethodManager)ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
					inputManager.showSoftInput(ed, 0);
					// This local pd is the tapped comment row and hides the field pd inside this
					// method.
					PengData pd=list.get(position);
					replyListid=pd.getListid();
					name=pd.getUsername();
					ed.setText("@回复"+name+"：");
				    ed.setSelection(ed.getText().toString().length());
				}
			}
		});
		
		//提交按钮处理
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posting needs state 1 or 2, a login and a uid other than "0"; the uid is read
				// again in case the user logged in since creation.
				int net=UtilTool.getNetworkState(getApplicationContext());
				if(net==1||net==2){
					selfuid=UtilTool.getUserInfo(getApplicationContext()).getUid();
					if(UtilTool.getLogin(PengComment.this)!=0&&!selfuid.equals("0")){
						//继续
						comment=ed.getText().toString();//获取得到评论的内容
						if(comment.equals("")){//没有内容的时候，提示不能为空
							Toast.makeText(getApplicationContext(), "评论不能为空哦", Toast.LENGTH_SHORT).show();

						}else if(comment.equals("@回复"+name+"：")){
							Toast.makeText(getApplicationContext(), "回复评论不能为空哦", Toast.LENGTH_SHORT).show();
						}else{
							//缩起隐藏输入法
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
		                    // The progress bar is shown before the canSubmit test, so a tap while
		                    // a post runs shows it without posting again.
		                    probar.setVisibility(View.VISIBLE);
							
							if(canSubmit){
								canSubmit=false;
								MobclickAgent.onEvent(PengComment.this, "comment1", "comment1");
		    					new Thread(){
		    							public void run() {
		    								// A reply is recognised by its first three characters,
		    								// "@回复". Anything shorter than four characters is
		    								// always posted as a plain comment without replyListid.
		    								if(comment.length()>=4){
		    									if(comment.substring(0, 3).equals("@回复")){
		    										String urlpath=HttpUrl.requstpl2+eid+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
		    												+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5
		    												+oid+HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
		    										String sign=UtilTool.encryptionUrl(urlpath+HttpUrl.appKey);
		    										urlpath=HttpUrl.common+urlpath+"&sign="+sign;
		    										urlpath=urlpath.replaceAll(" ", "%20");
		    										respon=HttpPostUtil.postComment(urlpath, comment,replyListid);
		    									}else{
		    										String urlpath=HttpUrl.pinlun+eid+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
		    			    								+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5
		    			    								+oid+HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
		    			    						String sign=UtilTool.encryptionUrl(urlpath+HttpUrl.appKey);
		    			    						urlpath=HttpUrl.common+urlpath+"&sign="+sign;
		    			    						urlpath=urlpath.replaceAll(" ", "%20");
		    			    						respon=HttpPostUtil.postComment(urlpath, comment);
		    									}
		    								}else{
		    									String urlpath=HttpUrl.pinlun+eid+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
			    			    				+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5
			    			    				+oid+HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
			    			    				String sign=UtilTool.encryptionUrl(urlpath+HttpUrl.appKey);
			    			    				urlpath=HttpUrl.common+urlpath+"&sign="+sign;
			    			    				urlpath=urlpath.replaceAll(" ", "%20");
			    			    				respon=HttpPostUtil.postComment(urlpath, comment);
		    								}
		    								// Message 400 is posted whatever the outcome; the
		    								// handler decides success from respon.
		    								handler.sendMessage(handler.obtainMessage(400));	
		    							}
		    					}.start();
						 }
					}
				}else{
					//要登录
					Intent intent= new Intent(PengComment.this,Login.class);
	        		// Request code 100 is not handled in onActivityResult, so the user taps send
	        		// again after logging in.
	        		startActivityForResult(intent,100);
	        		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				
				}
			}else{//网络错误
				Toast.makeText(PengComment.this, "亲，请检查你的网络哦！", Toast.LENGTH_SHORT).show();
			}
			}
		});
	
	back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent();
			// Flags 0, 2 and 3 return code 2 with "flag1"; flags 10 and 30 return code 3 with
			// "flag"; any other flag sets no result. onKeyDown repeats this, so both must change
			// together.
			if(flag==0||flag==2||flag==3){//返回带参数的结果
				if(bdafen){
					intent.putExtra("flag1", 1);
					intent.putExtra("flag", flag);
					intent.putExtra("pd", pd);
					intent.putExtra("position", position);
				}else{
					intent.putExtra("flag1", 0);
				}
				setResult(2,intent);
			}else if(flag==10){
				if(bdafen){
					intent.putExtra("flag", 1);
					intent.putExtra("integral", integral);
					intent.putExtra("pd", pd);
					intent.putExtra("position", position);
				}else{
					intent.putExtra("flag", 0);
				}
				setResult(3,intent);
			}else if(flag==30){
				if(bdafen){
					intent.putExtra("flag", 1);
					intent.putExtra("integral", integral);
					intent.putExtra("position", position);
					intent.putExtra("pd", pd);
					intent.putExtra("key", key);
				}else{
					intent.putExtra("flag", 0);
				}
				setResult(3,intent);
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}
	});
	//跳转作者个人页面
	head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the author's profile by pd's uid, once pd is loaded.
				if(pd!=null){
					Intent intent=new Intent(PengComment.this,Personal.class);
		    		intent.putExtra("uid", pd.getUid());
		    		startActivity(intent);
		    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
	//打分控制层
	dafen.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a login the Login screen opens instead of the score popup.
			if(UtilTool.getLogin(PengComment.this)==0){
				Intent intent= new Intent(PengComment.this,Login.class);
        		startActivityForResult(intent,100);
        		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}else{
				popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// A background drawable is set so that outside touches can dismiss the popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				// The popup's left edge is the horizontal centre of dafen and its top lies 120 or
				// 170 pixels above dafen, chosen by UtilTool.getView; e.g. dafen at (100, 900)
				// with width 60 gives (130, 780) for the 120 case.
				int[] location = new int[2];
				int[] anchorCenter = new int[2];
				dafen.getLocationOnScreen(location);
				anchorCenter[0] = location[0] + dafen.getWidth() / 2;
				anchorCenter[1] =location[1];
				if(UtilTool.getView(PengComment.this)==0){
					popupWindow.showAtLocation(dafen, Gravity.TOP|Gravity.LEFT, anchorCenter[0],anchorCenter[1]-120);
				}else{
					popupWindow.showAtLocation(dafen, Gravity.TOP|Gravity.LEFT, anchorCenter[0],anchorCenter[1]-170);
				}
			}
		}
	});
	
	//处理弹出框的监听
	PopupItemsListener();
	
	}
	
	//接收图片详情页面返回的打分结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 from the image page is handled here.
		if(requestCode==1){
			//对返回的Intent进行解析。
			Boolean rated=data.getBooleanExtra("bdafen", false);
			// integral is overwritten even when no rating was made.
			integral=data.getIntExtra("integral", 0);
			if(rated){//表示有修改
				bdafen=true;
				// The image page's copy of pd replaces this one, so later results return it.
				pd=(PengData) data.getSerializableExtra("pd");
				position=data.getIntExtra("position", 0);
				List<IntegralData> list=pd.getList();
				if(list==null){
					list=new ArrayList<IntegralData>();
				}
				// The image page has already appended my score; the slot follows the earlier raters.
				showdafen(list.isEmpty() ? list : list.subList(0, list.size()-1));
			}
		}
	}
	
	/**
	 * Uses the size of the list to pick the next free slot and shows the own cached avatar there:
	 * size 2 fills head3, size 0 also reveals the row. At size 6 the first entry of the list
	 * passed in is removed, which in case 300 is pd's own rater list, and head6 is redrawn; larger
	 * sizes change nothing.
	 */
	private void showdafen(List<IntegralData> list){
		int len=list.size();
		String url=UtilTool.getUserInfo(getApplicationContext()).getAvatar();
		if(len==6){
			list.remove(0);
			head6.setImageResource(R.drawable.toubg);
			sethead(head6, url);
		}else if(len==5){
			head6.setVisibility(View.VISIBLE);
			sethead(head6, url);
		}else if(len==4){
			head5.setVisibility(View.VISIBLE);
			sethead(head5, url);
		}else if(len==3){
			head4.setVisibility(View.VISIBLE);
			sethead(head4, url);
		}else if(len==2){
			head3.setVisibility(View.VISIBLE);
			sethead(head3, url);
		}else if(len==1){
			head2.setVisibility(View.VISIBLE);
			sethead(head2, url);
		}else if(len==0){
			lin_head.setVisibility(View.VISIBLE);
			head1.setVisibility(View.VISIBLE);
			sethead(head1, url);
		}
	}
	
	private void loadmore(){
		// The progress bar is hidden again by handler case 200 or 500.
		probar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
					// The page is raised on the worker thread before the URL is built. It holds the
					// last page requested (put back when the request fails), and the touch listener
					// compares against that value.
					page++;
					String urlpath=HttpUrl.getpinlun+eid+"&page="+page+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
							+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5
							+oid+HttpUrl.appcookie6+selfuid+HttpUrl.appKey;
					String sign=UtilTool.encryptionUrl(urlpath+HttpUrl.appKey);
					urlpath=HttpUrl.common+urlpath+"&sign="+sign;
					urlpath=urlpath.replaceAll(" ", "%20");
					List<PengData> more=DataService.parseJsonCommentListDataFromString(list,urlpath,getApplicationContext());
					if(more!=null){
						// A result longer than page*10 sends 200, otherwise 500: page 3 with 31
						// rows sends 200, with 30 rows sends 500; both set canSubmit again.
						if(more.size()>page*10){
							handler.sendMessage(handler.obtainMessage(200));
						}else{
							handler.sendMessage(handler.obtainMessage(500));
						}
					}else{
						// A failed load keeps the comments shown and lets the page be asked for again.
						page--;
						handler.sendMessage(handler.obtainMessage(500));
					}	
			}	
		}.start();
	}
	
	//处理打分事项
	/**
	 * 显示弹出框之后的监听事项
	 */
	private void PopupItemsListener(){
		// Each image stores its score in integral before dafenThread starts; the worker thread and
		// handler case 300 read that field.
		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PengComment.this, "dafen", "打分1");
				integral=1;
				dafenThread();
			}
		});
		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PengComment.this, "dafen", "打分2");
				integral=2;
				dafenThread();
			}
		});
		img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PengComment.this, "dafen", "打分3");
				integral=3;
				dafenThread();
			}
		});
		img4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PengComment.this, "dafen", "打分4");
				integral=4;
				dafenThread();
			}
		});
		img5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PengComment.this, "dafen", "打分5");
				integral=5;
				dafenThread();
			}
		});
	}
	
	
	private void dafenThread(){
		// The popup is dismissed even when the network check below fails.
		popupWindow.dismiss();
		int net=UtilTool.getNetworkState(getApplicationContext());
		if(net==1||net==2){	
			probar.setVisibility(View.VISIBLE);
			new Thread(){
				public void run() {
					// Unlike the other requests this URL has no sign parameter and no common
					// prefix, and the uid is read again from the stored user info.
					String urlpath=HttpUrl.dafen+eid+"&integral="+integral+HttpUrl.appcookie1+channel+HttpUrl.appcookie2
							+versonname+HttpUrl.appcookie3+userid+HttpUrl.appcookie4+oid+HttpUrl.appcookie5
							+oid+HttpUrl.appcookie6+UtilTool.getUserInfo(getApplicationContext()).getUid();
					urlpath=urlpath.replaceAll(" ", "%20");
					respon=HttpPostUtil.GetIntegralTotal(urlpath);
					// Message 300 is posted even when the reply is null; the handler then only
					// hides the progress bar.
					handler.sendMessage(handler.obtainMessage(300));
				}
			}.start();
		}else{//网络错误
			Toast.makeText(this, "亲，请检查你的网络哦！", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 友盟统计的使用方法
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics session covers only the time this screen is shown.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key builds the same result as the back button; returning true consumes the key
		// so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			if(flag==0||flag==2||flag==3){//返回带参数的结果
				if(bdafen){
					intent.putExtra("flag1", 1);
					intent.putExtra("flag", flag);
					intent.putExtra("pd", pd);
					intent.putExtra("position", position);
				}else{
					intent.putExtra("flag1", 0);
				}
				setResult(2,intent);
			}else if(flag==10){
				if(bdafen){
					intent.putExtra("flag", 1);
					intent.putExtra("integral", integral);
					intent.putExtra("pd", pd);
					intent.putExtra("position", position);
				}else{
					intent.putExtra("flag", 0);
				}
				setResult(3,intent);
			}else if(flag==30){
				if(bdafen){
					intent.putExtra("flag", 1);
					intent.putExtra("integral", integral);
					intent.putExtra("position", position);
					intent.putExtra("pd", pd);
					intent.putExtra("key", key);
				}else{
					intent.putExtra("flag", 0);
				}
				setResult(3,intent);
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
