/*
 * Persists pending transaction ids and completed product ids in one local binary file, which is
 * read on construction and rewritten by Store. Each instance holds its own copy, so callers get
 * fresh data by constructing a new one.
 */
package com.GalvaFen.Utilities.Billing;

import android.content.Context;

import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Utilities;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class BillingStorage {

	Context activity;
	
	private static final String filename = "BillSto.bs";
	
	public List<String> transactionIDs = new ArrayList<String>();
	public List<String> completedPurchases = new ArrayList<String>();
	
	public BillingStorage(Context activityIn){
		activity = activityIn;
		Load();
		
	}

	private void Load(){
		transactionIDs.clear();
		completedPurchases.clear();
		
		BinaryUtilities breader = new BinaryUtilities();
	
		try {
			breader.readFromLocalFile(activity, filename);
			// Fields are read in the order Store writes them: pending ids, completed purchases,
			// then a boolean.
			breader.readStringArray(transactionIDs);
			breader.readStringArray(completedPurchases);
			
			breader.readBool(); // legacyAttr

		} catch (FileNotFoundException ex) {
			Utilities.LogException(ex);
			// A missing file is created by writing the just-cleared empty lists.
			Store();
		} catch (Exception ex) {
			Utilities.LogException(ex);
		}
	}

	public void Store() {
		// Only the oldest id is dropped per call, so 1002 entries become 1001.
		if (transactionIDs.size() > 1000){
			transactionIDs.remove(0);
		}
		
		BinaryUtilities bwriter = new BinaryUtilities(true);
		
		bwriter.writeStringArray(transactionIDs);
		bwriter.writeStringArray(completedPurchases);
		bwriter.writeBool(false); // legacyAttr
		bwriter.WriteToFile(activity, filename, 0);
	}

}
