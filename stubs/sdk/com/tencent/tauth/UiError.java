// Stand-in for the Tencent (QQ) sign-in SDK: a login error. The stand-in login cannot fail,
// so none is ever made.
package com.tencent.tauth;

public class UiError {
}
