/*
 * Shows one hairstyle's pictures in a swipeable pager with a caption per page, and lets the user
 * save the current picture, add or remove it from favourites, open its comments and share it. The
 * item comes from the intent, either as plain extras or as one entry of a passed favourites list.
 * A worker thread then fetches and parses the item's data from a signed URL and posts message 100
 * to the main-thread handler, which builds one ImageView per picture and attaches the pager
 * adapter. When the user is logged in, favouriting and unfavouriting run on worker threads that
 * store the reply in respon and post 200 or 300; otherwise they change only the local database.
 * The posting flag allows one such request at a time, and the from field records what happened and
 * is handed back as the result when the screen closes.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.galvelor.hairshow.asytk.ImageDownLoader;
import com.galvelor.hairshow.db.DataHelper;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.HairData;
import com.galvelor.hairshow.vo.SeeHairInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片
 */
@SuppressLint("HandlerLeak")
public class HairInfo extends Activity implements View.OnTouchListener{
	/**
	 * Folder under external storage that savePicture writes into directly.
	 */
	private final static File PICTURE = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	HairData data = null;
	ProgressBar probar = null;
	RelativeLayout head = null;
	ImageView back = null;
	ImageView share = null;
	ImageView down = null;
	ImageView collect = null;
	ImageView comment = null;
	ViewPager viewpage = null;
	DataHelper db = null;
	TextView tv_text = null;
	Boolean busy = false;
	/**
	 * Whether eid is currently in favourites; it picks the action of the collect button and its
	 * icon.
	 */
	Boolean collected = false;
	Boolean posting = false;

	private List<ImageView> imageViews = null;
	private List<String> listtexts = null;
	/**
	 * Picture URLs of the loaded item. The list stays null until message 100 arrives, which is why
	 * the save button checks it first.
	 */
	private List<String> listpic = null;
	private List<SeeHairInfo> shinfo = null;

	/**
	 * Written by a worker thread in postCollect or deleteCollect and read by the handler on 200 or
	 * 300; the message is sent only after the write.
	 */
	String respon;

	String oid, selfuid, versonname, userid, channel;
	int position;
	/**
	 * 0 by default, 1 when opened from a favourites list, 2 after collecting here and 3 after
	 * deleting here; both back paths return it when it is 1, 2 or 3.
	 */
	int from = 0;
	int picType = 0;
	/**
	 * Runs on the main thread: 100 means the item data is parsed, 200 carries the collect reply
	 * and 300 carries the delete reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (data != null) {
					if (picType == 1) {
						listpic = data.getList_picy();
					} else if (picType == 0 || picType == 2) {
						listpic = data.getList_pic();
					}
					listtexts = data.getList_detail();
					// Every page gets its ImageView built up front; the adapter later only adds
					// these views to the pager and removes them.
					imageViews = new ArrayList<ImageView>();
					if (listtexts.size() != 0) {
						tv_text.setText(listtexts.get(0));
					}
					int len = listpic.size();

					for (int i = 0; i < len; i++) {
						final String imgurl = listpic.get(i);
						final ImageView img = new ImageView(HairInfo.this);
						// The bitmap returned by downloadImage is shown at once and may be null;
						// the listener replaces it later when called with a non-null bitmap.
						Bitmap	bitmap = mImageDownLoader.downloadImage(
								imgurl, new ImageDownLoader.onImageLoaderListener() {
									@Override
									public void onImageLoader(Bitmap bitmap,
											String url) {
										if (img != null && bitmap != null) {
											img.setImageBitmap(bitmap);
										}
									}
								});
										
						img.setImageBitmap(bitmap);
						imageViews.add(img);
					}

					// The adapter is created only here, after listpic has been assigned, so its
					// getCount reads the loaded list.
					viewpage = (ViewPager) findViewById(R.id.viewpage);
					viewpage.setAdapter(new MyAdapter());
					viewpage.setOnPageChangeListener(new MyPageChangeListener());
				}
				break;
			case 200: {
				// A non-null result from JsonRespon counts as success. The eid is then inserted
				// locally only if findEid returns an entry with an empty eid, so repeated collects
				// add no duplicate row.
				if (UtilTool.JsonRespon(getApplicationContext(), respon) != null) {
					SeeHairInfo sinf = db.findEid(eid);
					if (sinf.getEid().equals("")) {
						db.insertEid(eid, title, url);
					}
					from = 2;
					collected = true;
					collect.setBackgroundResource(R.drawable.scang_x2x);
					Toast.makeText(HairInfo.this, "收藏成功O(∩_∩)~！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HairInfo.this, "请求失败，请稍后再收藏",
							Toast.LENGTH_SHORT).show();
				}
				// The progress bar and posting are reset on success and on failure alike, so the
				// button responds again.
				probar.setVisibility(View.GONE);
				posting = false;
			}
				break;
			case 300: {
				// On success the local row goes, along with the matching entry of any list passed
				// in through the intent, and from becomes 3 for the caller.
				if (UtilTool.JsonRespon(getApplicationContext(), respon) != null) {
					db.delete(eid);
					// After a recollect the entry is already gone, so only this eid's entry is removed.
					if (shinfo != null && shinfo.size() > position
							&& shinfo.get(position).getEid().equals(eid)) {
						shinfo.remove(position);
					}
					from = 3;
					probar.setVisibility(View.GONE);
					posting = false;
					collected = false;
					collect.setBackgroundResource(R.drawable.scang2x);
					Toast.makeText(HairInfo.this, "删除收藏成功O(∩_∩)~！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HairInfo.this, "请求失败，请稍后再收藏",
							Toast.LENGTH_SHORT).show();
				}
				probar.setVisibility(View.GONE);
				posting = false;
			}
				break;
			}
		};
	};
	/**
	 * Index of the page on screen, set by onPageSelected and read by the save button.
	 */
	int currentItem = 0;
	/**
	 * 0 while the head bar is shown, 1 while it is hidden; each tap on a page flips it.
	 */
	int headState = 0;
	/**
	 * Item id, title and thumbnail URL, taken from the extras or the passed list entry; used in
	 * requests, the local row and sharing.
	 */
	String eid, title, url;

	/**
	 * Views are looked up first because initdata already sets the collect icon; the fetch and the
	 * listeners follow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hairinfo);
		initview();
		initdata();
		loadingdata();
		allListener();
	}

	private void initview() {
		AppMeiFaShow.getInstance().addActivity(this);
		probar = (ProgressBar) this.findViewById(R.id.hairinfo_probar);
		head = (RelativeLayout) this.findViewById(R.id.hairinfo_head);
		back = (ImageView) this.findViewById(R.id.hairinfo_back);
		down = (ImageView) this.findViewById(R.id.hairinfo_down);
		collect = (ImageView) this.findViewById(R.id.hairinfo_coll);
		comment = (ImageView) this.findViewById(R.id.hairinfo_comment);
		share = (ImageView) this.findViewById(R.id.hairinfo_share);
		viewpage = (ViewPager) this.findViewById(R.id.viewpage);
		tv_text = (TextView) this.findViewById(R.id.hairinfo_pic_text);

	}

	/**
	 * Share service obtained in initdata and configured again on each share click.
	 */
	private UMSocialService mController = null;
	/**
	 * 初始化数据
	 */
	private void initdata() {
	    // 1 makes message 100 use getList_picy, and 0 or 2 make it use getList_pic.
	    picType = UtilTool.getPic(this);

		db = new DataHelper(this);
		mImageDownLoader = new ImageDownLoader(this);
		// 设置分享内容
		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share.coo", RequestType.SOCIAL);
		Intent intent = getIntent();
		from = intent.getIntExtra("f", 0);
		// The passed list and position name the item. It counts as collected because it came from
		// that list.
		if (from == 1) {
			position = intent.getIntExtra("position", 0);
			shinfo = (List<SeeHairInfo>) intent.getSerializableExtra("list");
			url = shinfo.get(position).getXiaotu();
			eid = shinfo.get(position).getEid();
			title = shinfo.get(position).getTitle();
			collected = true;
			collect.setBackgroundResource(R.drawable.scang_x2x);
		} else {
			eid = intent.getStringExtra("eid");
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			// Otherwise the collected state comes from the local database; an empty eid from
			// findEid means there is no row.
			SeeHairInfo sh = db.findEid(eid);
			if (!sh.getEid().equals("")) {
				collected = true;
				collect.setBackgroundResource(R.drawable.scang_x2x);
			} else {
				collected = false;
				collect.setBackgroundResource(R.drawable.scang2x);
			}
		}
		// Identity values that every request URL carries, read here before loadingdata builds one.
		userid = UtilTool.getUserid(this);
		// 版本信息
		versonname = UtilTool.getInfo(this).getVersonname();
		oid = UtilTool.getInfo(this).getOid();
		channel = UtilTool.getInfo(this).getChannel();
		selfuid = UtilTool.getUserInfo(this).getUid();

		loadingdata();
	}

	/**
	 * 下载数据
	 */
	private void loadingdata() {
		// Shown here and hidden by instantiateItem once the first page is attached.
		probar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The sign parameter is encryptionUrl of this path plus appKey. It is computed
				// before spaces become %20, so the signature covers the unescaped text.
				String commonurl = HttpUrl.hairinfo + eid + HttpUrl.appcookie1
						+ channel + HttpUrl.appcookie2 + versonname
						+ HttpUrl.appcookie3 + userid + HttpUrl.appcookie4
						+ oid + HttpUrl.appcookie5 + oid
						+ HttpUrl.appcookie6 + selfuid;
				String realurl = HttpUrl.common + commonurl + "&sign=" + UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
				realurl = realurl.replaceAll(" ", "%20");
				// Fetch and parse run on this worker thread. A null result posts nothing, so the
				// progress bar stays shown.
				data = DataService.parseJsonHairInfoFromString(realurl,
						HairInfo.this);
				if (data != null) {
					handler.sendMessage(handler.obtainMessage(100));
				}
			};
		}.start();
	}

	/**
	 * 页面各种点击监听事件
	 */
	private void allListener() {
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(HairInfo.this, "down", "保存图片");
				if (listpic != null) {
					// currentItem indexes listpic, so the picture on screen is the one saved.
					final String purl = listpic.get(currentItem);
					if (purl != null && !purl.equals("")) {									
						// The bitmap returned at once is saved now and any bitmap the callback
						// delivers is saved again. Both use the same url, so the file name is the
						// same and the later write overwrites the earlier one.
						Bitmap	bitmap = mImageDownLoader.downloadImage(
								purl, new ImageDownLoader.onImageLoaderListener() {
									@Override
									public void onImageLoader(Bitmap bitmap,
											String url) {
										if (bitmap != null) {
											savePicture(bitmap, url);
										}
									}
								});
						if (bitmap != null) {
							savePicture(bitmap, purl);
						}				
						Toast.makeText(HairInfo.this, "保存成功！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current collected state picks between adding and removing, and posting drops
				// clicks while either is in progress.
				if (!collected) {
					// posting blocks a second request while one is in flight. Every path that ends
					// the request resets it.
					if (!posting) {
						posting = true;
						MobclickAgent.onEvent(HairInfo.this, "collect", "点击收藏");
						postCollect();
					}
				} else {
					if (!posting) {
						posting = true;
						deleteCollect();
					}
				}
			}
		});

		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HairInfo.this, Comm.class);
				intent.putExtra("eid", eid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(HairInfo.this, "fenxiang", "分享");
				// 添加微信平台
				addWXPlatform();

				// 关闭邮件分享
				mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL);

				mController.getConfig().setPlatformOrder(
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
						SHARE_MEDIA.WEIXIN, SHARE_MEDIA.TENCENT);
				mController.openShare(HairInfo.this, false);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 with from is returned only if the screen was opened from the list
				// or changed the favourite; otherwise no result is set.
				if (from == 2 || from == 3 || from == 1) {
					Intent intent = new Intent();
					intent.putExtra("f", from);
					setResult(1, intent);
				}
				finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
			}
		});
	}

	/**
	 * 收藏
	 */
	private void postCollect() {
		// A logged-in user goes through the server. Only network states 1 and 2 count as
		// connected.
		if (UtilTool.getLogin(getApplicationContext()) == 1) {
			int networkState = UtilTool.getNetworkState(getApplicationContext());
					if (networkState!=1&&networkState!=2) {
							Toast.makeText(HairInfo.this, "亲，请检查你的网络哦！",
									Toast.LENGTH_SHORT).show();
							posting = false;
						}else {
							probar.setVisibility(View.VISIBLE);
							new Thread() {
								public void run() {
									// Same signed-URL scheme as loadingdata, but eid is left out
									// of the path and passed to the post call instead.
									String commonurl =	 HttpUrl.postcollect
											+ HttpUrl.appcookie1 + channel
											+ HttpUrl.appcookie2 + versonname
											+ HttpUrl.appcookie3 + userid
											+ HttpUrl.appcookie4 + oid
											+ HttpUrl.appcookie5 + oid
											+ HttpUrl.appcookie6 + selfuid;
									String realurl = HttpUrl.common + commonurl + "&sign=" + UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
									realurl = realurl.replaceAll(" ", "%20");
									respon = HttpPostUtil.postCollect(realurl, eid, "z");
									handler.sendMessage(handler.obtainMessage(200));
								};
							}.start();
						}
					}else{
						// Not logged in: the same local update that message 200 applies after a
						// successful reply.
						SeeHairInfo sinf = db.findEid(eid);
						if (sinf.getEid().equals("")) {
							db.insertEid(eid, title, url);
						}
						from = 2;
						collected = true;
						collect.setBackgroundResource(R.drawable.scang_x2x);
						Toast.makeText(HairInfo.this, "收藏成功O(∩_∩)~！",
								Toast.LENGTH_SHORT).show();
						probar.setVisibility(View.GONE);
						posting = false;
					}
	}

	// 删除收藏
	private void deleteCollect() {
		if (UtilTool.getLogin(getApplicationContext()) == 1) {
			// Shown before the network check, so the offline branch must hide it again.
			probar.setVisibility(View.VISIBLE);
			int networkState = UtilTool.getNetworkState(getApplicationContext());
					if (networkState!=1 && networkState!=2) {
	 Toast.makeText(HairInfo.this, "亲，请检查你的网络哦！",
			 Toast.LENGTH_SHORT).show();
	 probar.setVisibility(View.GONE);
	 posting = false;
	 }else {
				new Thread() {
					public void run() {
						// Same URL scheme as postCollect, with eid again passed to the post call.
						String commonurl = HttpUrl.deletecollect
										+ HttpUrl.appcookie1 + channel
										+ HttpUrl.appcookie2 + versonname
										+ HttpUrl.appcookie3 + userid
										+ HttpUrl.appcookie4 + oid
										+ HttpUrl.appcookie5 + oid
										+ HttpUrl.appcookie6 + selfuid;
						String realurl = HttpUrl.common + commonurl + "&sign=" +UtilTool.encryptionUrl(commonurl + HttpUrl.appKey);
						realurl = realurl.replaceAll(" ", "%20");
						respon = HttpPostUtil.postdeletCollect(realurl, eid);
						handler.sendMessage(handler
								.obtainMessage(300));
					};
				}.start();
			}
		} else {
			// Not logged in: the same local removal that message 300 applies after a successful
			// reply.
			db.delete(eid);
			// The bounds check keeps a bad or stale position from throwing when the list is
			// shorter, and after a recollect the entry is already gone, so only this eid's entry is
			// removed.
			if (shinfo != null && shinfo.size() > position
					&& shinfo.get(position).getEid().equals(eid)) {
				shinfo.remove(position);
			}
			from = 3;
			probar.setVisibility(View.GONE);
			posting = false;
			collected = false;
			collect.setBackgroundResource(R.drawable.scang2x);
			Toast.makeText(HairInfo.this, "删除收藏成功O(∩_∩)~！",
					Toast.LENGTH_SHORT).show();
			probar.setVisibility(View.GONE);
		}
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		// The share text joins the title, an item link that carries eid, and a download note. The
		// thumbnail url serves as both the image and its target.
		String shareText = title+"http://share.example/hairstyle/index.php?a=hair&b=wx_hairFaxingShow&eid="+eid+" 示例App下载地址：http://www.download.example/down  @示例App";
		UMImage mUMImgBitmap = new UMImage(this,url);
		mUMImgBitmap.setTargetUrl(url);
		mController.setShareContent(shareText);
		mController.setShareMedia(mUMImgBitmap);
		// 添加微信朋友圈
	    UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(this, appId, "http://share.example/hairstyle/index.php?a=hair&b=wx_hairFaxingShow&eid="+eid+"&weixin=1");
	    // Both share handlers get the same item link with an extra query flag, and the share text
	    // as their title.
	    circleHandler.setWXTitle(shareText);
	    UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this, appId, "http://share.example/hairstyle/index.php?a=hair&b=wx_hairFaxingShow&eid="+eid+"&weixin=1");
	    wxHandler.setCircleTitle(shareText); 
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// While a finger moves, the pager's parents are asked not to intercept, so swipes stay in
		// the pager; lifting or cancelling releases this. Returning false lets the view still
		// handle the touch itself.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			viewpage.requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			viewpage.requestDisallowInterceptTouchEvent(true);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button: it sets the same result, finishes with the same animation, then
		// passes the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from == 2 || from == 3 || from == 1) {
				Intent intent = new Intent();
				intent.putExtra("f", from);
				setResult(1, intent);
			}
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pages come from the prebuilt imageViews list, and the page count is the size of listpic.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listpic.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each attach hides the progress bar and sets a fresh click listener that toggles the
			// head bar.
			container.addView(imageViews.get(position));
			probar.setVisibility(View.GONE);
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headState == 0) {
						head.setVisibility(View.GONE);
						headState = 1;
					} else {
						head.setVisibility(View.VISIBLE);
						headState = 0;
					}
				}
			});
			return imageViews.get(position);
		}

		/**
		 * The view is detached only; it stays in imageViews so the page can be attached again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no adapter state across restores.
			return null;
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			currentItem = index;
			tv_text.setText(listtexts.get(currentItem));
		}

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

	ImageDownLoader mImageDownLoader = null;

	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 */
	private void savePicture(Bitmap bitmap, String url) {
		// The name is the url's hashCode, which may be negative, as in "-12345.jpg". The same url
		// always maps to the same file and overwrites it.
		String pictureName = String.valueOf(url.hashCode()) + ".jpg";
		File file = new File(PICTURE, pictureName);
		try {
			// Failures are printed and swallowed, so the caller never learns whether the write
			// succeeded.
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
