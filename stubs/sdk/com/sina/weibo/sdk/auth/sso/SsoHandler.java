// Stand-in for the Sina Weibo SDK: sign-in completes at once, with no network, with a uid made
// for this device and app, a fresh token and a 30-day lifetime.
package com.sina.weibo.sdk.auth.sso;

import java.util.UUID;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final Activity activity;
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(UUID.nameUUIDFromBytes((device + auth.getAppKey()).getBytes()).getMostSignificantBits() & Long.MAX_VALUE));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		listener.onComplete(values);
	}
}
