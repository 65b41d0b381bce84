package com.GalvaFen.Utilities.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class FacebookWrapper {
	public static FacebookWrapper Singleton = null;
	
	//Singleton data
	Facebook facebook;
	SharedPreferences mPrefs;
	public FacebookDelegate delegate;
	
	//Pending requests
	String pendingMessage = null;
	boolean sending = false;
	private String pendingLikeObject = null;
	private String pendingLikeToken = null;
	
	//Main game activity
	Activity activity;
	
	//Creates the unique singleton
	public FacebookWrapper(Activity activityIn,String AppID){
		activity = activityIn;
		facebook = new Facebook(AppID);
		mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
		// Token and expiry are restored from the activity's private preferences. An expiry of 0
		// means none was stored.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		
		//Load token/ expire time
		if(access_token != null) {
		facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
		facebook.setAccessExpires(expires);
		}
		
	}
	
	//Authorize with facebook (Edit permissions here)
	public void authorizeFacebook_Local(){

		// On success the session is saved and one pending request is resumed, with a message
		// taking priority over a like. Errors report a failure and cancel a cancel to the delegate,
		// and the pending request stays stored.
		if(!facebook.isSessionValid()) {
			facebook.authorize(activity, new String[] {"publish_stream", "publish_actions"},
				    
				    new Facebook.DialogListener() {
				        @Override
				        public void onComplete(Bundle values) {
				        	//Store session information for later
				        	SharedPreferences.Editor editor = mPrefs.edit();
				            editor.putString("access_token", facebook.getAccessToken());
				            editor.putLong("access_expires", facebook.getAccessExpires());
				            editor.commit();
				            
				            //Resume the pending request
				            if (pendingMessage != null){
				            	// Copy the message before clearing it, because sendMessage stores
				            	// it again.
				            	String temp = pendingMessage;
				            	pendingMessage = null;
				            	sendMessage(temp);
				            }else if (pendingLikeToken != null){
				            	String temp = pendingLikeToken;
				            	pendingLikeToken = null;
				            	// pendingLikeObject is left in place here because like_Local reads
				            	// it and clears it.
				            	sendLike(pendingLikeObject,temp);
				            }
				        }

				        public void onFacebookError(FacebookError error) { if (delegate != null) delegate.FB_onFail(); }
				        public void onError(DialogError e) { if (delegate != null) delegate.FB_onFail(); }
				        public void onCancel() { if (delegate != null) delegate.FB_onCancel(); }
				    });
		}
	}
	
	/**
	 * The login dialog must be started on the UI thread. Checking the session first avoids an
	 * unnecessary hop to that thread.
	 */
	public void authorizeFacebook(){
		if(!facebook.isSessionValid()) {
			//Authorize on the UI thread
			activity.runOnUiThread(new Runnable() {
	             @Override
	             public void run() {
	                 authorizeFacebook_Local();
	             }
	        });
		}
	}
	
	//Send message
	public void sendMessage(String message){
		
		//Save message to be grabbed later
		synchronized (this) {
			pendingMessage = message;
		}
		
		//Run on the UI thread
		activity.runOnUiThread(new Runnable() {
             // Kept in a field so the message survives an authorization round trip and can be
             // resent from onComplete.
             @Override
             public void run() {
            	 sendMessage_Local();
             }
        });
	}
	
	public void sendLike(String likeObject,String likeToken){
		pendingLikeObject = likeObject;
		pendingLikeToken = likeToken;
		//Run on the UI thread
		activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
            	 like_Local();
             }
        });
	}
	
	//Sends a message on the Facebook wall
	private void sendMessage_Local(){
		// Without a session this starts authorization and returns. The stored request is sent
		// later from onComplete.
		if(!facebook.isSessionValid()) {
			authorizeFacebook_Local();
			return;
		}
		
		// Only one request runs at a time, shared with likes. A message dropped here stays in
		// pendingMessage until a later send or authorization picks it up.
		if (sending) return;
		sending = true;
		
	    new Thread(new Runnable() { 
            public void run() { 
            	//Grab the pending message
            	Bundle params = new Bundle();
            	// The field is read on the worker thread, so a newer sendMessage call made before
            	// this line runs replaces the message.
            	String message;
            	synchronized (FacebookWrapper.this) {
            		message = pendingMessage;
            		pendingMessage = null;
            	}
            	params.putString("message", message);
        		
		    	try {
					String response = facebook.request("/me/feed", params,"POST"); 
					// The response is classified by substring, and "error" is checked before "id".
					// A response containing neither calls no delegate method.
					if (response.contains("error")){
						//Failed
						if (delegate != null) delegate.FB_onFail();
					}else if (response.contains("id")){
						//Succeeded
						if (delegate != null) delegate.FB_onSuccess();
						
					}
				} catch (IOException e) {
					if (delegate != null) delegate.FB_onFail();
				} 
		    	sending = false;
        }}).start();  
	}

	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// This must be forwarded from the activity's onActivityResult, or the authorize dialog
		// never completes.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void onResume(){
		// Call this from the activity's onResume.
		facebook.extendAccessTokenIfNeeded(activity,null);
	}
	
	private void like_Local(){
		if(!facebook.isSessionValid()) {
			authorizeFacebook_Local();
			return;
		}
		
		if (sending) return;
		sending = true;
		
	    new Thread(new Runnable() { 
            public void run() { 
            	//Grab the pending like
            	Bundle params = new Bundle();
            	if (pendingLikeObject != null) params.putString("object",pendingLikeObject);
	            // The token goes out as a request parameter. pendingLikeToken is then cleared.
	            params.putString("access_token",pendingLikeToken);
	            pendingLikeObject = null;
	            pendingLikeToken = null;
        		
		    	try {
					String response = facebook.request("/me/og.likes", params,"POST"); 
					if (response.contains("error")){
						//Failed
						if (delegate != null){
							// Error code 3501 is reported as already liked rather than as a
							// failure.
							if (response.contains("(#3501)")){
								//Already liked
								delegate.FBLike_alreadyLiked();
							}else{
								delegate.FB_onFail();
							}
						}
					}else if (response.contains("id")){
						//Succeeded
						if (delegate != null) delegate.FBLike_onSuccess();
					}
				} catch (IOException e) {
					if (delegate != null) delegate.FB_onFail();
				} 
		    	sending = false;
        }}).start();  
	}
}
