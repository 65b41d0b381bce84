// Stand-in for the legacy Facebook Android SDK's Facebook class, as FacebookWrapper expects it
// in this package: sign-in succeeds at once with a local token, and graph requests are only
// written to the Android log and answered with a new id.
package com.GalvaFen.Utilities.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

public class Facebook {
	private static final String TAG = "Facebook";
	private static final long TOKEN_LIFETIME_SECONDS = 60 * 60;

	private static final Random RANDOM = new Random();

	private volatile String accessToken = null;
	private volatile long accessExpires = 0;

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	public Facebook(String appId) {
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * @param time expiry in milliseconds since the epoch; 0 means it never expires
	 */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Signs in at once, without a dialog: a local token valid for one hour, then onComplete.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken("local-" + UUID.randomUUID().toString());
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);

		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
		listener.onComplete(values);
	}

	/**
	 * Logs the call with its parameters and answers a JSON
	 * body with a new id, e.g. {"id":"123"}.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		StringBuilder line = new StringBuilder();
		line.append(httpMethod).append(' ').append(graphPath);
		if (params != null) {
			for (String key : params.keySet()) {
				line.append(' ').append(key).append('=').append(params.getString(key));
			}
		}
		Log.i(TAG, line.toString());

		long id = RANDOM.nextLong() & Long.MAX_VALUE;
		return "{\"id\":\"" + id + "\"}";
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean extendAccessTokenIfNeeded(Context context, Object serviceListener) {
		return false;
	}
}
