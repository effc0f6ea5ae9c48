// Stand-in for the StartApp ad SDK's splash settings (see StartAppAd): the splash shows nothing.
package com.startapp.android.publish.splash;

public class SplashConfig {
	public enum Theme { BLAZE }

	/**
	 * The theme is discarded here.
	 */
	public SplashConfig setTheme(Theme theme) {
		return this;
	}
}
