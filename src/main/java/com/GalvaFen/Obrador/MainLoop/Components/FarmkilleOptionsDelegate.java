package com.GalvaFen.Obrador.MainLoop.Components;

/**
 * Callback that the options screen invokes when its library button is pressed.
 */
public interface FarmkilleOptionsDelegate {
	public void showReviewPage();
}
