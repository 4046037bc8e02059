/*
 * Preference key names for the stored Facebook username and user id.
 */
package com.solbero.utils;

public interface Prefs {

    static final String PREF_FB_USERNANE = "pref_fb_username";
    
    static final String PREF_FB_USERID = "pref_fb_userid";

}
