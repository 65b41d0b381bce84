// Stand-in for the Tapjoy ad SDK (not served by any registry): notice of newly earned points.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	public void earnedTapPoints(int amount);
}
