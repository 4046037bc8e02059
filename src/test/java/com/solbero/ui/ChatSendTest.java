/*
 * Sends through the chat's editor and send button. An empty text adds no row. A real text shows as
 * the second row, clears the editor, leaves nothing pending and reaches the second user exactly
 * once. With the app pointed at a stopped server, the next send stays pending. The retry alarm is
 * then fired twice: first while the server is still unreachable, then after the app points back at
 * the rule's server, when the message arrives and nothing is left pending.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;

import com.solbero.Host;
import com.solbero.R;
import com.solbero.data.MessageManager;
import com.solbero.stubs.server.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ChatSendTest extends ChatRoomBase {

	@Test
	public void sendPostsTheTextAndAFailedSendSchedulesARetry() throws Exception {
		send("");
		assertEquals(1, mMessages.getCount());
		send("hi all");
		assertEquals("hi all", text(mMessages.getChildAt(1), R.id.text_view));
		assertEquals("", ((EditText) mChat.findViewById(R.id.message_editor)).getText().toString());
		assertTrue(MessageManager.sharedInstance(mChat).getPendingMessages().isEmpty()); // sent: status 12
		String toBea = bea("getmsgs");
		assertTrue(toBea.contains("<text>hi all</text>"));
		// Splitting on the message tag gives one piece more than there are messages, so two pieces
		// mean exactly one message reached the second user.
		assertEquals(1, toBea.split("<message ").length - 1);

		BackendServer gone = new BackendServer();
		Host.pointAppAt(gone.start());
		// Started and stopped at once, so nothing listens on the port the app now uses and the
		// send fails.
		gone.stop();
		send("lost");
		assertEquals("lost", MessageManager.sharedInstance(mChat).getPendingMessages().get(0).getText()); // status 11
		retry(true); // fails again, and schedules the next try
		Host.pointAppAt(mServer.getPort());
		retry(false);
		assertTrue(bea("getmsgs").contains("<text>lost</text>"));
		assertTrue(MessageManager.sharedInstance(mChat).getPendingMessages().isEmpty());
	}

	/** Fires the scheduled retry, on its time or before (the app waits for the earliest retry it has set). */
	private void retry(boolean onTime) throws InterruptedException {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mChat.getSystemService(Context.ALARM_SERVICE));
		// The earliest alarm is taken as the retry, and the action check confirms it.
		ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
		assertEquals("com.zlango.zms.RETRY_SEND_IP_ACTION", shadowOf(retry.operation).getSavedIntent().getAction());
		if (onTime)
			Thread.sleep(Math.max(0, retry.triggerAtTime + 1 - System.currentTimeMillis()));
		alarms.fireAlarm(retry);
		Host.settle();
	}

	private void send(String text) {
		((EditText) mChat.findViewById(R.id.message_editor)).setText(text);
		mChat.findViewById(R.id.send_button).performClick();
		Host.settle();
	}
}
