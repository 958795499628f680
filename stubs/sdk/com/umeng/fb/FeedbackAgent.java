// Stand-in for the Umeng feedback SDK: no feedback is kept anywhere, so there is nothing to sync.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}
}
