// Stand-in for the Market Billing v1 purchase check used by BillingHelper: no store key can be
// had, so every signed purchase list is refused.
package com.GalvaFen.Utilities.Billing.Google;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;

public class BillingSecurity {
	private static final String TAG = "BillingSecurity";

	private static final SecureRandom RANDOM = new SecureRandom();

	public static class VerifiedPurchase {
		public Consts.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String developerPayload;
	}

	public static long generateNonce() {
		return RANDOM.nextLong();
	}

	/**
	 * Always refuses: returns null, so no purchase is ever recorded.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		Log.w(TAG, "purchase refused: no store key to check the signature (offline stand-in)");
		return null;
	}
}
