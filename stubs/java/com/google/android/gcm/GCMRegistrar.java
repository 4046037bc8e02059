// Stand-in for the GCM client library's GCMRegistrar (push): registering makes a local registration
// id, stores it and hands it to <package>.GCMIntentService in a REGISTRATION service intent, as the
// push service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String TAG = "GCMRegistrar";
	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
		// the stand-in needs nothing from the device
	}

	public static void checkManifest(Context context)
	{
		// the stand-in reaches GCMIntentService by its class name and needs no manifest permission
	}

	public static void register(Context context, String... senderIds)
	{
		// The id is made locally and stored before the service intent is sent; the GCM library
		// asks Google's servers and stores the id only when the REGISTRATION reply arrives.
		String regId = "local-" + UUID.randomUUID();
		Log.d(TAG, "registering " + regId);
		storeRegistrationId(context, regId);
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context)
	{
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void storeRegistrationId(Context context, String regId)
	{
		getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
