/*
 * Plays a second start of the app after a first sign-in. The main screen is closed; while the
 * local account shows offline, the second user opens a private room with it and writes. Clearing
 * the in-memory Facebook token and running Init again leaves only the saved session. The login
 * screen must then start the main screen exactly once; that screen opens on tab 1, holds a valid
 * session and shows a notification for the waiting message.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.utils.facebook.FacebookApiHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReturningStartTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void returningStartGoesToTheTabsAndFetches() {
		Activity main = Host.signIn();
		main.finish();
		Host.settle();
		Host.send(mServer, "cmd", "register", "fid", "200002", "username", "Bea Far");
		// The local account must show as offline once its main screen is finished, before the
		// message is sent.
		assertTrue(Host.send(mServer, "cmd", "getusersstatus", "fid", "200002", "userslist", "100001").contains("isonline=\"false\""));
		String room = Host.send(mServer, "cmd", "createprivateroom", "fid", "200002", "personid", "100001")
				.replaceAll("(?s).*privateroomid=\"(\\d+)\".*", "$1");
		Host.send(mServer, "cmd", "sendmsg", "fid", "200002", "roomid", room, "context", "p", "msg", "are you around?");

		// the next start is a new process: only the saved session is left
		FacebookApiHelper.facebook.setAccessToken(null);
		FacebookApiHelper.getInstance(main).Init(main.getApplicationContext());
		Activity login = Host.launch(LoginActivity.class, null);
		// getNextStartedActivity takes the intent off the queue, so a null from
		// peekNextStartedActivity afterwards means no second start was queued.
		Intent started = shadowOf(login).getNextStartedActivity();
		assertNull("the main screen starts once", shadowOf(login).peekNextStartedActivity());
		Activity next = Host.follow(Host.launch(FragmentTabsPager.class, started));

		assertEquals(FragmentTabsPager.class, next.getClass());
		assertEquals(1, next.getActionBar().getSelectedNavigationIndex());
		assertTrue(FacebookApiHelper.facebook.isSessionValid());
		// get(0) needs at least one notification; if the waiting message was not fetched, the list
		// is empty and this throws IndexOutOfBoundsException.
		Notification note = shadowOf((NotificationManager) next.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Bea Far: are you around?", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
