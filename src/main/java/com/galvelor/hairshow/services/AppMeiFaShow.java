/*
 * Application object that stores itself in a static field for getInstance and keeps the screens
 * passed to addActivity so exit can finish them. On start it registers two receivers that live as
 * long as the process: one forwards the app's own broadcast to MyReceiver, the other hands time
 * ticks to PushMessageReceiver.
 */
package com.galvelor.hairshow.services;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The application, and the register of its open screens so that exit() can close them all.
 */
public class AppMeiFaShow extends Application {

	private static AppMeiFaShow instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;
		// The screens' background uploads are carried out by the MyReceiver service.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// putExtras copies all of the broadcast's extras, its flag included, into the
				// service intent.
				startService(new Intent(context, MyReceiver.class).putExtras(intent));
			}
		}, new IntentFilter("com.galvelor.hairshowReceiver"));
		// ACTION_TIME_TICK reaches only receivers registered in code.
		registerReceiver(new PushMessageReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	public static AppMeiFaShow getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 退出: finishes every registered screen
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared afterwards so that finished screens are no longer referenced.
		activityList.clear();
	}
}
