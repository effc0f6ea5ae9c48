// Stand-in for the StartApp ad SDK (see StartAppAd): init writes one log line and does nothing.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
	/**
	 * Only logs, unlike the real SDK's init.
	 */
	public static void init(Context context, String appId, boolean returnAds) {
		Log.i(StartAppAd.TAG, "init " + appId);
	}
}
