// Stand-in for the Google Market Billing v1 service interface (normally generated from
// IMarketBillingService.aidl): nothing implements it, so billing is never bound.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IMarketBillingService {
	public Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
