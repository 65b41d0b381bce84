// Stand-in for the Amazon in-app purchasing SDK v1 (not served by any registry): the receipt
// of a completed purchase (the stand-in never completes one).
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;
	private final String itemType;
	private final String subscriptionPeriod;

	Receipt(String sku, String itemType, String subscriptionPeriod) {
		this.sku = sku;
		this.itemType = itemType;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return itemType;
	}

	public String getSubscriptionPeriod() {
		return subscriptionPeriod;
	}
}
