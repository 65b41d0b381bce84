// Stand-in for the Amazon in-app purchasing SDK v1 (not served by any registry): a store that
// takes no money; every purchase request is answered FAILED.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PurchasingManager {
	private static final String TAG = "PurchasingManager";

	private static volatile BasePurchasingObserver observer = null;

	/**
	 * Replaces any earlier observer.
	 */
	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	/**
	 * Returns a fresh request id. The FAILED answer is posted to the main looper and goes to the
	 * observer registered when it runs. A caller on the main thread has stored the id by then;
	 * a caller on another thread may not have.
	 */
	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		Log.i(TAG, "purchase request " + requestId + " for " + sku + ": not purchased (offline stand-in)");

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BasePurchasingObserver current = observer;
				if (current != null) {
					current.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
				} else {
					Log.w(TAG, "no observer registered; answer to " + requestId + " dropped");
				}
			}
		});
		return requestId;
	}
}
