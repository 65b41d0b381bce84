/*
 * Starts the Google billing service on construction. When billing is supported, it requests a
 * purchase tagged with a random UUID and records that UUID as the pending transaction id, so the
 * verified purchase's developer payload matches it later.
 */
package com.GalvaFen.Utilities.Billing.Google;

import android.app.Activity;
import android.content.Intent;

import com.GalvaFen.Utilities.Billing.BillingWrapper;

import java.util.UUID;

public class GoogleBillingWrapper {

	Activity activity;
	
	public static GoogleBillingWrapper Singleton = null;
	
	public GoogleBillingWrapper(Activity activityIn)
	{
		activity = activityIn;	
		Intent startBillingService = new Intent(activity, BillingService.class);
		
        activity.startService(startBillingService);
	}
	

	@Override
	protected void finalize() throws Throwable {
		BillingHelper.stopService();
	    super.finalize();
	}
	
	public boolean purchaseRequest(String productID){
		boolean purchased = false;
		if (BillingHelper.isBillingSupported())
		{
			UUID uuid = UUID.randomUUID();
			String randomStringUUID = uuid.toString();
			
			long requestID = BillingHelper.requestPurchase(activity, productID, randomStringUUID);
			// Only a non-negative request id counts as started, and a false return lets the caller
			// fall back to Amazon.
			if (requestID >= 0)
			{	
				BillingWrapper.addRequestID(activity, randomStringUUID, productID);
				purchased = true;
			}
		}
		return purchased;
	}
}
