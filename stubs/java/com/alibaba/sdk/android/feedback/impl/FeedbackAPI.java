/* Stand-in for the Alibaba feedback SDK, a service that can't be had: opening feedback does nothing. */
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public class FeedbackAPI {
	public static void openFeedbackActivity() {
		Log.i("FeedbackAPI", "feedback service unavailable");
	}
}
