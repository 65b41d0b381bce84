// Stand-in for the Market Billing v1 service: it never binds the store, so BillingHelper stays
// uninstantiated and Google billing stays unsupported (BillingWrapper falls through to Amazon).
package com.GalvaFen.Utilities.Billing.Google;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
