package com.GalvaFen.Utilities.Billing.Google;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.android.vending.billing.IMarketBillingService;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Static helper that sends in-app billing requests to the market billing service
 * bound by {@link BillingService}.
 */
public class BillingHelper {
	
	private static final String TAG = "BillingService";
	
	private static IMarketBillingService mService;
	private static Context mContext;
	
	private static Object[] mStartIntentSenderArgs = new Object[5];
	private static Method mStartIntentSender;
	
	private final static Class[] START_INTENT_SENDER_SIG = new Class[] {
		
		    IntentSender.class, Intent.class, int.class, int.class, int.class
		    
	};
	
	/**
	 * Stores the billing service and context used by the helper.
	 * 
	 * @param context
	 * @param service
	 */
	protected static void instantiateHelper(Context context, IMarketBillingService service) {
		
		mService = service;
		mContext = context;
		
	}
	
	// START ACTUAL APPLICATION USE API
	
	/**
	 * Checks to see if an In-App billing service is available on the device and supports in-app
	 * billing.
	 * 
	 * @return Whether In-App Billing is supported
	 */
	protected static boolean isBillingSupported() {
		
		if (amIDead()) {
			return false;
		}
		
		// construct the RequestContainer
		Bundle checkBilling = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		
		// send it over
		boolean result;
		if (mService != null) {
			try {
				Bundle response = mService.sendBillingRequest(checkBilling);
				Consts.ResponseCode responseCode =
				        Consts.ResponseCode.valueOf(((Integer) response
				                .get("RESPONSE_CODE")).intValue());
				
				Log.i(TAG, "isBillingSupported response was: " + responseCode.toString());
				result = Consts.ResponseCode.RESULT_OK.equals(responseCode);
			}
			catch (RemoteException e) {
				Log.e(TAG, "isBillingSupported response was: RemoteException", e);
				return false;
			}
		}
		else {
			Log.i(TAG, "isBillingSupported response was: BillingService.mService = null");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Requests that the currently purchased content for the user be restored.
	 */
	protected static void restoreTransactionInformation(Long nonce) {
		
		if (amIDead()) {
			return;
		}
		
		Log.i(TAG, "confirmTransaction()");
		// construct the RequestContainer
		Bundle restoreTransactionInfo = makeRequestBundle("RESTORE_TRANSACTIONS");
		restoreTransactionInfo.putLong("NONCE", nonce);
		
		// send it over
		try {
			Bundle response = mService.sendBillingRequest(restoreTransactionInfo);
			
			Long currentRequest = (Long) response.get("REQUEST_ID");
			Log.i(TAG, "current request is:" + currentRequest);
			Integer currentResponse = (Integer) response.get("RESPONSE_CODE");
			Consts.ResponseCode responseCode =
			        Consts.ResponseCode.valueOf(currentResponse.intValue());
			Log.i(TAG, "RESTORE_TRANSACTIONS Sync Response code: "
			        + responseCode.toString());
		}
		catch (RemoteException e) {
			Log.e(TAG, "Failed, internet error maybe", e);
			Log.e(TAG, "Billing supported: " + isBillingSupported());
		}
		return;
	}
	
	/**
	 * Requests purchase information for the given notifications.
	 * 
	 * @param notifyIds A list of notificationIds sent by Android Market.
	 */
	
	protected static void getPurchaseInformation(String[] notifyIds) {
		if (amIDead()) {
			return;
		}
		
		Log.i(TAG, "getPurchaseInformation()");
		// construct the RequestContainer
		Bundle requestPurchase = makeRequestBundle("GET_PURCHASE_INFORMATION");
		requestPurchase.putLong("NONCE", BillingSecurity.generateNonce());
		requestPurchase.putStringArray("NOTIFY_IDS", notifyIds);
		
		// send it over
		try {
			Bundle response = mService.sendBillingRequest(requestPurchase);
			
			Long currentRequest = (Long) response.get("REQUEST_ID");
			Log.i(TAG, "current request is:" + currentRequest);
			Integer currentResponse = (Integer) response.get("RESPONSE_CODE");
			Consts.ResponseCode responseCode =
			        Consts.ResponseCode.valueOf(currentResponse.intValue());
			Log.i(TAG, "GET_PURCHASE_INFORMATION Sync Response code: "
			        + responseCode.toString());
		}
		catch (RemoteException e) {
			Log.e(TAG, "Failed, internet error maybe", e);
			Log.e(TAG, "Billing supported: " + isBillingSupported());
		}
		
		return;
	}
	
	/**
	 * Confirms that notifications have been successfully received.
	 * 
	 * @param notifyIds a list of notificationIds sent by Android Market.
	 * @return true if the command succeeds.
	 */
	protected static boolean confirmTransaction(String[] notifyIds) {
		if (amIDead()) {
			return false;
		}
		
		Log.i(TAG, "confirmTransaction()");
		// construct the RequestContainer
		boolean consumed = false;
		Bundle confirmTransactionRequest = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		confirmTransactionRequest.putStringArray("NOTIFY_IDS", notifyIds);
		
		// send it over
		try {
			Bundle response = mService.sendBillingRequest(confirmTransactionRequest);
			
			Long currentRequest = (Long) response.get("REQUEST_ID");
			Log.i(TAG, "current request is:" + currentRequest);
			Integer currentResponse = (Integer) response.get("RESPONSE_CODE");
			Consts.ResponseCode responseCode =
			        Consts.ResponseCode.valueOf(currentResponse.intValue());
			Log.i(TAG, "CONFIRM_NOTIFICATIONS Sync Response code: "
			        + responseCode.toString());
			// a response code of 0 means the confirmation succeeded
			if (currentResponse.intValue() == 0)
				consumed = true;
		}
		catch (RemoteException e) {
			Log.e(TAG, "Failed, internet error maybe", e);
			Log.e(TAG, "Billing supported: " + isBillingSupported());
		}
		return consumed;
	}
	
	/**
	 * Requests a purchase for the given product. Note that the server can cancel the transaction,
	 * so don't assume that a successful response here = a purchase.
	 * 
	 * @param productId identifier of the product to be purchased.
	 * @param developerPayload a string the app developer may send to uniquely identify the request.
	 * @return The requestId for this transaction, or -1 on failure
	 */
	protected static long requestPurchase(Context activity, String productId, String developerPayload) {
		if (amIDead()) {
			return -1;
		}
		
		Log.i(TAG, "requestPurchase()");
		// construct the RequestContainer
		Bundle requestPurchase = makeRequestBundle("REQUEST_PURCHASE");
		requestPurchase.putString("ITEM_ID", productId);
		if (developerPayload != null)
			requestPurchase.putString("DEVELOPER_PAYLOAD", developerPayload);
		
		Long requestId = -1L;
		// send it over
		try {
			Bundle response = mService.sendBillingRequest(requestPurchase);
			
			Integer currentResponse = (Integer) response.get("RESPONSE_CODE");
			PendingIntent pendingIntent =
			        (PendingIntent) response.get("PURCHASE_INTENT");
			requestId = (Long) response.get("REQUEST_ID");
			Log.i(TAG, "current request is:" + requestId);
			Consts.ResponseCode responseCode =
			        Consts.ResponseCode.valueOf(currentResponse.intValue());
			Log.i(TAG, "REQUEST_PURCHASE Sync Response code: " + responseCode.toString());
			
			// an empty fill-in intent is passed to the buy page
			Intent fillIn = new Intent();
			
			startBuyPageActivity(pendingIntent, fillIn, activity);
		}
		catch (RemoteException e) {
			Log.e(TAG, "Failed, internet error maybe", e);
			Log.e(TAG, "Billing supported: " + isBillingSupported());
		}
		
		return requestId;
	}
	
	protected static void verifyPurchase(String signedData, String signature) {
		ArrayList<BillingSecurity.VerifiedPurchase> purchases = BillingSecurity.verifyPurchase(signedData, signature);
		
		if (purchases == null || purchases.isEmpty()) {
			Log.d(TAG, "BillingHelper.verifyPurchase error. purchases was null");
			return;
		}
		
		for (BillingSecurity.VerifiedPurchase purchase : purchases) {
			boolean successful = confirmTransaction(new String[] {purchase.notificationId});
			if (successful) {
				// the developer payload holds the transaction id recorded when the request was made
				String developerPayload = purchase.developerPayload;
				
				switch (purchase.purchaseState) {
					
					case PURCHASED:
						BillingWrapper.addCompletedPurchase(mContext, developerPayload, purchase.productId);
						break;
					case REFUNDED:
						// NOT USED
						break;
					case CANCELED:
						BillingWrapper.purchaseFailed(mContext, developerPayload);
						break;
				}
			}
		}
	}
	
	/**
	 * Internal method used to verify that the service and context have been set.
	 * 
	 * @return true if the helper is not fully instantiated.
	 */
	private static boolean amIDead() {
		
		if ((mService == null) || (mContext == null)) {
			Log.e(TAG, "BillingHelper not fully instantiated");
			return true;
		}
		
		return false;
	}
	
	// END API. HERE BE INTERNAL METHODS
	
	/**
	 * Constructs the most common request bundle, where the only thing that will change is the type
	 * of request.
	 * 
	 * @param requestType Type of request
	 * @return Your internal request object developed from the parameters.
	 */
	
	private static Bundle makeRequestBundle(String requestType) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", requestType);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", mContext.getPackageName());
		return request;
	}
	
	/**
	 * Starts the buy page for the given pending intent.
	 * 
	 * @param pendingIntent The pending intent
	 * @param intent The intent object
	 * @param activity The calling activity
	 */
	@SuppressWarnings("unchecked")
	private static void startBuyPageActivity(PendingIntent pendingIntent, Intent intent, Context activity) {
		
		try {
			mStartIntentSender =
			        activity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
		}
		catch (SecurityException e) {
			mStartIntentSender = null;
		}
		catch (NoSuchMethodException e) {
			mStartIntentSender = null;
		}
		
		if (mStartIntentSender != null) {
			// Launch through the activity's startIntentSender when it is available.
			try {
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				mStartIntentSender.invoke(activity, mStartIntentSenderArgs);
			}
			catch (Exception e) {
				Log.e(TAG, "error starting activity", e);
			}
		}
		else {
			// Otherwise send the pending intent directly.
			try {
				pendingIntent.send(activity, 0, intent);
			}
			catch (PendingIntent.CanceledException e) {
				Log.e(TAG, "error starting activity", e);
			}
		}
	}
	
	public static void stopService() {

		mContext.stopService(new Intent(mContext, BillingService.class));
		mService = null;
		mContext = null;
		Log.i(TAG, "Stopping Service");
	}
	
}
