// Stand-in for the Tapjoy ad SDK (not served by any registry): callback for a banner ad request.
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {
	public void getDisplayAdResponse(View adView);
	public void getDisplayAdResponseFailed(String error);
}
