/*
 * Lets saving code switch a saving indicator on or off.
 */
package com.GalvaFen.Obrador;

public interface ObradorDataSavingDelegate {
	public void toggleSavingIndicator(boolean onOff);

}
