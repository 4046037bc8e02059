/*
 * Follows one private conversation through its receive paths. Two pushed messages must give a
 * Private tab row with the sender, the last text and a count of 2, plus notification 2; a logout
 * and any later request from the sender turn the row's online icon off and on. Tapping the row
 * clears the count and opens the chat, where a further message joins the list without any
 * notification. With the main screen closed, the next message's notification intent starts the
 * tabs on the Private tab and opens that chat.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Host;
import com.solbero.R;
import com.solbero.data.MessageManager;

import org.junit.Test;

/** Receiving a private message, its badge, notification, its tap and online icon. */
public class PrivateChatReceiveTest extends PrivateChatBase {
	@Test
	public void receivingRaisesTheBadgeAndTheNotificationUnlessTheChatIsOpen() {
		Activity main = Host.signIn();
		ListView users = MainScreen.list(main, 2);
		assertEquals(main.getString(R.string.no_private_talks), ((TextView) users.getEmptyView()).getText());
		String room = bobWrites("hi Alex");
		bob("cmd", "sendmsg", "roomid", room, "msg", "are you there", "context", "p");
		Host.deliverPushes(mServer, ME);

		View row = users.getAdapter().getView(0, null, users);
		assertEquals("Bob Ray", text(row, R.id.private_user_title_textview));
		assertEquals("are you there", text(row, R.id.private_user_last_sentence));
		// Two messages were sent, so the badge reads 2, matching the count in the notification
		// title.
		assertEquals("2", text(row, R.id.new_msg_num));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(2);
		assertEquals("2 new messages!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bob Ray: are you there", notification.extras.getString(Notification.EXTRA_TEXT));
		// Bob leaves and comes back (any request): the notices turn the icon off, then on.
		bob("cmd", "logout", "username", "Bob Ray");
		Host.deliverPushes(mServer, ME);
		assertEquals(R.drawable.offlineicon, onlineIcon(users));
		bob("cmd", "getusersstatus", "userslist", ME);
		Host.deliverPushes(mServer, ME);
		assertEquals(R.drawable.onlineicon, onlineIcon(users));

		tap(users, 0);
		assertEquals(View.GONE, users.getAdapter().getView(0, null, users).findViewById(R.id.new_msg_num).getVisibility());
		Activity chat = Host.follow(main);
		// Clearing first means the null check below sees only what the next message does while the
		// chat is open.
		notifications.cancelAll();
		bob("cmd", "sendmsg", "roomid", room, "msg", "still here?", "context", "p");
		Host.deliverPushes(mServer, ME);
		// 3 = the two earlier messages plus this one, shown at once in the open chat.
		assertEquals(3, ((ListView) chat.findViewById(R.id.private_chat_message_list)).getCount());
		assertNull(shadowOf(notifications).getNotification(2));
		assertEquals(0, MessageManager.sharedInstance(chat).getNumberOfUnreadMessages());

		// With the main screen closed, the notification's tap starts it anew and opens the chat with Bob.
		chat.onBackPressed();
		Host.settle();
		main.finish();
		Host.settle();
		bob("cmd", "sendmsg", "roomid", room, "msg", "call me", "context", "p");
		Host.deliverPushes(mServer, ME);
		// The earlier main screen is finished, so the notification's saved content intent has to
		// start a new one on its own.
		Activity reopened = Host.launch(FragmentTabsPager.class, shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent());
		assertEquals(2, reopened.getActionBar().getSelectedNavigationIndex());
		Activity opened = Host.follow(reopened);
		assertEquals(PrivateChatActivity.class, opened.getClass());
		ListView messages = (ListView) opened.findViewById(R.id.private_chat_message_list);
		// Position 3 is the fourth message: the three earlier ones, then this one.
		assertEquals("call me", text(messages.getAdapter().getView(3, null, messages), R.id.text_view));
	}

	/**
	 * Returns the resource id that the icon's drawable was created from, read through the
	 * Robolectric shadow, so it can be compared with R.drawable ids.
	 */
	private static int onlineIcon(ListView users) {
		ImageView icon = (ImageView) users.getAdapter().getView(0, null, users).findViewById(R.id.online_user_image);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
