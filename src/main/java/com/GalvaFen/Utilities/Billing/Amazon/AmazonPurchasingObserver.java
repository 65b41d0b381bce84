/*
 * Receives Amazon purchasing SDK callbacks and turns purchase results into billing storage updates
 * keyed by the request id, while the other callbacks only log. A successful purchase moves its
 * request id into the completed list with the receipt's SKU. Failed or invalid-SKU results drop
 * the pending id, and already-entitled results leave storage unchanged.
 */
package com.GalvaFen.Utilities.Billing.Amazon;

import android.app.Activity;
import android.util.Log;

import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

public class AmazonPurchasingObserver extends BasePurchasingObserver {
	private static final String TAG = "amazonIAP";
	private Activity baseActivity;
	
	public AmazonPurchasingObserver(Activity activity) {
		super(activity); // pass the activity into the base activity
		baseActivity = activity;
	}
	
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		// Only logs the sandbox flag and changes no state.
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	}
	
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
	}
	
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
	}
	
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		
		// With no default branch, a status not listed here leaves the pending request id in
		// storage.
		switch (purchaseResponse.getPurchaseRequestStatus()) {
		
		// The receipt is read without a null check, and its SKU, not the requested product id, is
		// what the delegate later receives.
		case SUCCESSFUL:
			// record the purchase against its request id
			BillingWrapper.addCompletedPurchase(baseActivity, purchaseResponse.getRequestId(), purchaseResponse.getReceipt().getSku());
			break;
		case FAILED:
			BillingWrapper.purchaseFailed(baseActivity, purchaseResponse.getRequestId());
			break;
		// An unknown SKU is handled like a failure: the pending id is removed and nothing is
		// granted.
		case INVALID_SKU:
			BillingWrapper.purchaseFailed(baseActivity, purchaseResponse.getRequestId());
			break;
		// The request id recorded for this purchase stays in the pending list, since neither
		// completion nor failure is reported.
		case ALREADY_ENTITLED:
			// the user already owns this item; nothing to record
			break;
		}
	}
	
	// example func to encapsulate some simple processing to print out receipt info
	private void printReceipt(Receipt receipt) {
		Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
			                        receipt.getItemType(), receipt.getSku(),
			                        receipt.getSubscriptionPeriod()));
	}
	
	// example func to encapsulate simple processing on the user object
	private void setCurrentUser(String user) {
		Log.v(TAG, String.format("user set %s", (user == null ? "noname" : user)));
	}
}
