// Stand-in for the Flurry analytics SDK (not served by any registry): sends nothing; events
// are written to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, eventId);
	}
}
