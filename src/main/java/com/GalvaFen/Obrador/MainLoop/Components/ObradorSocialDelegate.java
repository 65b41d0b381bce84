/*
 * Declares four parameterless callbacks: a review page and sharing through Facebook, Twitter and
 * email.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

public interface ObradorSocialDelegate {
	
	public void showReviewPage();
	
	public void doFacebook();
	
	public void doTwitter();
	
	public void doEmail();

}
