/*
 * The second user creates room 1 at the position the test then sets, logs in to it and writes
 * there. The local account signs in, opens that room from the Rooms tab and writes too. Tapping
 * its own message must start nothing, while tapping the second user's message opens a private chat
 * whose room the backend lists. A later tap on that user's avatar in the people gallery must reuse
 * the room: no new dialog, and the started intent carries the same room id.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.solbero.Host;
import com.solbero.PrivateRoomManager;
import com.solbero.R;
import com.solbero.RoomMember;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A private chat started from a public room. */
public class PrivateChatStartTest extends PrivateChatBase {
	@Test
	public void tappingAMembersMessageOrAvatarOpensAPrivateChat() {
		bob("cmd", "createroom", "roomname", "Cafe", "latitude", "32.0853", "longitude", "34.7818");
		bob("cmd", "roomlogin", "roomid", "1", "context", "r");
		bob("cmd", "sendmsg", "roomid", "1", "msg", "hi all", "context", "r");
		Host.setLocation(32.0853, 34.7818);
		Activity main = Host.signIn();
		tap(MainScreen.list(main, 1), 0);
		Activity chat = Host.follow(main);
		assertEquals("Cafe", chat.getActionBar().getTitle());
		ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
		((EditText) chat.findViewById(R.id.message_editor)).setText("me here");
		chat.findViewById(R.id.send_button).performClick();
		Host.settle();

		// Position 1 is the local account's own message, just sent; position 0 is the second
		// user's earlier one.
		tap(messages, 1);
		assertNull(shadowOf(chat).getNextStartedActivity());
		tap(messages, 0);
		Activity privateChat = Host.follow(chat);
		assertEquals("Bob Ray", privateChat.getActionBar().getTitle());
		long roomId = PrivateRoomManager.getInstance(privateChat).isPrivateTalkExists(BOB);
		assertTrue(bob("cmd", "getprivaterooms").contains("privateroomid=\"" + roomId + "\""));

		// Now the room exists: Bob's avatar opens it at once, with no "Starting..." dialog for the server.
		Dialog starting = ShadowDialog.getLatestDialog();
		AdapterView<?> gallery = (AdapterView<?>) chat.findViewById(R.id.chat_people_gallery);
		// The scan starts at 1, so position 0 is never checked. It stops at the first member with
		// the second user's id and would run past the end if none matched.
		int bob = 1;
		while (!((RoomMember) gallery.getItemAtPosition(bob)).getFbUserId().equals(BOB))
			bob++;
		tap(gallery, bob);
		// assertSame shows that no newer dialog appeared after the one noted before the tap.
		assertSame(starting, ShadowDialog.getLatestDialog());
		assertEquals(roomId, shadowOf(chat).getNextStartedActivity().getLongExtra("room_id", 0));
	}
}
