/*
 * Services the hosting Android activity offers the game: adding views with RelativeLayout
 * parameters, showing dialogs and reporting display size. The cash and early-unlock dialogs take a
 * target object and a reflective Method as their completion callback.
 */
package com.GalvaFen.Obrador;

import android.view.View;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

public interface ObradorActivityProtocol {
	public void addRelativeView(View theView, RelativeLayout.LayoutParams theLayout);
	public void ShowNotifyDialog(String title, String string);
	public void ShowNeedCashDialog(String title, String string,
			Object calledFrom, Method completionCallback);
	public void ShowEarlyUnlockDialog(String title, String string,
			Object calledFrom, Method completionCallback);
	public int getDisplayWidth();
	public int getDisplayHeight();
}
