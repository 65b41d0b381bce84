// Stand-in for the Tapjoy ad SDK (not served by any registry): callback for a featured app request.
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);
	public void getFeaturedAppResponseFailed(String error);
}
