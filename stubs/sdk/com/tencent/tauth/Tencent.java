// Stand-in for the Tencent (QQ) sign-in and share SDK: login completes at once, with no network,
// with an openid made for this device and app and a fresh access token; a share to QQ zone is
// kept on the device (preferences "qzone": openid, text).
package com.tencent.tauth;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("openid", UUID.nameUUIDFromBytes((device + appId).getBytes()).toString().replace("-", "").toUpperCase());
		values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		listener.onComplete(new JSONObject(values));
	}

	public void shareToQzone(Context context, String openid, String token, String text) {
		context.getSharedPreferences("qzone", Context.MODE_PRIVATE).edit().putString("openid", openid)
				.putString("text", text).commit();
	}
}
