// Stand-in for the Sina Weibo SDK: the app's sign-in settings. Only the app key is used, to make
// the device's uid; there is no redirect page and no scope without a network.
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
}
