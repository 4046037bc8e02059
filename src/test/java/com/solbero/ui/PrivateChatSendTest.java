/*
 * Opens the private chat from the Private tab and presses send twice, first with an empty editor
 * and then with text. Only the second press may send. The list must end with two messages, the
 * received one and the sent one, and the editor must be empty. The second user's inbox must hold
 * exactly one message in that private room.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.solbero.Host;
import com.solbero.R;

import org.junit.Test;

/** Sending in a private chat, opened from the Private tab's list. */
public class PrivateChatSendTest extends PrivateChatBase {
	@Test
	public void sendingReachesTheOtherUserAndEmptyTextIsNotSent() {
		Activity main = Host.signIn();
		String room = bobWrites("hi Alex");
		Host.deliverPushes(mServer, ME);
		tap(MainScreen.list(main, 2), 0);
		Activity chat = Host.follow(main);
		ListView messages = (ListView) chat.findViewById(R.id.private_chat_message_list);
		EditText editor = (EditText) chat.findViewById(R.id.private_message_editor);

		chat.findViewById(R.id.private_send_button).performClick();
		editor.setText("hello Bob");
		chat.findViewById(R.id.private_send_button).performClick();
		Host.settle();

		assertEquals(2, messages.getCount());
		assertEquals("", editor.getText().toString());
		String inbox = bob("cmd", "getmsgs");
		assertTrue(inbox, inbox.contains("<rooms_msgs room_id=\"" + room + "\" room_type=\"p\">"));
		// Splitting on "<message " gives one more piece than there are occurrences, so subtracting
		// 1 counts the messages.
		assertEquals(1, inbox.split("<message ").length - 1);
		assertTrue(inbox.contains("<text>hello Bob</text>"));
	}
}
