/*
 * Coordinates purchases across Google and Amazon billing and keeps their bookkeeping in
 * BillingStorage. A purchase request tries Google first and falls back to Amazon. Each store
 * records a pending id through addRequestID, and its callback later calls addCompletedPurchase or
 * purchaseFailed with that id. processPurchases hands every completed product id to the delegate
 * and keeps the ones it rejects. Every static storage method reloads the file under one shared
 * lock.
 */
package com.GalvaFen.Utilities.Billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.GalvaFen.Utilities.Billing.Amazon.AmazonBillingWrapper;
import com.GalvaFen.Utilities.Billing.Google.GoogleBillingWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BillingWrapper {

	/**
	 * It is static so the static callbacks and processPurchases share one lock around each
	 * load-modify-store sequence.
	 */
	static Lock storageLock = new ReentrantLock();
	
	public BillingWrapperDelegate delegate;
	
	Activity activity;
	
	GoogleBillingWrapper googleBW;
	AmazonBillingWrapper amazonBW;
	
	public static BillingWrapper Singleton = null;
	
    
    private static List<String> completedPurchases(Activity activity){
        BillingStorage bs = new BillingStorage(activity);
        return bs.completedPurchases; 
    }
    
    private static void setCompletedPurchases(Activity activity, List<String> value){
        BillingStorage bs = new BillingStorage(activity);
        bs.completedPurchases = value;
        bs.Store();
    }
    
    
    public static void addCompletedPurchase(Context activity, String id, String productID){
        try{
            storageLock.lock();	
            // A null id becomes the literal "none", so a null request id and a null callback id
            // still match.
            if (id == null){
                id = "none";
            }

            Log.e("tag", id);
            BillingStorage bs = new BillingStorage(activity);

            // An id that is not pending, such as one already completed, records nothing, so a
            // repeated callback cannot grant the product twice.
            if (bs.transactionIDs.contains(id)){
                bs.transactionIDs.remove(id);
                bs.completedPurchases.add(productID);
                bs.Store();
            }else{
                Log.e("tag", "bad transaction id?!?");
            }
        } finally{
            storageLock.unlock();
        }
    }
    
    public static void purchaseFailed(Context activity, String id){
        try{
            storageLock.lock();	
            if (id == null){
                id = "none";
            }

            BillingStorage bs = new BillingStorage(activity);

            if (bs.transactionIDs.contains(id)){
                bs.transactionIDs.remove(id);
                bs.Store();
            }
        } finally{
            storageLock.unlock();
        }
    }
    
    public static void addRequestID(Activity activity, String id, String productID){
        try{
            storageLock.lock();	
            if (id == null){
                id = "none";
            }

            BillingStorage bs = new BillingStorage(activity);

            bs.transactionIDs.add(id);
            bs.Store();
        } finally{
            storageLock.unlock();
        }
    }
	
	
	public void processPurchases(){
		try{
			storageLock.lock();
			List<String> purchases = completedPurchases(activity);
			ArrayList<String> ret = new ArrayList<String>();
			if (purchases.size() == 0){
				return;
			}
			for (String productID : purchases) {
				// delegate must be set before this runs, and a false return keeps the product for
				// the next call.
				if (delegate.onPurchase(productID) == false){
					ret.add(productID);
				}
			}
			setCompletedPurchases(activity, ret);
		}
		finally{
			storageLock.unlock();
		}
	}
	
	public BillingWrapper(Activity activityIn)
	{
		activity = activityIn;
	
		googleBW = new GoogleBillingWrapper(activityIn);
		amazonBW = new AmazonBillingWrapper(activityIn);

	}
	
	public void purchaseRequest(String productID){
		// Amazon is used only when Google billing is unsupported or its request returns a negative
		// id.
		if (googleBW.purchaseRequest(productID) == false){
			amazonBW.purchaseRequest(productID);
		}
	}
	
	public void onResume()
	{
		amazonBW.onResume();
	}
	
	public void onStart()
	{
		amazonBW.onStart();
	}

}
