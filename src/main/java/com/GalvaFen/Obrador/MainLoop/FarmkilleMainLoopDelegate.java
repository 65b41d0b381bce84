package com.GalvaFen.Obrador.MainLoop;

import java.lang.reflect.Method;

/**
 * What the main loop calls on the activity that hosts it.
 */
public interface FarmkilleMainLoopDelegate {
	public void ShowEarlyUnlockDialog(String title, String msg, Object target, Method method);
	public void ShowNeedCashDialog(String title, String msg, Object target, Method method);
	public void ShowNotifyDialog(String title, String msg);
	public void toggleProgressIndicator(boolean onIn, String bgTexIn, String helpTextIn);
}
