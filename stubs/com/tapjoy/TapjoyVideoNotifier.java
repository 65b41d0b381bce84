// Stand-in for the Tapjoy ad SDK (not served by any registry): video ad events (never sent).
package com.tapjoy;

public interface TapjoyVideoNotifier {
	public void videoReady();
	public void videoError(int statusCode);
	public void videoComplete();
}
