/*
 * Receives results from FacebookWrapper: cancelled sign-in, post success or failure, and like
 * outcomes.
 */
package com.GalvaFen.Utilities.Facebook;

public interface FacebookDelegate {
	public void FB_authFinished();
	public boolean FB_onSuccess();
	public boolean FB_onFail();
	public void FB_onCancel();
	public boolean FBLike_onSuccess();
	public boolean FBLike_alreadyLiked();
}
