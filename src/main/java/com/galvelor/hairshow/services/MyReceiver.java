/*
 * Service that runs each start request on a new thread and picks its task by the "flag" extra; an
 * unknown or missing flag does nothing. Uploads go through HttpPostUtil to URLs built by url(),
 * and UtilTool.JsonRespon checks each reply, a null result marking failure. Results come back
 * through the stored user info, the success flag and, for unlock, a notification.
 */
package com.galvelor.hairshow.services;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.galvelor.hairshow.R;
import com.galvelor.hairshow.Welcom;
import com.galvelor.hairshow.util.DataService;
import com.galvelor.hairshow.util.HttpPostUtil;
import com.galvelor.hairshow.util.HttpUrl;
import com.galvelor.hairshow.util.UtilTool;
import com.galvelor.hairshow.vo.Info;
import com.galvelor.hairshow.vo.IntegralData;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

/**
 * Carries out in the background what the broadcast "com.galvelor.hairshowReceiver" hands over
 * (AppMeiFaShow passes it on), by its "flag": register (avatar and nickname after registering),
 * barber (the barbershop licence and details) and photo (a new friend-circle post); and, started
 * by PushMessageReceiver at the first unlock after midnight, unlock: the messages sent to me
 * (获取系统推送过来的私信).
 */
public class MyReceiver extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				// Guarded against a null intent, in which case no branch runs.
				String flag = intent == null ? null : intent.getStringExtra("flag");
				try {
					if ("register".equals(flag)) {
						register(intent.getStringExtra("path_regsetting"), intent.getStringExtra("username_regsetting"));
					} else if ("barber".equals(flag)) {
						barber();
					} else if ("photo".equals(flag)) {
						photo(intent);
					} else if ("unlock".equals(flag)) {
						unlock();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stopping with this startId keeps the service alive for a request that arrived
				// meanwhile.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * Appends the cookie to base and replaces each space with %20, e.g. a b becomes a%20b; no
	 * other character is escaped.
	 */
	private String url(String base) {
		return (base + UtilTool.getCookie(this)).replaceAll(" ", "%20");
	}

	private static byte[] read(String path) throws Exception {
		// Reads the whole file into memory; a missing path throws and ends the task.
		return UtilTool.read(new FileInputStream(new File(path)));
	}

	// 注册后的头像和昵称
	private void register(String path, String username) throws Exception {
		Context context = getApplicationContext();
		// Without a picture path, only the nickname and gender are sent.
		if (path != null && !path.equals("")) {
			JSONObject json = UtilTool.JsonRespon(context, HttpPostUtil.postFile(url(HttpUrl.uploadingavatar), read(path)));
			if (json != null) {
				Info info = UtilTool.getUserInfo(context);
				// Rewrites the stored user info with every field unchanged except the avatar,
				// taken from data.hair_avatar in the reply.
				UtilTool.setUserInfo(context, info.getAddress(), info.getProvinces(), info.getCity(), info.getCounty(),
						info.getUid(), json.getJSONObject("data").getString("hair_avatar"), info.getUsername(),
						info.getGender(), info.getTell(), info.getQq(), info.getBarber());
			}
		}
		// Sent whether or not the avatar upload worked; the gender comes from the stored info,
		// which may have just been rewritten.
		UtilTool.JsonRespon(context, HttpPostUtil.postForm(url(HttpUrl.uploadingmessage), "hair_user_name", username,
				"hair_sex", UtilTool.getUserInfo(context).getGender()));
	}

	// 理发店执照和资料, from the "barbershop" preferences
	private void barber() throws Exception {
		SharedPreferences share = getSharedPreferences("barbershop", MODE_PRIVATE);
		String path = share.getString("path", "");
		// An empty path still sends the multipart form, with an empty file part; missing
		// preferences go as empty strings.
		UtilTool.JsonRespon(getApplicationContext(), HttpPostUtil.postFile(url(HttpUrl.uploadinglicense),
				path.equals("") ? new byte[0] : read(path), "shopname", share.getString("shopname", ""),
				"province", share.getString("province", ""), "address", share.getString("address", ""),
				"tell", share.getString("tell", ""), "valid", share.getString("valid", "")));
	}

	// 照片: the picture (its JPEG bytes, or the file), title and topics, posted for me; then shared
	// to QQ or Weibo with the account Photo signed in with to each, when asked. setSuccess: 1 done, 2 failed.
	private void photo(Intent intent) throws Exception {
		Context context = getApplicationContext();
		// The in-memory picture extra b wins, and path_photo is read only when b is absent.
		byte[] picture = intent.getByteArrayExtra("b");
		String title = intent.getStringExtra("title");
		JSONObject json = UtilTool.JsonRespon(context, HttpPostUtil.postFile(url(HttpUrl.peng_loading),
				picture != null ? picture : read(intent.getStringExtra("path_photo")), "title", title,
				"hair_topic", intent.getStringExtra("hair_topic")));
		// Recorded before any sharing, so a failure while sharing does not change it.
		UtilTool.setSuccess(context, json != null ? 1 : 2);
		String openid = intent.getStringExtra("openid_photo"), token = intent.getStringExtra("token_photo");
		// Sharing happens only after a successful post, and only for the services whose boolean
		// extras are true.
		if (json != null && intent.getBooleanExtra("b_qq", false))
			Tencent.createInstance("YOUR_QQ_APP_ID", context).shareToQzone(context, openid, token, title);
		if (json != null && intent.getBooleanExtra("b_sina", false))
			new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", "", "").share(context, intent.getStringExtra("openid_sina"),
					intent.getStringExtra("token_sina"), title);
	}

	// 私信: when signed in and there are messages, a notification that opens the news tab as a
	// push click does
	private void unlock() {
		Context context = getApplicationContext();
		// Returns before any network call unless getLogin is non-zero.
		if (UtilTool.getLogin(context) == 0)
			return;
		// The query is xiaoxi2, the digit 1, the cookie and appKey; sign is encryptionUrl of that
		// query with appKey appended once more, and spaces in the whole URL become %20.
		String str = HttpUrl.xiaoxi2 + 1 + UtilTool.getCookie(context) + HttpUrl.appKey;
		List<IntegralData> list = DataService.parseJsonXiaoxiFromString((HttpUrl.common + str + "&sign="
				+ UtilTool.encryptionUrl(str + HttpUrl.appKey)).replaceAll(" ", "%20"), context);
		if (list == null || list.size() == 0)
			return;
		// A service has no task of its own, so Welcom must open in a new one.
		Intent intent = new Intent(context, Welcom.class).putExtra("push", true).putExtra("title", "news")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Id 1 is fixed, so a newer count replaces the previous notification; FLAG_UPDATE_CURRENT
		// refreshes the extras of an existing PendingIntent, and auto-cancel removes the
		// notification when tapped.
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon114)
				.setContentTitle(getString(R.string.app_name)).setContentText("你有" + list.size() + "条新消息")
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}
}
