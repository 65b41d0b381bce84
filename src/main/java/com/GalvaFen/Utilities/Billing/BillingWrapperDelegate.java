/*
 * Receives completed product ids, and onPurchase returns false to keep a product pending.
 */
package com.GalvaFen.Utilities.Billing;

public interface BillingWrapperDelegate {
	public boolean onPurchase(String productID);
	public void purchaseError(String error);
}
