/*
 * Receives GCM callbacks and turns them into app actions. A registration token is passed to the
 * static listener. An incoming push is routed by its "ntftyp" extra to an invitation notification
 * or to a public-message notification, and every push ends with an asynchronous message fetch
 * through IPMessageManager. Errors and unregistration are only logged.
 */
package com.solbero;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.solbero.data.IPMessageManager;
import com.solbero.data.RegularRoomsManager;
import com.solbero.utils.LogTag;
import com.solbero.utils.NotificationFactory;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService
{

	/**
	 * Static, so only one listener can be held at a time; only onRegistered calls it, and when it
	 * is null the token is just logged.
	 */
	public static GCMRegListener listener = null;

	public interface GCMRegListener
	{
		public void onGcmRegistrationEnded(String registrationId);

		public void onRegistrationError();
	}

	/**
	 * Extra key whose value onMessage compares with the type constants below to pick a branch.
	 */
	private static final String GCM_TYPE_KEY = "ntftyp";

	private static final String GCM_TYPE_NEW_MESSAGE = "newmsg";
	private static final String GCM_TYPE_INVITE = "room_invite";
	private static final String GCM_TYPE_PRIVATE_MESSAGE = "prvtmsg";
	private static final String GCM_TYPE_ADMIN_ONLINE = "admin_online";
	private static final String GCM_TYPE_ADMIN_OFFLINE = "admin_offline";

	public static String TAG = "GCMIntentService";

	public GCMIntentService()
	{
	}

	public GCMIntentService(String senderId)
	{
		super(senderId);
		Log.d("GCMIntentService GCMIntentService", senderId);
	}

	@Override
	protected void onError(Context arg0, String arg1)
	{
		Log.d("GCMIntentService onError", arg1);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		Log.d("GCMIntentService onRecoverableError", errorId);
		// Returning false tells the GCM base service not to retry after this error.
		return false;
	}

	@Override
	protected void onMessage(Context arg0, Intent intent)
	{
		Log.d("GCMIntentService onMessage", String.valueOf(intent));
		LogTag.v(TAG, "extras = " + intent.getExtras());
		// The text is shared by the invitation and new-message branches, and it is null when the
		// push has no "msg" extra.
		String gcmMeesage = intent.getStringExtra("msg");
		String type = null;
		if (intent.getExtras() != null)
		{
			// type stays null when there are no extras, so none of the equals checks below match
			// and only the final fetch runs.
			type = intent.getExtras().getString(GCM_TYPE_KEY);
		}

		if (GCM_TYPE_INVITE.equals(type))
		{
			if (!TextUtils.isEmpty(gcmMeesage))
				NotificationFactory.showInvitationNotification(getApplicationContext(), gcmMeesage);
		}
		else
		{
			// Private-message pushes raise no notification and only lead to the fetch at the end.
			if (GCM_TYPE_PRIVATE_MESSAGE.equals(type))
			{

			}
			else
			{
				if (GCM_TYPE_NEW_MESSAGE.equals(type))
				{
					// The extras are non-null here because type was read from them.
					String roomId = intent.getExtras().getString("roomid");
					intent.getExtras().getString("from");
					intent.getExtras().getString("sndrfid");

					String msg = gcmMeesage;

					// Example: with room 42 open, a push for room 42 shows nothing, but a push for
					// room 7 shows a notification.
					if (shouldShowNotification(roomId))
					{

						if (!TextUtils.isEmpty(msg))
						{
							NotificationFactory.showPublicMessageNotification(getApplication(), msg, roomId);
						}
					}
					IPMessageManager.getInstance(getApplicationContext()).fetchMessagesAsync();
				}
			}
		}

		// Runs for every push type, including unknown ones.
		IPMessageManager.getInstance(getApplicationContext()).fetchMessagesAsync();
	}

	private boolean shouldShowNotification(String roomId)
	{
		// True when no room is selected or the ids differ; a null roomId throws here while a room
		// is selected, so new-message pushes need a "roomid" extra.
		if (RegularRoomsManager.getInstance().getCurrentSelectedRoom() == null || !roomId.equals(RegularRoomsManager.getInstance().getCurrentSelectedRoom().getRoomId()))
		{
			return true;
		}
		return false;
	}

	@Override
	protected void onRegistered(Context arg0, String gcmToken)
	{
		Log.d("GCMIntentService onRegistered", gcmToken);
		LogTag.v(TAG, "GCM reg ended. token = " + gcmToken);
		if (listener != null) listener.onGcmRegistrationEnded(gcmToken);

	}

	@Override
	protected void onUnregistered(Context context, String errorId)
	{
		Log.d("GCMIntentService onUnregistered", errorId);
	}

	/**
	 * Compares the package of the top task's top activity with this app's package; an empty task
	 * list yields false.
	 */
	public static boolean isApplicationSentToBackground(final Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty())
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName()))
			{
				return true;
			}
		}
		return false;
	}
}
