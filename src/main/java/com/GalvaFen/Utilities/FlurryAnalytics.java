/*
 * Forwards an event name unchanged to FlurryAgent's event log.
 */
package com.GalvaFen.Utilities;

import com.flurry.android.FlurryAgent;

public class FlurryAnalytics {

	public static void logEvent(String eventName) {
		FlurryAgent.logEvent(eventName);
	}

}
