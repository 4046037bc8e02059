/*
 * Checks notifications for a public room the local account subscribes to. The second user creates
 * and joins a room, and the local account opens it from the Rooms tab and turns notifications on
 * from the options menu. A message that arrives while the chat is open must produce no
 * notification. After leaving the chat, an invitation and a message arrive. Tapping the message
 * notification selects tab 0 on the open main screen, and launching its saved intent as a new main
 * screen opens the room's chat.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ListView;

import com.solbero.Backend;
import com.solbero.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicMessagePushTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void aMessageInASubscribedRoomNotifiesOnceTheRoomIsClosedAndTheTapOpensTheFollowedTab() throws Exception {
		Host.send(mServer, "cmd", "register", "fid", "200002", "username", "Bea Ortiz");
		String roomId = InvitationPushTest.createRoom(mServer, "200002", "Harbour Cafe");
		Host.send(mServer, "cmd", "roomlogin", "fid", "200002", "roomid", roomId, "context", "r");
		Host.setLocation(32.0701, 34.7801);
		FragmentActivity main = MainScreen.signIn();
		ListView rooms = MainScreen.list(main, 1);
		// The row is built fresh by the adapter and clicked at position 0, the first room in the
		// list.
		rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
		Host.settle();
		Activity chat = Host.follow(main);
		chat.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 6, 0); // notifications on
		Host.settle();

		Host.send(mServer, "cmd", "sendmsg", "fid", "200002", "roomid", roomId, "context", "r", "msg", "anyone here?");
		Host.deliverPushes(mServer, "100001");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Zero, because a message in the room that is currently open must not notify.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		chat.onBackPressed();
		Host.settle();
		// An invitation notification is up too: each notification keeps its own tab.
		Host.send(mServer, "cmd", "invitespecific", "fid", "200002", "roomid", roomId, "personid", "100001");
		Host.send(mServer, "cmd", "sendmsg", "fid", "200002", "roomid", roomId, "context", "r", "msg", "see you at 8");
		Host.deliverPushes(mServer, "100001");

		// The public message notification is read under id 3, and its title and text must name the
		// sender and the last message.
		Notification notification = shadowOf(notifications).getNotification(3);
		assertEquals("New Public message!", shadowOf(notification).getContentTitle());
		assertEquals("Bea Ortiz: see you at 8", shadowOf(notification).getContentText());
		InvitationPushTest.tap(notification, main);
		assertEquals(0, main.getActionBar().getSelectedNavigationIndex());

		// With the main screen closed, the same tap starts it anew, and it opens the room that the extras name.
		Activity opened = Host.follow(Host.launch(FragmentTabsPager.class, shadowOf(notification.contentIntent).getSavedIntent()));
		assertEquals(ChatActivity.class, opened.getClass());
		assertEquals("Harbour Cafe", opened.getActionBar().getTitle());
	}
}
