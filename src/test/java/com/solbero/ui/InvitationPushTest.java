/*
 * An invitation is sent from a second user at the backend, and the signed-in account's pushes are
 * delivered. Both results are checked: a notification with id 1 whose title and text name the
 * inviter and the room, and a row in the invitations list with the same text and a date. A tap on
 * the notification is imitated by handing its saved intent to the main screen's onNewIntent, which
 * must select tab 3. Tapping the row joins the room and opens its chat. Both invitation list
 * screens are then launched on their own, and each shows the one invitation.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.stubs.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvitationPushTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void anInvitationPushShowsItsNotificationAndRowAndTheRowOpensTheRoom() throws Exception {
		FragmentActivity main = MainScreen.signIn();
		// The notification tap below must move the selection from this tab to 3.
		main.getActionBar().setSelectedNavigationItem(2);
		Host.settle();
		ListView invitations = MainScreen.list(main, 3);
		assertEquals(main.getString(R.string.no_invitations), ((TextView) invitations.getEmptyView()).getText().toString());

		Host.send(mServer, "cmd", "register", "fid", "200002", "username", "Bea Ortiz");
		// createRoom returns the id parsed from the reply, so the later requests do not assume
		// room 1.
		String roomId = createRoom(mServer, "200002", "Harbour Cafe");
		Host.send(mServer, "cmd", "invitespecific", "fid", "200002", "roomid", roomId, "personid", "100001");
		// Only pushes recorded for the signed-in account are delivered.
		Host.deliverPushes(mServer, "100001");

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks up the notification posted with id 1; one posted under another id would give null
		// here.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("New Invitation!", shadowOf(notification).getContentTitle());
		assertEquals("Bea Ortiz has invited you to join Harbour Cafe", shadowOf(notification).getContentText());
		assertEquals(1, invitations.getCount());
		// The row is built from the adapter, so it exists even if the list has not laid out its
		// children, and the same view is passed to the click below.
		View row = invitations.getAdapter().getView(0, null, invitations);
		assertEquals("Bea Ortiz has invited you to join Harbour Cafe", ((TextView) row.findViewById(R.id.invitor_title_textview)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.date_invitor_textview)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

		tap(notification, main);
		// The activity is not recreated, so onNewIntent alone must change the tab.
		assertEquals(3, main.getActionBar().getSelectedNavigationIndex());

		invitations.performItemClick(row, 0, 0);
		Host.settle();
		Activity chat = Host.follow(main);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("Harbour Cafe", chat.getActionBar().getTitle());
		// The join shows at the server: the signed-in user is among the room's members.
		assertTrue(Host.send(mServer, "cmd", "getmembers", "fid", "200002", "roomid", roomId).contains("fid=\"100001\""));

		for (Class<? extends Activity> screen : List.of(InvitationsActivity.class, CopyOfInvitationsActivity.class)) {
			ListView list = (ListView) Host.launch(screen, null).findViewById(android.R.id.list);
			// Each screen is launched directly and must list the one invitation.
			assertEquals(1, list.getCount());
		}
	}

	static String createRoom(BackendServer server, String fid, String name) throws Exception {
		// (?s) lets .* cross newlines, so the whole reply becomes the captured digits: a reply
		// containing room_id="7" gives "7", and because .* is greedy, the last room_id wins; a
		// reply without room_id comes back unchanged.
		return Host.send(server, "cmd", "createroom", "fid", fid, "roomname", name, "latitude", "32.07", "longitude", "34.78")
				.replaceAll("(?s).*room_id=\"(\\d+)\".*", "$1");
	}

	/** Taps a notification while the main screen is on top: the manifest makes it singleTop, so it gets the intent anew. */
	static void tap(Notification notification, Activity main) {
		// The saved intent is what the notification would deliver, and its component must be the
		// main screen for onNewIntent to be the right way in.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(main.getComponentName(), intent.getComponent());
		// onNewIntent is protected, so it is called by reflection.
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, intent));
		Host.settle();
	}
}
