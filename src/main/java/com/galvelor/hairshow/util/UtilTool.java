package com.galvelor.hairshow.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.galvelor.hairshow.vo.Info;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Static helpers: the stored login state, profile and device info (SharedPreferences "hairshow";
 * every String defaults to "", gender and barber to "0"), request signing, reply checking and
 * small stream, time and image helpers.
 */
public class UtilTool {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("hairshow", Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	// 0 未登录, 1 已登录
	public static int getLogin(Context context) {
		return prefs(context).getInt("login", 0);
	}

	public static void setLogin(Context context, int login) {
		prefs(context).edit().putInt("login", login).commit();
	}

	public static void setUserInfo(Context context, String address, String provinces, String city, String county, String uid,
			String avatar, String username, String gender, String tell, String qq, String barber) {
		prefs(context).edit().putString("address", address).putString("provinces", provinces).putString("city", city)
				.putString("county", county).putString("uid", uid).putString("avatar", avatar)
				.putString("username", username).putString("gender", gender).putString("tell", tell)
				.putString("qq", qq).putString("barber", barber).commit();
	}

	// The same, with the area "省 市 县" split into its parts; a single part is the city
	public static void setUserInfo(Context context, String area, String uid, String avatar, String username,
			String gender, String tell, String qq, String barber) {
		String[] s = area.split(" ");
		setUserInfo(context, area, s.length > 1 ? s[0] : "", s.length > 1 ? s[1] : s[0], s.length > 2 ? s[2] : "", uid,
				avatar, username, gender, tell, qq, barber);
	}

	// 登录用户的资料
	public static Info getUserInfo(Context context) {
		Info info = new Info();
		info.setAddress(get(context, "address", ""));
		info.setProvinces(get(context, "provinces", ""));
		info.setCity(get(context, "city", ""));
		info.setCounty(get(context, "county", ""));
		info.setUid(get(context, "uid", ""));
		info.setAvatar(get(context, "avatar", ""));
		info.setUsername(get(context, "username", ""));
		info.setGender(get(context, "gender", "0"));
		info.setTell(get(context, "tell", ""));
		info.setQq(get(context, "qq", ""));
		info.setBarber(get(context, "barber", "0"));
		return info;
	}

	// 设备信息, stored once by Welcom
	public static void setInfo(Context context, String channel, String versonname, String oid) {
		prefs(context).edit().putString("channel", channel).putString("versonname", versonname)
				.putString("oid", oid).commit();
	}

	// Channel, version and oid of this device; no location is known, so those fields stay "".
	// The uid is the signed-in user's, as in getUserInfo.
	public static Info getInfo(Context context) {
		Info info = new Info();
		info.setChannel(get(context, "channel", ""));
		info.setVersonname(get(context, "versonname", ""));
		info.setOid(get(context, "oid", ""));
		info.setUid(get(context, "uid", ""));
		return info;
	}

	// The appCookie query part the screens send, spaces not yet escaped
	public static String getCookie(Context context) {
		Info info = getInfo(context);
		return HttpUrl.appcookie1 + info.getChannel() + HttpUrl.appcookie2 + info.getVersonname() + HttpUrl.appcookie3
				+ getUserid(context) + HttpUrl.appcookie4 + info.getOid() + HttpUrl.appcookie5 + info.getOid()
				+ HttpUrl.appcookie6 + getUserInfo(context).getUid();
	}

	// 推送的 user_id
	public static String getUserid(Context context) {
		return get(context, "userid", "");
	}

	public static void setUserid(Context context, String userid) {
		put(context, "userid", userid);
	}

	public static String getTitle(Context context) {
		return get(context, "title", "");
	}

	public static void setTitle(Context context, String title) {
		put(context, "title", title);
	}

	// QQ
	public static String getOpenid(Context context) {
		return get(context, "openid", "");
	}

	public static void setOpenid(Context context, String openid) {
		put(context, "openid", openid);
	}

	public static String getToken(Context context) {
		return get(context, "token", "");
	}

	public static void setToken(Context context, String token) {
		put(context, "token", token);
	}

	// 新浪微博 token; an empty one when none is stored
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(get(context, "sina_uid", ""));
		token.setToken(get(context, "sina_token", ""));
		token.setExpiresTime(prefs(context).getLong("sina_expires", 0));
		return token;
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		prefs(context).edit().putString("sina_uid", token.getUid()).putString("sina_token", token.getToken())
				.putLong("sina_expires", token.getExpiresTime()).commit();
	}

	// 上传状态
	public static void setSuccess(Context context, int success) {
		prefs(context).edit().putInt("success", success).commit();
	}

	// 启动图
	public static String getImgUrl(Context context) {
		return get(context, "imgurl", "");
	}

	public static void setImgUrl(Context context, String url) {
		put(context, "imgurl", url);
	}

	// 图片质量 0, 1, 2
	public static int getPic(Context context) {
		return prefs(context).getInt("pic", 0);
	}

	public static void setPic(Context context, int pic) {
		prefs(context).edit().putInt("pic", pic).commit();
	}

	// 1 for a large screen
	public static int getView(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels >= 720 ? 1 : 0;
	}

	// 0 无网络, 1 wifi, 2 移动网络
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected())
			return 0;
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static InputStream getInputStream(String url, Context context) {
		try {
			return new DataLoader(context).getData(url, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static InputStream getInputStream(String url, Context context, int cacheMode) {
		try {
			return new DataLoader(context).getData(url, cacheMode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		in.close();
		return out.toByteArray();
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	// 签名
	public static String encryptionUrl(String str) {
		return getMD5(str);
	}

	// MD5加密, lower-case hex
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// The reply as a JSON object when its msg is "1"; otherwise null, with its info toasted.
	public static JSONObject JsonRespon(final Context context, String respon) {
		if (respon == null || respon.trim().equals(""))
			return null;
		try {
			JSONObject json = new JSONObject(respon);
			if (json.optString("msg").equals("1"))
				return json;
			final String info = json.optString("info");
			if (!info.equals("")) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Epoch seconds as N分钟前, N小时前 or the date; other text is shown as it is.
	public static String getTime(String time) {
		long t;
		try {
			t = Long.parseLong(time.trim());
		} catch (Exception e) {
			return time;
		}
		long minutes = (System.currentTimeMillis() / 1000 - t) / 60;
		if (minutes < 60)
			return Math.max(minutes, 1) + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
	}

	// 图片渐显
	public static Animation getanimation() {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(500);
		return animation;
	}

	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static boolean isInstalledOfApp(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
