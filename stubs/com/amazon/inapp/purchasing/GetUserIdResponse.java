// Stand-in for the Amazon in-app purchasing SDK v1 (not served by any registry): the answer to
// a user id request (the stand-in never sends one).
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final GetUserIdRequestStatus status;

	GetUserIdResponse(String requestId, GetUserIdRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}
}
