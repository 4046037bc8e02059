/*
 * Builds and posts three kinds of notification: invitation, private message and public room
 * message. Each is skipped when its boolean setting, which defaults to true, is off. Each opens
 * FragmentTabsPager with an extra naming the tab to show, plus the sender or room id where one
 * applies. Each kind reuses one fixed id as both its PendingIntent request code and its
 * notification id, so a new notification replaces the last one of the same kind. The large icon is
 * the app logo, or a thumbnail looked up by Facebook id, with the logo as fallback.
 */
package com.solbero.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solbero.R;
import com.solbero.data.MessageManager;
import com.solbero.data.SettingsManager;
import com.solbero.ui.FragmentTabsPager;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.koushikdutta.urlimageviewhelper.ChatinUrlImageViewHelper;

public class NotificationFactory {
	
	/**
	 * Extra key whose value is KEY_INVITATIONS, KEY_FOLLOWED_ROOMS or KEY_PRIVATE_CHAT.
	 */
	public static final String KEY_MESSAGE_TYPE = "selected_tab";
	public static final String KEY_INVITATIONS = "invitations";
	public static final String KEY_FOLLOWED_ROOMS = "followed_rooms";
	public static final String KEY_PRIVATE_CHAT = "private_chat";
	/**
	 * Extra keys carrying the room id and the sender id.
	 */
	public static final String PUBLIC_ROOM_ID = "public_room_id";
	public static final String PRIVATE_MSG_FB_ID = "private_message_fb_id";
	
	/**
	 * Each id serves as both the request code and the NotificationManager id for its kind, so at
	 * most one notification of each kind is shown.
	 */
	public static final int INVITATION_NOTIFICATION_ID = 1;
	public static final int PRIVATE_MESSAGE_NOTIFICATION_ID = 2;
	public static final int GENERIC_TEST_NOTIFICATION_ID = 3;

	public static void showInvitationNotification(Context context, String notificationText) {
		// Defaults to true: the notification shows unless the user has turned the setting off.
		boolean showNotification = SettingsManager.getSharedInstance().getPrefBoolean("invitation_notification", true);
		if (!showNotification) {
			return;
		}

        NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        CharSequence tickerText = notificationText;

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setComponent(new ComponentName(context,
				FragmentTabsPager.class));

		notificationIntent.putExtra(
				NotificationFactory.KEY_MESSAGE_TYPE,
				NotificationFactory.KEY_INVITATIONS);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code and intent, so a tap always carries the latest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				INVITATION_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.chatinlogo_50);
		
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setTicker(tickerText)
			.setContentTitle("New Invitation!")
			.setContentText(tickerText)
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.setSound(soundUri)
			.setSmallIcon(R.drawable.chatinlogo_50)
			.setLargeIcon(icon);
         
        Notification notification = builder.getNotification();
        
        mNotificationManager.notify(INVITATION_NOTIFICATION_ID, notification);
	}
	
	public static void showPrivateMessageNotification(final Context context, final String username, String msg,
			String fromFbId) {
		boolean showNotification = SettingsManager.getSharedInstance()
				.getPrefBoolean("private_message_notification", true);
		if (!showNotification) {
			return;
		}

        NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Ticker and body both read "username: message".
        CharSequence tickerText = username + ": " + msg;

        // Title choice: a count of 3 gives "3 new messages!"; with 0 it is the username if
        // non-empty, otherwise "New message!".
        int nMessages = MessageManager.sharedInstance(context).getNumberOfUnreadMessages();
        String contentTitle = "New message!";
        if ( nMessages > 0 ) {
            contentTitle = String.format("%d new messages!", nMessages);
        } else if ( !TextUtils.isEmpty(username) ) {
        	contentTitle = username;
        }
		
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setComponent(new ComponentName(context,
				FragmentTabsPager.class));

		notificationIntent.putExtra(
				NotificationFactory.KEY_MESSAGE_TYPE,
				NotificationFactory.KEY_PRIVATE_CHAT);
		
		// The receiving screen gets the sender's id under PRIVATE_MSG_FB_ID.
		notificationIntent.putExtra(NotificationFactory.PRIVATE_MSG_FB_ID, fromFbId);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				PRIVATE_MESSAGE_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		Bitmap icon = getNotificationUserPhoto(context, fromFbId);
		
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setTicker(tickerText)
			.setContentTitle(contentTitle)
			.setContentText(tickerText)
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.setSound(soundUri)
			.setSmallIcon(R.drawable.chatinlogo_50)
			.setLargeIcon(icon);
         
        Notification notification = builder.getNotification();

        mNotificationManager.notify(PRIVATE_MESSAGE_NOTIFICATION_ID, notification);
	}
	
	/**
	 * Builds the profile thumbnail URL from the id and asks ChatinUrlImageViewHelper for a bitmap.
	 * It returns the logo if the result is null or any exception is thrown. String.valueOf turns a
	 * null id into the text "null".
	 */
	private static Bitmap getNotificationUserPhoto(Context context, String fromFbId) {
		
		String facebookId = String.valueOf(fromFbId);
		
		String profileImageUrl = FacebookApiHelper.getProfileThumbnailUrlForFacebookId(facebookId);
		
		try {
			BitmapDrawable d = ChatinUrlImageViewHelper.getBitmapForUrl(context, profileImageUrl);
			if ( d != null ) {
				return d.getBitmap();
			}
		} catch (Exception e) {
		}
		
		return BitmapFactory.decodeResource(context.getResources(),	R.drawable.chatinlogo_50);
	}

	/**
	 * Same lookup as getNotificationUserPhoto; showPublicMessageNotification passes it a room id,
	 * which is used here as a Facebook id for the thumbnail URL.
	 */
	private static Bitmap getNotificationLocationPhoto(Context context, String fromFbId) {
		
		String facebookId = String.valueOf(fromFbId);
		
		String profileImageUrl = FacebookApiHelper.getProfileThumbnailUrlForFacebookId(facebookId);
		
		try {
			BitmapDrawable d = ChatinUrlImageViewHelper.getBitmapForUrl(context, profileImageUrl);
			if ( d != null ) {
				return d.getBitmap();
			}
		} catch (Exception e) {
		}
		
		return BitmapFactory.decodeResource(context.getResources(),	R.drawable.chatinlogo_50);
	}
	public static void showPublicMessageNotification(Application context, String notificationText,
			String roomId) {
		boolean showNotification = SettingsManager.getSharedInstance()
				.getPrefBoolean("public_message_notification", true);
		if (!showNotification) {
			return;
		}

        NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // This fixed text is used as both ticker and title, and the room's text becomes the body.
        CharSequence tickerText = "New Public message!";

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setComponent(new ComponentName(context,
				FragmentTabsPager.class));

		notificationIntent.putExtra(NotificationFactory.KEY_MESSAGE_TYPE, NotificationFactory.KEY_FOLLOWED_ROOMS );
		
		notificationIntent.putExtra(NotificationFactory.PUBLIC_ROOM_ID, roomId);

		// GENERIC_TEST_NOTIFICATION_ID serves as both the request code and the notify id for
		// public room messages.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				GENERIC_TEST_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap icon = getNotificationLocationPhoto(context, roomId);
		
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setTicker(tickerText)
			.setContentTitle(tickerText)
			.setContentText(notificationText)
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.setSound(soundUri)
			.setSmallIcon(R.drawable.chatinlogo_50)
			.setLargeIcon(icon);
         
        Notification notification = builder.getNotification();

        
        mNotificationManager.notify(GENERIC_TEST_NOTIFICATION_ID, notification);
	}

}
