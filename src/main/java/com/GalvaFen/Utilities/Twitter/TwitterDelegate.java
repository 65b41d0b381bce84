/*
 * Callbacks a Twitter wrapper uses to report a finished, failed or cancelled request.
 */
package com.GalvaFen.Utilities.Twitter;

public interface TwitterDelegate {
	boolean twitterRequestComplete();
	boolean twitterRequestErrorInfo(String errorMessage,String data);
	void twitterRequestCancel();
}
