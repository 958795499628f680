// Stand-in for the Baidu push SDK: startWork starts the push service and answers at once with
// a bind reply broadcast to this app, carrying a user_id made for this device; no network.
package com.baidu.android.pushservice;

import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		context.startService(new Intent(context, PushService.class));
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String userId = String.valueOf(UUID.nameUUIDFromBytes((device + apiKey).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
		Intent reply = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		reply.setPackage(context.getPackageName());
		reply.putExtra("content", ("{\"response_params\":{\"user_id\":\"" + userId + "\"}}").getBytes());
		context.sendBroadcast(reply);
	}

	// Tags are only kept on the device.
	public static void setTags(Context context, List<String> tags) {
		context.getSharedPreferences("pushservice", Context.MODE_PRIVATE).edit()
				.putString("tags", TextUtils.join(",", tags)).commit();
	}
}
