// Stand-in for the Tencent (QQ) sign-in SDK: receives the result of a login.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
