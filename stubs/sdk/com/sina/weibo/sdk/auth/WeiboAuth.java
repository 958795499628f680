// Stand-in for the Sina Weibo SDK: the app's sign-in settings. Only the app key is used, to make
// the device's uid; there is no redirect page and no scope without a network. A post shared to
// Weibo is kept on the device (preferences "weibo": uid, text).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void share(Context context, String uid, String token, String text) {
		context.getSharedPreferences("weibo", Context.MODE_PRIVATE).edit().putString("uid", uid)
				.putString("text", text).commit();
	}
}
