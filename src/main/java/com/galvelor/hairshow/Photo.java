/*
 * Builds and sends a photo post: the user picks or takes a picture, edits it in the Aviary editor,
 * adds a title with #topic# tags, and can mark the post for sharing to QQ or Sina Weibo. Taking or
 * choosing a picture starts the editor under request code 200, and onActivityResult then decodes
 * the result into bm and looks up its file path. The sharing toggles and the upload button all
 * need path to be set first. A valid upload is not sent from here: sendService packs everything
 * into a broadcast for a receiver in this app, and then the activity finishes with result code 10.
 */
package com.galvelor.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.galvelor.hairshow.services.AppMeiFaShow;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.view.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发照片类
 * 
 */
@SuppressLint("HandlerLeak")
public class Photo extends Activity {

	/**
	 * Created once in initdata; the QQ toggle uses it to log in when no openid or token is stored.
	 */
	Tencent mTencent = null;
	/**
	 * Filled either from storage through UtilTool.readAccessToken or from a fresh Weibo
	 * authorization in AuthListener.
	 */
	private Oauth2AccessToken mAccessToken = null;
	private WeiboAuth mWeiboAuth = null;
	private SsoHandler mSsoHandler = null;

	// 设置参数
	RelativeLayout addhuati = null;
	ProgressBar probar = null;
	EditText et_title = null;
	/**
	 * Topic names added through AddHuaTi, kept without duplicates; spitHuati matches title
	 * segments against this list.
	 */
	List<String> list = null;
	ImageView img = null;
	ImageView back = null;
	ImageView loading = null;
	ImageView iv_qq = null;
	ImageView iv_sina = null;
	ImageView defaultimg = null;
	SelectPicPopupWindow menuWindow = null;
	/**
	 * File path of the edited image, taken from the MediaStore DATA column; null until a picture
	 * has been loaded, and the share and upload checks test it.
	 */
	String path = null;
	/**
	 * Decoded preview of the edited image; sendService compresses it into the broadcast.
	 */
	Bitmap bm = null;
	// 照片存储地址
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Target file for the camera, set before the capture intent starts, so the request-1 result
	 * can find the photo even though the camera returns no data Uri.
	 */
	File mCurrentPhotoFile = null;
	/**
	 * When false, tapping upload does nothing and shows no toast.
	 */
	Boolean uploadAllowed = true;

	/**
	 * Whether the post is marked for QQ or Sina sharing; onResume redraws both icons from these
	 * flags.
	 */
	Boolean b_qq = false;
	Boolean b_sina = false;
	int flag_qq = 0;
	int flag_sina = 0;
	String token;
	String openid;
	String sinatoken;
	String sinauid;
	String userid;
	String versonname;
	String oid;
	String channel;
	String respon;
	String huati;
	String title;
	String[] huatis;
	// 分享
	UMSocialService mController = null;

	// 创建Handler,Handler的处理消息的方法是在主线程中
	private Handler handler = new Handler() {
		// 该方法用来接收消息
		@Override
		public void handleMessage(Message msg) {
			// Message 100 is sent by loadingavatar when the network state is 0; it hides the
			// progress bar and shows a toast about the network.
			switch (msg.what) {
			case 100:
				probar.setVisibility(View.GONE);
				Toast.makeText(Photo.this, "亲，检查你的网络哦！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peng_photo);
		// initview must run first, because allListener attaches listeners to the views it looks
		// up.
		initview();
		initdata();
		allListener();

	}

	// 获取控件
	private void initview() {
		// Registers this activity with the application-wide AppMeiFaShow instance.
		AppMeiFaShow.getInstance().addActivity(this);
		addhuati = (RelativeLayout) this
				.findViewById(R.id.peng_photo_addhuati);
		probar = (ProgressBar) this.findViewById(R.id.peng_photo_probar);
		et_title = (EditText) findViewById(R.id.peng_photo_title);
		img = (ImageView) findViewById(R.id.peng_photo_img);
		defaultimg = (ImageView) findViewById(R.id.peng_photo_default_bg);
		iv_qq = (ImageView) findViewById(R.id.peng_photo_qqzone);
		iv_sina = (ImageView) findViewById(R.id.peng_photo_sina);
		loading = (ImageView) findViewById(R.id.peng_photo_load);
		back = (ImageView) findViewById(R.id.peng_photo_back);

	}

	// 传递参数设置
	private void initdata() {
		list = new ArrayList<String>();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://redirect.example",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,"
						+ "invitation_write");
		// Reads the user and install info stored through UtilTool when the screen opens.
		userid = UtilTool.getUserid(Photo.this);
		versonname = UtilTool.getInfo(Photo.this).getVersonname();
		oid = UtilTool.getInfo(Photo.this).getOid();
		channel = UtilTool.getInfo(Photo.this).getChannel();
	}

	// 发送广播Service
	private void sendService() {
		// Stores 0 as the success flag through UtilTool just before the broadcast goes out.
		UtilTool.setSuccess(Photo.this, 0);
		byte[] image = null;
		if (bm != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG keeps a camera photo's bytes well under the broadcast's size limit, where PNG
			// took megabytes. image stays null when nothing was decoded, while path is still sent.
			bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			image = baos.toByteArray();
		}
		Intent intent = new Intent("com.galvelor.hairshowReceiver");
		// Limiting the broadcast to this package means only receivers in this app get the photo
		// bytes and tokens.
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("flag", "photo");
		bundle.putBoolean("b_qq", b_qq);
		bundle.putBoolean("b_sina", b_sina);
		bundle.putString("path_photo", path);
		bundle.putByteArray("b", image);
		bundle.putString("title", et_title.getText().toString());
		// Only the topics that match entries in list are sent here, joined with '#'; the full
		// title text goes under "title".
		bundle.putString("hair_topic",
				spitHuati(et_title.getText().toString()));
		// The QQ account goes under the _photo keys and the Weibo account under the _sina keys.
		bundle.putString("openid_photo", openid);
		bundle.putString("token_photo", token);
		bundle.putString("openid_sina", sinauid);
		bundle.putString("token_sina", sinatoken);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	private void allListener() {
		// Opens topic selection with request code 3; onActivityResult adds the chosen topic to
		// list and to the title.
		addhuati.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Photo.this, AddHuaTi.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// 添加照片
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Photo.this, "paizhao-zhaoxiang", "照相");
				// The popup's buttons are handled by usericonOnClick, which starts the camera or
				// the gallery.
				menuWindow = new SelectPicPopupWindow(Photo.this,
						usericonOnClick);
				menuWindow.showAtLocation(
						findViewById(R.id.peng_photo_pop),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		// 上传
		loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingavatar();
			}
		});
	
		iv_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing can only be toggled once a picture exists, so the send step never has a
				// share flag set without an image path.
				if (path != null) {
					if (!b_qq) {
						MobclickAgent.onEvent(Photo.this, "paizhao-QQfenxiang",
								"QQ空间分享");
						openid = UtilTool.getOpenid(getApplicationContext());
						token = UtilTool.getToken(getApplicationContext());

						// An empty stored openid or token starts an interactive QQ login;
						// otherwise the stored pair is reused and the toggle turns on at once.
						if (token.equals("") || openid.equals("")) {
							// Only a successful login turns b_qq on and saves the pair; a
							// cancelled or failed login leaves the toggle off, because onError and
							// onCancel are empty.
							IUiListener listener = new BaseUiListener() {
								@Override
								protected void doComplete(JSONObject values) {
									try {
										openid = values.getString("openid");
										token = values
												.getString("access_token");
										UtilTool.setOpenid(
												getApplicationContext(), openid);
										UtilTool.setToken(
												getApplicationContext(), token);
										iv_qq.setBackgroundResource(R.drawable.tengx_x);
										b_qq = true;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							};
							mTencent.login(Photo.this, "all", listener);
						} else {
							iv_qq.setBackgroundResource(R.drawable.tengx_x);
							b_qq = true;
						}
					} else {
						// Turning the toggle off keeps the stored openid and token, so the next
						// tap selects again without a new login.
						iv_qq.setBackgroundResource(R.drawable.tengx);
						Toast.makeText(Photo.this, "取消分享到腾讯微博！", Toast.LENGTH_SHORT)
								.show();
						b_qq = false;
					}
				} else {
					Toast.makeText(Photo.this, "先选择一张图片吧！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		iv_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (path != null) {
					if (!b_sina) {
						MobclickAgent.onEvent(Photo.this, "paizhao-sinafenxiang",
						"sina分享");
				// A valid stored session turns the toggle on at once; otherwise SSO authorization
				// runs, and AuthListener turns it on only if the returned token is valid.
				mAccessToken = UtilTool.readAccessToken(Photo.this);
				if (mAccessToken.isSessionValid()) {
					sinauid = mAccessToken.getUid();
					sinatoken = mAccessToken.getToken();
					iv_sina.setBackgroundResource(R.drawable.xinl_x);
					b_sina = true;
				} else {

					mSsoHandler = new SsoHandler(Photo.this, mWeiboAuth);
					mSsoHandler.authorize(new AuthListener());

				}
			} else {
				iv_sina.setBackgroundResource(R.drawable.xinl);
				Toast.makeText(Photo.this, "取消分享到新浪微博！", Toast.LENGTH_SHORT)
						.show();
				b_sina = false;
			}
			} else {
				Toast.makeText(Photo.this, "先选择一张图片吧！", Toast.LENGTH_SHORT)
						.show();
			}
			}

		});

		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(Photo.this, "paizhao-quxiao", "取消");
				Intent intent = new Intent();
				// Result code 10 with no "flag" extra; an upload also returns 10 but adds flag 1,
				// so the caller can tell the two apart.
				Photo.this.setResult(10, intent);
				finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
			}
		});
	}

	private void loadingavatar() {
		MobclickAgent.onEvent(Photo.this, "paizhao-shangchuan", "上传");
		// Checks run in order: logged in, a non-empty stored uid, a non-empty title, the topic
		// limit, uploadAllowed, a picture, and then the network; each failure shows its own toast
		// except uploadAllowed.
		if (UtilTool.getLogin(this) == 1) {
			// 判断信息是否完全
			if (!UtilTool.getUserInfo(getApplicationContext()).getUid()
					.equals("")) {
				// 判断标题是否为空
				if (!et_title.getText().toString().equals("")) {
					// Splitting by '#' caps the topics: "t#a##b##c#" gives 6 parts and passes,
					// while adding "#d#" gives "t#a##b##c##d#", which splits into 8 parts and is
					// refused.
					String parts[] = et_title.getText().toString().split("#");
					if (parts.length < 7) {
						if (uploadAllowed) {
							if (path != null) {
								int netState = UtilTool
										.getNetworkState(getApplicationContext());
								// States 1 and 2 count as connected; any other value besides 0
								// falls through without a message.
								if (netState == 1 || netState == 2) {
									MobclickAgent.onEvent(Photo.this,
											"paizhao-shangchuan-start", "上传开始");
									sendService();
									Toast.makeText(Photo.this,
											"后台提交中,稍后可刷新朋友圈最新数据查看", Toast.LENGTH_LONG)
											.show();
									Intent intent = new Intent();
									// flag 1 tells the caller an upload was handed off in the
									// background.
									intent.putExtra("flag", 1);
									Photo.this.setResult(10, intent);
									finish();
									overridePendingTransition(
											R.anim.slide_up_in,
											R.anim.slide_down_out);
								} else if (netState == 0) {
									handler.sendMessage(handler
											.obtainMessage(100));
								}
							} else {
								Toast.makeText(Photo.this, "图片不能为空哦！",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(Photo.this, "不能超过三个话题和一个标题哦！",
								Toast.LENGTH_SHORT).show();
					}
				} else {

					Toast.makeText(Photo.this, "标题不能为空哦！", Toast.LENGTH_SHORT)
							.show();

				}
			} else {
				Toast.makeText(Photo.this, "后台更新数据中...,请稍后上传！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// A user who is not logged in is sent to Login with request code 100 instead of
			// uploading.
			Intent intent = new Intent(this, Login.class);
			startActivityForResult(intent, 100);
			Photo.this
					.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);

		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// Builds names such as IMG_ followed by the date digits, an underscore and the time
		// digits, ending in .jpg; the names are only unique to the second.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private String spitHuati(String topic) {
		// Example: the title "nice#curly#" with list ["curly"] splits into ["nice","curly"]; only
		// "curly" matches, so hair becomes "#curly" and is returned as "curly".
		String segments[] = topic.split("#");
		String hair = "";
		int length1 = segments.length;
		int length2 = list.size();
		for (int i = 0; i < length1; i++) {
			String segment = segments[i];
			// Empty and single-space segments come from adjacent '#' pairs such as "##", and they
			// are skipped; a segment that appears twice in the title is appended twice.
			if (!segment.equals("") && !segment.equals(" ") && length2 != 0) {
				for (int j = 0; j < length2; j++) {
					if (list.get(j).equals(segment)) {
						hair = hair + "#" + segment;
					}
				}
			}
		}
		// Removes the leading '#' left by the first append; with no matches, the empty string is
		// returned.
		if (!hair.equals("")) {
			hair = hair.substring(1);
		}
		return hair;
	}

	// 为弹出窗口实现监听类
	private android.view.View.OnClickListener usericonOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before any branch runs, so a cancel also closes it.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				MobclickAgent.onEvent(Photo.this, "zhaoxiang-paizhao", "拍照");
				// mkdir creates only the last directory level, and a failure is ignored here.
				PHOTO_DIR.mkdir();
				mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_pick_photo:
				MobclickAgent.onEvent(Photo.this, "zhaoxiang-congxiangcexuanqu",
						"从相册选取");
				// The gallery result arrives under request code 2 and is forwarded to the editor
				// as well.
				Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent2, 2);
				break;
			default:
				MobclickAgent.onEvent(Photo.this, "zhaoxiang-quxiao", "取消");
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		// Request code 200 is the editor's result, reached from both the camera path and the
		// gallery path.
		if (requestCode == 200) {
			if (data != null) {
				Uri mImageUri = data.getData();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// An inSampleSize above 1 makes the decoder return a subsampled bitmap, so a large
				// edited photo is not loaded at full size.
				opts.inSampleSize = 3;
				// 显示缩略图
				if (mImageUri != null) {
					try {
						bm = BitmapFactory.decodeStream(
								resolver.openInputStream(mImageUri), null, opts);
					} catch (FileNotFoundException e) {

						e.printStackTrace();
					}

					// 获取显示图片外存地址（用于上传存储地址）
					String[] proj = { MediaStore.Images.Media.DATA };
					// The Uri is queried for its DATA column to get a file path for the upload; if
					// the cursor is null, bm is still set but path and the preview stay unchanged.
					Cursor actualimagecursor = managedQuery(mImageUri, proj,
							null, null, null);
					if (actualimagecursor != null) {
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// Only the first row is read; the edited image Uri is expected to name a
						// single image.
						actualimagecursor.moveToFirst();
						path = actualimagecursor
								.getString(actual_image_column_index);
						img.setImageBitmap(bm);
						defaultimg.setBackgroundResource(R.drawable.shangchuanxc_x);
					}
				}

			}
		}

		// A cancelled camera (any result but RESULT_OK) leaves no photo to edit.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (mCurrentPhotoFile != null && !mCurrentPhotoFile.equals("")) {
				Uri mImageUri = Uri.fromFile(mCurrentPhotoFile);
				if (mImageUri != null && !mImageUri.equals("")) {
					Intent newIntent = new Intent(Photo.this,
							FeatherActivity.class);
					newIntent.setData(mImageUri);
					// The editor receives the API secret as an intent extra on each launch, from
					// both the camera and the gallery branches.
					newIntent.putExtra("extra-api-key-secret",
							"YOUR_AVIARY_API_SECRET");
					startActivityForResult(newIntent, 200);
				}
			}

		}
		if (requestCode == 2) {

			if (data != null) {
				Uri mImageUri = data.getData();
				if (mImageUri != null) {
					Intent newIntent = new Intent(Photo.this,
							FeatherActivity.class);
					newIntent.setData(mImageUri);
					newIntent.putExtra("extra-api-key-secret",
							"YOUR_AVIARY_API_SECRET");
					startActivityForResult(newIntent, 200);
				}
			}

		}

		// Expects AddHuaTi to return data with a "huati" string; an empty string adds nothing.
		if (requestCode == 3) {
			String topic = data.getStringExtra("huati");
			if (!topic.equals("")) {
				int length = list.size();
				// A topic already in list is blanked out, so each topic is appended to the title
				// at most once, as "#topic#".
				if (length >= 1) {
					for (int i = 0; i < length; i++) {
						if (list.get(i).equals(topic)) {
							topic = "";
						}
					}
					if (!topic.equals("")) {
						list.add(topic);
						topic = "#" + topic + "#";
						huati = et_title.getText().toString() + topic;
						et_title.setText(huati);
					}
				} else {
					list.add(topic);
					topic = "#" + topic + "#";
					huati = et_title.getText().toString() + topic;
					et_title.setText(huati);
				}
				// The warning shows whenever list holds three or more topics after this result,
				// even when the new topic was a duplicate and was not added.
				if(list.size() > 2){
					Toast.makeText(Photo.this, "最多只能添加三个话题和一个标题哦！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 10 with no flag, the same as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Photo.this.setResult(10, intent);
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * QQ分享
	 * 
	 */
	private class BaseUiListener implements IUiListener {
		/**
		 * Empty hook that subclasses override to read the login response; onComplete passes the
		 * response straight through to it.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
		// Icons are redrawn from the flags, so the toggle state shows again when the screen
		// returns from a login or editor screen.
		if (!b_sina) {
			iv_sina.setBackgroundResource(R.drawable.xinl);
		} else {
			iv_sina.setBackgroundResource(R.drawable.xinl_x);
		}
		if (!b_qq) {
			iv_qq.setBackgroundResource(R.drawable.tengx);
		} else {
			iv_qq.setBackgroundResource(R.drawable.tengx_x);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * 判断是否认证成功
	 * 
	 * 
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Only a valid session is saved and turns sharing on; an invalid token leaves b_sina
			// false with no message.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				sinauid = mAccessToken.getUid();
				sinatoken = mAccessToken.getToken();
				UtilTool.writeAccessToken(Photo.this, mAccessToken);
				iv_sina.setBackgroundResource(R.drawable.xinl_x);
				b_sina = true;

			}
		}

		@Override
		public void onWeiboException(WeiboException e) {

		}

		@Override
		public void onCancel() {
			// Only a cancel shows a toast; onWeiboException does nothing, so an error leaves the
			// toggle off without notice.
			Toast.makeText(Photo.this, "授权取消", Toast.LENGTH_LONG).show();

		}

	}

}
