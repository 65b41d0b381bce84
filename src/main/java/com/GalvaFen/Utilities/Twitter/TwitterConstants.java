package com.GalvaFen.Utilities.Twitter;

/**
 * OAuth keys and endpoints for TwitterWrapper. The keys are set by the TwitterWrapper constructor.
 */
public class TwitterConstants {
	public static String CONSUMER_KEY;
	public static String CONSUMER_SECRET;
	
	public static String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	public static String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	public static String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
}
