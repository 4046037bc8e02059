/*
 * Sets up app-wide services once per process, before any activity runs: crash reporting, Facebook,
 * settings, the current user, the message manager, location and login, each given the application
 * context.
 */
package com.solbero.ui;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;
import com.solbero.LocationManagerHelper;
import com.solbero.UserMe;
import com.solbero.data.IPMessageManager;
import com.solbero.data.LoginManager;
import com.solbero.data.SettingsManager;
import com.solbero.utils.facebook.FacebookApiHelper;

public class ChatInApp extends Application {

    private static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first, so it is already active while the initialisers below run.
        BugSenseHandler.initAndStartSession(getApplicationContext(), BUGSENSE_API_KEY);
        
        FacebookApiHelper.getInstance(getApplicationContext());
        
    	SettingsManager.initWithContext(getApplicationContext());
    	
        UserMe.init(getApplicationContext());
        
        IPMessageManager.getInstance(getApplicationContext());
        
        LocationManagerHelper.getInstance().Init(getApplicationContext());
        
        LoginManager.initWithContext(getApplicationContext());
    }
}
