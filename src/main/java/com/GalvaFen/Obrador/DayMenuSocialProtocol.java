/*
 * Social actions a day menu can trigger, plus showing a review page.
 */
package com.GalvaFen.Obrador;

public interface DayMenuSocialProtocol {
	void doTwitter();
	void doFacebook();
	void doEmail();
	void showReviewPage();
}
