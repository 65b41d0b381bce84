/*
 * Starts Amazon in-app purchases and registers an observer for their results, saving each
 * purchase's request id to billing storage so the observer's later response can be matched to it.
 */
package com.GalvaFen.Utilities.Billing.Amazon;

import android.app.Activity;

import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.amazon.inapp.purchasing.PurchasingManager;

public class AmazonBillingWrapper {
	Activity activity;
	
	public AmazonBillingWrapper(Activity activityIn)
	{
		activity = activityIn;
	}

	public void onStart()
	{
		// Each onStart call registers a new observer.
		AmazonPurchasingObserver purchasingObserver = new AmazonPurchasingObserver(activity);
		PurchasingManager.registerObserver(purchasingObserver);
	}
	
	public void onResume()
	{
	}
	
	public void purchaseRequest(String productID){
		String requestId = PurchasingManager.initiatePurchaseRequest(productID);
		BillingWrapper.addRequestID(activity, requestId, productID);
		
	}
}
