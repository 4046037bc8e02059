/*
 * Creates a room from the main screen's menu. An empty name is stopped in the form with a toast,
 * and no service is started. A name of blanks passes the form but the server refuses it, so the
 * screen stays open. A real name closes the form and opens the new room's chat. The test also
 * checks the log for the create post and that a refresh lists the new room ahead of the rooms the
 * rule's backend already holds.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {
	@Rule
	public Backend mServer = new Backend();

	/**
	 * Types the name, presses OK and settles, so the server's answer is handled before the caller
	 * reads the toast.
	 */
	private static void enterName(Activity create, String name) {
		((EditText) create.findViewById(R.id.room_name)).setText(name);
		create.findViewById(R.id.ok_button).performClick();
		Host.settle();
	}

	@Test
	public void createdRoomOpensItsChatAndShowsUpInALaterRefresh() {
		FragmentTabsPager main = MainScreen.signIn();
		Host.setLocation(32.0853, 34.7818);

		Host.clickMenu(main, FragmentTabsPager.CREATE_ROOM);
		Activity create = Host.follow(main);
		((EditText) create.findViewById(R.id.room_name)).setText("");
		// No settle follows the empty name, because the form refuses it at once.
		create.findViewById(R.id.ok_button).performClick();
		assertEquals(create.getString(R.string.enter_room_name), ShadowToast.getTextOfLatestToast());
		// No service was started, so the empty name went no further than the form.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		// a name of blanks passes the form, and the server turns it down
		enterName(create, "   ");
		assertEquals(create.getString(R.string.error_create_room), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		enterName(create, "Night Owls");

		assertEquals(create.getString(R.string.room_created_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		// Following the form, which has finished, gives the chat it started.
		SherlockFragmentActivity chat = (SherlockFragmentActivity) Host.follow(create);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("Night Owls", chat.getSupportActionBar().getTitle());
		// The create post is looked for among the log entries tagged Facebook.
		assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log -> log.msg.startsWith("post me/chatinapp:create")));
		Host.clickMenu(main, FragmentTabsPager.REFRESH_NEARBY_ROOMS);
		// The new room comes first, ahead of the three the backend already holds.
		assertEquals(Arrays.asList("Night Owls", "Harbour Cafe", "City Library", "Park Gym"), MainScreen.names(MainScreen.list(main, 1)));
	}
}
