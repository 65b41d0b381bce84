// Stand-in for the Amazon in-app purchasing SDK v1 (not served by any registry): the answer to
// an item data request (the stand-in never sends one).
package com.amazon.inapp.purchasing;

public class ItemDataResponse {

	public enum ItemDataRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final ItemDataRequestStatus status;

	ItemDataResponse(String requestId, ItemDataRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}
}
