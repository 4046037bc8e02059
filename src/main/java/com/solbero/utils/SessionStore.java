/*
 * Saves the Facebook access token and expiry to a private preferences file, and loads them back
 * into a Facebook object, which then decides whether the session is still usable.
 */
package com.solbero.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in private preferences between runs.
 */
public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	/**
	 * Returns commit's result: true only when the values were written to storage.
	 */
	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		// Stores the value getAccessExpires returns, so restore can hand the same value back.
		editor.putLong(EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Returns whether the restored session is valid.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// A missing token or expiry is restored as null and 0, overwriting whatever the session
		// held, and isSessionValid then decides.
		session.setAccessToken(prefs.getString(TOKEN, null));
		session.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}
}
