package com.GalvaFen.Utilities.Twitter;

/**
 * OAuth keys and endpoints for TwitterWrapper. The keys are set by the TwitterWrapper constructor;
 * the endpoints may be set by twitter4j's own settings (system properties), read once.
 */
public class TwitterConstants {
	public static String CONSUMER_KEY;
	public static String CONSUMER_SECRET;
	
	public static String REQUEST_URL = System.getProperty("twitter4j.oauth.requestTokenURL", "https://api.twitter.com/oauth/request_token");
	public static String ACCESS_URL = System.getProperty("twitter4j.oauth.accessTokenURL", "https://api.twitter.com/oauth/access_token");
	public static String AUTHORIZE_URL = System.getProperty("twitter4j.oauth.authorizationURL", "https://api.twitter.com/oauth/authorize");
}
