/*
 * Follows one room visit from the base class's setup. It checks the title, the first message row,
 * the menu state and the member gallery, then whether the gallery hides and shows around the
 * editor's focus and the keyboard. It then leaves the room, confirms through bea() that the
 * signed-in user is no longer a member, and enters again with the app pointed at a fresh
 * BackendServer to see a join that fails.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.solbero.Host;
import com.solbero.R;
import com.solbero.stubs.server.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ChatEnterTest extends ChatRoomBase {

	@Test
	public void enterReadAndLeaveTheRoom() throws Exception {
		assertEquals("Harbour", mChat.getSupportActionBar().getTitle());
		assertTrue(mChat.findViewById(R.id.send_button).isEnabled());
		// The second user's one message from setup is row 0, with no votes yet.
		View row = mMessages.getChildAt(0);
		assertEquals(Arrays.asList("Bea Other", "hello there", "0", "0"), Arrays.asList(text(row, R.id.sender_name),
				text(row, R.id.text_view), text(row, R.id.likes_textview), text(row, R.id.dislikes_textview)));
		// Only the shape of the date is checked, so the test does not depend on the clock or the
		// time zone.
		assertTrue(text(row, R.id.date_view).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
		// On entry the bell shows notifications as off.
		assertEquals(R.drawable.ic_action_notification_off, shadowOf(menuOf(mChat).findItem(SUBSCRIBE).getIcon()).getCreatedFromResId());
		assertEquals("Check in", menuOf(mChat).findItem(CHECKIN).getTitle());

		// the gallery shows on entering, with the invite tile and the members; the editor's focus hides it
		assertEquals(View.VISIBLE, mGallery.getVisibility());
		assertEquals(3, mGallery.getChildCount()); // the invite tile, Bea and me
		ImageView tile = (ImageView) mGallery.getChildAt(0).findViewById(R.id.user_image);
		assertEquals(R.drawable.invite_button, shadowOf(tile.getDrawable()).getCreatedFromResId());
		assertTrue(mChat.findViewById(R.id.message_editor).requestFocus());
		assertEquals(View.GONE, mGallery.getVisibility());
		// the keyboard shrinks the window, and when it goes the gallery shows
		View root = mChat.findViewById(R.id.chat_root_layout);
		int width = root.getWidth(), height = root.getHeight();
		// Laying the root out at half height and then measuring it at full height again imitates
		// the keyboard opening and closing; the gallery is expected back after the second pass.
		root.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height / 2);
		root.requestLayout();
		root.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// The check comes after Host.settle because requestLayout only schedules a layout pass.
		Host.settle();
		assertEquals(View.VISIBLE, mGallery.getVisibility());

		mChat.onBackPressed();
		Host.settle();
		// Back must make the app leave the room at the server, not just close the screen.
		assertFalse(bea("getmembers", "roomid", "1").contains(ME));

		BackendServer stranger = new BackendServer(); // knows neither the user nor the room: refuses the join
		Host.pointAppAt(stranger.start());
		// The finally block stops the second server even when an assertion fails; the app is not
		// pointed back, and no request follows in this test.
		try {
			ChatActivity chat = openHarbour();
			// The title still shows the entering text because the join never succeeded.
			assertEquals("Entering room...", chat.getSupportActionBar().getTitle());
			assertEquals("Could not enter the room", ShadowToast.getTextOfLatestToast());
			assertTrue(chat.isFinishing());
		} finally {
			stranger.stop();
		}
	}
}
