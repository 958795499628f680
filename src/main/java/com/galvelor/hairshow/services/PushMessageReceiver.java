/*
 * Handles four broadcasts with the Baidu push service. On each minute tick it starts the push
 * service if it is not running. On a push RECEIVE it saves the user id, and on unlock just after
 * midnight it starts the MyReceiver service. On a notification click it opens Welcom with the
 * notification text.
 */
package com.galvelor.hairshow.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.galvelor.hairshow.Welcom;
import com.galvelor.hairshow.util.UtilTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	String id = null;
	boolean isServiceRunning = false;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);// 获取应用程服务
			List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo info : serviceList) {
				if ("com.baidu.android.pushservice.PushService".equals(info.service.getClassName())) {//判断百度推送服务是否在运行
					isServiceRunning = true;
				}
			}

			// Starts the service with the API key and sets the app's version name as its only tag.
			if (!isServiceRunning) {
				PushManager.startWork(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
				List<String> list = new ArrayList<String>();
				list.add(UtilTool.getInfo(context).getVersonname());
				PushManager.setTags(context, list);
			}
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			if ("com.baidu.android.pushservice.action.RECEIVE" != null
					&& !"com.baidu.android.pushservice.action.RECEIVE".equals("")) {
				// The payload arrives as bytes under content, decoded with the platform default
				// charset; an empty string or JSON without response_params.user_id leaves the
				// stored id unchanged.
				String s = new String(intent.getByteArrayExtra("content"));
				if (!s.equals("")) {
					JSONObject jsonContent;
					try {
						jsonContent = new JSONObject(s);
						if (!jsonContent.isNull("response_params")) {
							JSONObject params = jsonContent.getJSONObject("response_params");
							if (!params.isNull("user_id")) {
								String userid = params.getString("user_id");
								UtilTool.setUserid(context, userid);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat dateformat = new SimpleDateFormat("HH");
			String time = dateformat.format(new Date());
			// HH is the 24-hour hour, so only unlocks from 00:00 to 00:59 qualify: at 00:37 time
			// is 00 and the service starts, at 13:05 it is 13 and nothing happens.
			if (time.equals("00")) {
				Intent intent2 = new Intent(context, MyReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "unlock");
				intent2.putExtras(bundle);
				context.startService(intent2);
			}
		}else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			Intent aIntent = new Intent();
			// A receiver's context has no activity task, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.setClass(context, Welcom.class);
			// 获取消息内容
			String title = intent
					.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			String content = intent
					.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
			UtilTool.setTitle(context, title);

			// The title goes out twice, under notification_title and title, alongside push=true.
			aIntent.putExtra("push", true);
			aIntent.putExtra("title", title);
			
			context.startActivity(aIntent);
		}
	}

}
