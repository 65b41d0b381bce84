/*
 * Posts a status to Twitter with OAuth and signs the user in through an in-app WebView when no
 * usable access token is stored. tweet records the message and, on a worker thread, checks the
 * token pair kept in the activity's private preferences; if it works, it posts through twitter4j
 * and reports to the delegate, otherwise it holds the message in postAuthMessage and may start
 * showWebView. showWebView fetches a request token off the UI thread, then attaches the WebView on
 * the UI thread and loads the authorize URL with this object as its client.
 * shouldOverrideUrlLoading catches the callback URL, trades the verifier for an access token,
 * saves it and posts the held message again.
 */
package com.GalvaFen.Utilities.Twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.GalvaFen.Utilities.Utilities;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterWrapper  extends WebViewClient{

   private OAuthConsumer consumer;
   private OAuthProvider provider;
   public static TwitterWrapper Singleton = null;
   
   public TwitterDelegate delegate;
   
   TwitterWrapper webViewClient;
   
   Activity activity;
   WebView webView;
   
   boolean initialized = false;
   
   private boolean webViewCalled = false;
   
   /**
    * Message waiting for sign-in; after the access token is saved, shouldOverrideUrlLoading posts
    * it again.
    */
   String postAuthMessage = null;
   
   /**
    * Message being handled right now; while it is non-null, tweet ignores new calls.
    */
   String pendingMessage = null;
   
   /**
    * Whether a failed authentication check may open the sign-in page; the worker thread started by
    * tweet reads it.
    */
   boolean doAuth;
   
	public TwitterWrapper(Activity _activity,String consumerKey,String secretKey){	
	    	
    	// The keys go into shared static fields, so the wrapper built most recently decides which
    	// keys isAuthenticated and tweet give to twitter4j.
    	TwitterConstants.CONSUMER_KEY = consumerKey;
    	TwitterConstants.CONSUMER_SECRET = secretKey;		
    	
    	activity = _activity;		
    	
		webView = new WebView(activity);
		
		// If creation throws, the error is only logged.
		try {
			   consumer = new CommonsHttpOAuthConsumer(TwitterConstants.CONSUMER_KEY, TwitterConstants.CONSUMER_SECRET);
			   provider = new CommonsHttpOAuthProvider(TwitterConstants.REQUEST_URL,TwitterConstants.ACCESS_URL,TwitterConstants.AUTHORIZE_URL);
	 	}catch (Exception e) {
	   		Log.e("tag", "Error creating consumer / provider",e);
		}			   

   	}
	
	
  
	private void showWebView(){
		
		// Stops a second request-token fetch from starting while one is under way; the UI-thread
		// step clears it once the URL is loading.
		if(!webViewCalled){
		
			webViewCalled = true;		
		
	        // Kept in a field so the anonymous Runnable below can hand this wrapper, not itself,
	        // to setWebViewClient.
	        webViewClient = this;		
	
			Thread thread = new Thread(){
	    		@Override public void run(){
	    	    	  
					 Log.i("tag", "Retrieving request token from Google servers");
	    			 final String url;	
	    			 try{
	    				// Network call, so it runs on this worker thread; the returned authorize
	    				// URL leads back to the callback scheme that shouldOverrideUrlLoading
	    				// looks for.
	    				url = provider.retrieveRequestToken(consumer,"x-oauthflow-twitter://callback");
	    			 } catch(Exception ex){	
	    			    Utilities.LogException(ex);
	    			    return;
	    	         }
	    			    			
	    			
	    			// View changes must happen on the UI thread.
	    			activity.runOnUiThread(new Runnable() {
	    			     public void run() {
				   			// The view is added only when it has no parent, so a second sign-in
				   			// reuses it instead of adding it twice.
				   			if(webView.getParent() == null)
							{
								Log.i("tag", "addobladdo");
								
								activity.addContentView(webView,
						    			   			      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					    			   	  	                        ViewGroup.LayoutParams.FILL_PARENT));
							}	
							
				   			webView.setVisibility(View.VISIBLE);
							
				   			webView.setWebViewClient(webViewClient);			
	
							Log.i("tag", "Popping a browser with the authorize URL : " + url);				     	
						    webView.loadUrl(url);
						    webView.requestFocus();
						    
						    webViewCalled = false;

	    			     }
	    			});   	                                          
	    		}
	    	};	              
		
	    	thread.start();
		}
	}
	
	/**
	 * Static, so the worker thread below reads the callback URL caught most recently.
	 */
	static String oauthURL;
	
	
	/**
	 * Returning true for every URL stops the WebView from loading any page itself; only the
	 * callback URL starts the token exchange.
	 */
	@Override public boolean shouldOverrideUrlLoading(WebView view, String url){
		
		Log.e("tag", url);
                 
        if (url.startsWith("x-oauthflow-twitter://callback")) {			    	  	  
        	
        	oauthURL = url;
        	
		    Thread thread = new Thread(new Runnable(){
		    	public void run() {									
					Uri uri = Uri.parse(oauthURL);
				
					final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			    	SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
				     try {
				        provider.retrieveAccessToken(consumer, oauth_verifier);
				        final SharedPreferences.Editor edit = prefs.edit();
				        
				        // Stored so that isAuthenticated and tweet find the token on later calls,
				        // even after a restart.
				        edit.putString("oauth_token", consumer.getToken());
				        edit.putString("oauth_token_secret", consumer.getTokenSecret());
				        edit.commit();
				        
						String    token = prefs.getString("oauth_token", "");
						String    secret = prefs.getString("oauth_token_secret", "");
						
						consumer.setTokenWithSecret(token, secret);
				        				        
						Log.i("tag", "OAuth - Access Token Retrieved");
						
						// Posted again with doAuth false, so a failed check does not open the
						// sign-in page a second time.
						if(postAuthMessage != null)
							tweet(postAuthMessage,false);
						
				    } catch (Exception e) {
				         Log.e("tag", "OAuth - Access Token Retrieval Error",e);
				         if(delegate != null)
				         {
				        	 String errorMessage = e.getMessage();				        					 				        							 
				        	 if(errorMessage == null)
				        		 errorMessage = "";
				        	 delegate.twitterRequestErrorInfo(errorMessage,"");
				         }
				    }
			    }
		    });	    
		    
	    	thread.start();	         			    
        }
        
        // The view is hidden for any intercepted URL, not only the callback.
        webView.setVisibility(View.GONE);	           
        
        return true;
	}	
	
	
	
	/**
	 * With no stored token it returns false without building a client; otherwise it asks a
	 * twitter4j client set up with the stored pair whether its authorization is enabled.
	 */
	public boolean isAuthenticated() {
		boolean result = false;
		SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		if (token.length() != 0) {
			AccessToken accessToken = new AccessToken(token, secret);
			
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY,TwitterConstants.CONSUMER_SECRET);
			twitter.setOAuthAccessToken(accessToken);
			result = twitter.getAuthorization().isEnabled();   	
		}
		
		return result;
	} 
	
	/**
	 * Returns at once; the result comes only through the delegate, from the worker thread.
	 */
	public void tweet(String tweet,boolean _doAuth) {
		if(pendingMessage != null)
			return;			
		
		pendingMessage = tweet;
		doAuth = _doAuth;
		
		Thread thread = new Thread(){ 
		     public void run() {   				    
		    		if (!isAuthenticated()) {
		    			
		    			// The message moves to postAuthMessage and pendingMessage is cleared, so a
		    			// later tweet call is not blocked while the user signs in.
		    			postAuthMessage = pendingMessage;
		    		    pendingMessage = null;
	
		    			if(doAuth)
		    				showWebView();
		    			return;
		    		}
		    		else{
		    			try{
			    			SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
			    			
			    			String accessToken = prefs.getString("oauth_token", "");
			    			String secretToken = prefs.getString("oauth_token_secret", "");
			    			
			    			AccessToken token = new AccessToken(accessToken, secretToken);
			    			Twitter twitter = new TwitterFactory().getInstance();
			    			twitter.setOAuthConsumer(TwitterConstants.CONSUMER_KEY,TwitterConstants.CONSUMER_SECRET);
			    			twitter.setOAuthAccessToken(token);    			
		    				twitter.updateStatus(pendingMessage);	
		    				delegate.twitterRequestComplete();
		    			}catch(Exception ex){
		    				Utilities.LogException(ex);
		    				if(delegate != null){
		    					String errorMessage = ex.getMessage();		    					 				        							 		    					
		    					if(errorMessage == null)
		    						errorMessage = "";

		    					delegate.twitterRequestErrorInfo(errorMessage,"");
		    				};		    				
		    			} 
		    		}
		    		
		    		// Clearing it lets the next tweet call be accepted after a success or a
		    		// failure.
		    		pendingMessage = null;
		     }
		};
	    		  
		thread.start();
	} 
}
