// Stand-in for the Tapjoy ad SDK (not served by any registry): shows nothing, has no points,
// and answers every ad request through its ...Failed callback.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	private static final String TAG = "Tapjoy";
	private static final String OFFLINE = "Tapjoy is not available (offline stand-in)";

	private static TapjoyConnect instance = null;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
	}

	/**
	 * Null until requestTapjoyConnect has been called.
	 */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
		notifier.getDisplayAdResponseFailed(OFFLINE);
	}

	public void enableBannerAdAutoRefresh(boolean enable) {
	}

	public void setVideoCacheCount(int count) {
	}

	public void initVideoAd(TapjoyVideoNotifier notifier) {
	}

	public void showOffers() {
		Log.i(TAG, "showOffers: " + OFFLINE);
	}

	public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier) {
		notifier.getFeaturedAppResponseFailed(OFFLINE);
	}

	public void showFeaturedAppFullScreenAd() {
	}

	/**
	 * There are never any points to report.
	 */
	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", 0);
	}

	/**
	 * Nothing can be spent, so the request always fails and no points are credited.
	 */
	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		notifier.getSpendPointsResponseFailed("No tap points to spend (offline stand-in)");
	}

	public void actionComplete(String actionId) {
		Log.i(TAG, "actionComplete: " + actionId);
	}
}
