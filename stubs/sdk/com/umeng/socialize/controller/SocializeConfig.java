// Stand-in for the Umeng social share SDK: the share panel's settings, as returned by
// UMSocialService.getConfig().
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeConfig {
	private final UMSocialService service;

	SocializeConfig(UMSocialService service) {
		this.service = service;
	}

	// The chooser offers every installed app that takes text, so WeChat needs no app id; its
	// link goes into the shared text and the handler carries the title.
	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		// Both methods overwrite the one wxUrl, so the last call's link is shared. The SDK keeps a
		// link per platform.
		service.wxUrl = targetUrl;
		return new UMWXHandler(service);
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		service.wxUrl = targetUrl;
		return new UMWXHandler(service);
	}

	// The chooser lists and orders the apps itself, so these change nothing.
	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}
}
