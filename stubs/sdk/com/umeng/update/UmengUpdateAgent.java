// Stand-in for the Umeng update SDK: there is never a newer version, so update finds nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
