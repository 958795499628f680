// Stand-in for the Umeng social share SDK: the shared picture. A text share cannot carry a web
// picture, so only its target link is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private String targetUrl;

	public UMImage(Context context, String url) {
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
