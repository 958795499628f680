// Stand-in for the Sina Weibo SDK: a sign-in error. The stand-in sign-in cannot fail, so none is
// ever made.
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
}
