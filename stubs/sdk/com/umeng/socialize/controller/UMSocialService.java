// Stand-in for the Umeng social share SDK: the share panel is Android's own chooser, fed with
// the share text, the picture's target link, the WeChat link and title; no network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig(this);
	private String content;
	private UMImage media;
	String title;
	String wxUrl;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	/**
	 * forceLogin is ignored here. In the Umeng SDK it makes the user sign in before sharing.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		String text = content;
		if (media != null && media.getTargetUrl() != null) {
			text = text + " " + media.getTargetUrl();
		}
		if (wxUrl != null) {
			text = text + " " + wxUrl;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		activity.startActivity(Intent.createChooser(send, null));
	}
}
