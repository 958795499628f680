// Stand-in for the Baidu push SDK's service: it only stays running, so that the app's check for
// a running push service finds it; no messages come without a network.
package com.baidu.android.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
