/*
 * With a room created by the second user through MainScreen's helper, signs in and opens the
 * Followed tab to see its empty text. It then follows room 1 at the backend and refreshes, so the
 * room is listed. A tap on the row is checked through the started intent, which carries room 1,
 * and through the rooms manager's selected room. The feedback menu item is checked through its
 * chooser intent and the mail intent inside it.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
public class FollowedRoomsTest {
	@Rule
	public Backend mServer = new Backend();

	@Before
	public void beaCreatesARoom() {
		MainScreen.beaCreatesBeachTalk(mServer);
	}

	@Test
	public void followedTabListsAFollowedRoomThatOpensItsChatAndOffersFeedback() {
		FragmentTabsPager main = MainScreen.signIn();
		main.getSupportActionBar().setSelectedNavigationItem(0);
		Host.settle();
		ListView list = MainScreen.list(main, 0);
		assertEquals(main.getString(R.string.no_followed_rooms), ((TextView) list.getEmptyView()).getText().toString());

		// no screen that this build reaches follows a room, so the follow is made at the backend
		Host.send(mServer, "cmd", "followroom", "fid", "100001", "roomid", "1");
		Host.clickMenu(main, FragmentTabsPager.REFRESH_FOLLOWED_ROOMS);
		assertEquals(Arrays.asList("Beach Talk"), MainScreen.names(list));

		list.performItemClick(null, 0, 0);
		// The chat is checked only through its intent; the activity itself is not created here.
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1L, chat.getLongExtra(ChatActivity.ROOM_ID, 0));
		// The tap also records the room as the current selection in the shared
		// RegularRoomsManager.
		assertEquals("Beach Talk", RegularRoomsManager.getInstance().getCurrentSelectedRoom().getRoomName());

		Host.clickMenu(main, FragmentTabsPager.FEEDBACK);
		// Each getNextStartedActivity call takes the next queued intent, and the chat intent was
		// already taken above.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.send_feedback), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the first recipient is checked.
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
