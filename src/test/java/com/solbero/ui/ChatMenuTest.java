package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solbero.Host;
import com.solbero.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Works the chat's options menu. The bell is tapped twice, starting from off, and each time the
 * icon, the toast and the subscription flag in the server's reply are checked. Check-in asks
 * whether to post; after yes, the server lists the user among the room's check-ins and the post
 * shows up in the log. It ends by checking that the gallery still drops a member who leaves.
 */
public class ChatMenuTest extends ChatRoomBase {

	@Test
	public void theBellTogglesNotificationsAndCheckInOffersAFacebookPost() throws Exception {
		assertEquals("Notifications on", bell(R.drawable.ic_action_notification_on));
		// The reply carries the subscription flag as XML text, so a plain substring check is
		// enough.
		assertTrue(meAgain().contains("<is_subscribed>true"));
		assertEquals("Notifications off", bell(R.drawable.ic_action_notification_off));
		assertTrue(meAgain().contains("<is_subscribed>false"));

		menuOf(mChat).performIdentifierAction(CHECKIN, 0);
		Host.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Post this on Facebook?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(bea("getcheckin", "roomid", "1").contains("<user fid=\"" + ME + "\""));
		// Up to 50 waits of 20 ms, about one second, for the log entry; the loop stops as soon as
		// it appears.
		for (int wait = 0; wait < 50 && !postedCheckin(); wait++)
			Thread.sleep(20); // the sign-in stand-in posts on a thread of its own
		assertTrue(postedCheckin());

		// after a check-in the gallery still follows the room
		bea("leaveroom", "roomid", "1", "context", "r");
		Host.deliverPushes(mServer, ME);
		// The gallery had three entries (invite tile, the second user and me), and two remain
		// after the second user leaves.
		assertEquals(2, mGallery.getAdapter().getCount());
	}

	/** Taps the bell; checks the icon it then shows and returns the toast. */
	private String bell(int icon) {
		menuOf(mChat).performIdentifierAction(SUBSCRIBE, 0);
		Host.settle();
		// The icon is read back from the menu after settling, so it reflects the app's handling of
		// the reply.
		assertEquals(icon, shadowOf(menuOf(mChat).findItem(SUBSCRIBE).getIcon()).getCreatedFromResId());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The room as the backend holds it for me (a join of the room I am in changes nothing). */
	private String meAgain() {
		return Host.send(mServer, "cmd", "roomlogin", "fid", ME, "roomid", "1", "context", "r");
	}

	private static boolean postedCheckin() {
		// The log is copied before it is read because another thread may add to it meanwhile; a
		// match must name the check-in action and room 1.
		for (ShadowLog.LogItem item : new ArrayList<ShadowLog.LogItem>(ShadowLog.getLogs()))
			if (item.msg.startsWith("post me/chatinapp:checkin") && item.msg.contains("room/1?context=r"))
				return true;
		return false;
	}
}
