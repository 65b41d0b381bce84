// Stand-in for the Tapjoy ad SDK (not served by any registry): callback for a points query.
package com.tapjoy;

public interface TapjoyNotifier {
	public void getUpdatePoints(String currencyName, int pointTotal);
	public void getUpdatePointsFailed(String error);
}
