/*
 * Keeps the signed-in user's id and name in static fields shared across the process, so the
 * instance from getInstance only serves to call Init. init(Context) reads both from preferences
 * and stores them only when both are non-empty. Otherwise earlier values stay.
 */
package com.solbero;

import android.content.Context;
import android.text.TextUtils;

import com.solbero.data.SettingsManager;
import com.solbero.utils.Prefs;

public class UserMe {

	private static final String DefaultFbUserId = "12345";
	private static UserMe instance = null;
	private static String fbUserId;
	private static long fbUserIdLong;
	private static String name;
	
	
	protected UserMe() {}

	public static UserMe getInstance() {
		if (instance == null) {
			instance = new UserMe();
		}
		return instance;
	}

	public void Init(String fbUserId, String name) {		 
		UserMe.fbUserId = fbUserId;
		UserMe.name = name;
		// the next getFbUserIdLong parses the new id
		UserMe.fbUserIdLong = 0;
	}

	public static String getName() {
		return name;
	}

	public static String getFbUserId() {
		return fbUserId;
	} 

	/**
	 * Valid only when both name and id are non-null and non-empty.
	 */
	public static boolean isValid() {
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(fbUserId);
	}

	/**
	 * Caches the parsed id, with 0 meaning not yet parsed. An id of "0" is therefore parsed on
	 * every call. A null or non-numeric id throws NumberFormatException.
	 */
	public static long getFbUserIdLong() {
		if(fbUserIdLong == 0) {
			fbUserIdLong = Long.parseLong(fbUserId);
		}
		return fbUserIdLong;
	} 
	
	/**
	 * The context argument is not used.
	 */
	public static void init(Context context) {
		UserFb user = returnUserFbIfExist(); 
		if (user != null)
			getInstance().Init(user.getId(), user.getName());
	}
	
	private static UserFb returnUserFbIfExist() {
		UserFb user;
		String id = SettingsManager.getSharedInstance().getPrefString(Prefs.PREF_FB_USERID, "");
		String name = SettingsManager.getSharedInstance().getPrefString(Prefs.PREF_FB_USERNANE, "");
		
		
		// if user doesnt already exist
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
			user = null;
		}
		// if user already exist
		else {
			user = new UserFb(name, id);
		}
		
		return user;
	}

}
