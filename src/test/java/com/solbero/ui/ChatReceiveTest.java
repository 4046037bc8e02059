package com.solbero.ui;

import static org.junit.Assert.assertEquals;

import com.solbero.Host;
import com.solbero.R;

import org.junit.Test;

/**
 * Acts as the second user through the backend, then delivers the signed-in account's pushes. A new
 * message becomes the second row after the one from setup. Leaving and joining again take the
 * gallery from three entries to two and back to three.
 */
public class ChatReceiveTest extends ChatRoomBase {

	@Test
	public void pushesBringOthersMessagesAndMemberChanges() {
		bea("sendmsg", "roomid", "1", "context", "r", "msg", "anyone here?");
		Host.deliverPushes(mServer, ME);
		assertEquals(2, mMessages.getCount());
		assertEquals("anyone here?", text(mMessages.getChildAt(1), R.id.text_view));

		bea("leaveroom", "roomid", "1", "context", "r");
		Host.deliverPushes(mServer, ME);
		assertEquals(2, mGallery.getAdapter().getCount());
		bea("roomlogin", "roomid", "1", "context", "r");
		Host.deliverPushes(mServer, ME);
		assertEquals(3, mGallery.getAdapter().getCount());
	}
}
