// Stand-in for the Umeng social share SDK: WeChat share settings; the title becomes the
// subject of the shared text.
package com.umeng.socialize.controller;

public class UMWXHandler {
	private final UMSocialService service;

	UMWXHandler(UMSocialService service) {
		this.service = service;
	}

	/**
	 * Both setters write the service's one title, so the last call wins. The SDK keeps WeChat and
	 * Circle titles apart.
	 */
	public void setWXTitle(String title) {
		service.title = title;
	}

	public void setCircleTitle(String title) {
		service.title = title;
	}
}
