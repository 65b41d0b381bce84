/*
 * Static holder for the activity that GLView's constructor sets, giving access to its private
 * preferences.
 */
package com.GalvaFen.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GlobalPrefs {
	public static Activity ParentActivity = null;

	public static SharedPreferences GetPreferences()
	{
		return ParentActivity.getPreferences(Context.MODE_PRIVATE);
	}
}
