// Stand-in for the GCM client library's GCMBaseIntentService (push): dispatches the service intents of
// the push stand-in to the app's callbacks. A REGISTRATION intent carries "registration_id",
// "unregistered" or "error"; a RECEIVE intent is a push whose payload is in its extras.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService()
	{
		super("GCMIntentService");
	}

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action))
		{
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null)
			{
				GCMRegistrar.storeRegistrationId(context, regId);
				onRegistered(context, regId);
			}
			else if (unregistered != null)
			{
				GCMRegistrar.storeRegistrationId(context, "");
				onUnregistered(context, unregistered);
			}
			else if (error != null)
			{
				// Every error goes straight to onError here; the GCM library first offers
				// SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
				onError(context, error);
			}
		}
		else if (GCMRegistrar.ACTION_RECEIVE.equals(action))
		{
			onMessage(context, intent);
		}
	}
}
