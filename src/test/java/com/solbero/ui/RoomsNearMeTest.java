/*
 * Setup has a second user create two rooms, one close to the position the test sets and one
 * distant from it, and post a message in the first. After sign-in and setting the location, the
 * Rooms tab must list the close room and then three other places, and leave the distant room out.
 * Row 0 shows the category, the participant count, the last message and its writer, and a row
 * without messages shows the default snippet. Clicking row 0 starts ChatActivity for room 1 and
 * makes it the selected room.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.data.RegularRoomsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoomsNearMeTest {
	@Rule
	public Backend mServer = new Backend();

	@Before
	public void beaCreatesRooms() throws Exception {
		Host.send(mServer, "cmd", "register", "fid", "200002", "username", "Bea Far");
		Host.send(mServer, "cmd", "createroom", "fid", "200002", "roomname", "Beach Talk", "category", "Social", "latitude", "32.0855", "longitude", "34.7820");
		Host.send(mServer, "cmd", "createroom", "fid", "200002", "roomname", "Thames Walk", "latitude", "51.5080", "longitude", "-0.1281");
		// Joining before writing gives room 1 one participant and a last message and writer for
		// row 0.
		Host.send(mServer, "cmd", "roomlogin", "fid", "200002", "roomid", "1", "context", "r");
		Host.send(mServer, "cmd", "sendmsg", "fid", "200002", "roomid", "1", "context", "r", "msg", "see you at 8");
	}

	@Test
	public void roomsTabListsTheRoomsAndPlacesNearMeAndARowOpensItsChat() {
		FragmentTabsPager main = MainScreen.signIn();
		Host.setLocation(32.0853, 34.7818);

		ListView list = MainScreen.list(main, 1);
		assertEquals(Arrays.asList("Beach Talk", "Harbour Cafe", "City Library", "Park Gym"), MainScreen.names(list));
		assertEquals("Social", MainScreen.text(list, 0, R.id.room_description_textview));
		assertEquals("1", MainScreen.text(list, 0, R.id.number_of_participants_textview));
		assertEquals("see you at 8", MainScreen.text(list, 0, R.id.last_message_snippet_textview));
		assertEquals("Bea Far", MainScreen.text(list, 0, R.id.last_writer_username));
		assertEquals(main.getString(R.string.room_list_item_default_message_snippet), MainScreen.text(list, 1, R.id.last_message_snippet_textview));

		// A null view is passed and the click is matched by position; the started intent is read
		// from the shadow rather than followed.
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Room 1 is the first room the backend created in setup, the one listed first.
		assertEquals(1L, chat.getLongExtra(ChatActivity.ROOM_ID, 0));
		assertEquals("Beach Talk", RegularRoomsManager.getInstance().getCurrentSelectedRoom().getRoomName());
	}
}
