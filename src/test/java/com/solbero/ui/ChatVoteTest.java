package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.solbero.Host;
import com.solbero.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Long-presses the second user's message four times and picks from the item dialog: like, cancel
 * like, dislike, cancel dislike. Each step checks the items offered, which shrink to a single
 * cancel item while a vote stands. It also checks the count shown on the row after the server
 * answers. The server's like and dislike lists are checked for the signed-in user.
 */
public class ChatVoteTest extends ChatRoomBase {

	@Test
	public void votesOnAnotherUsersMessageFollowTheServer() {
		assertEquals("1", vote(Arrays.asList("Like", "Dislike"), 0, R.id.likes_textview));
		assertTrue(bea("getlikemsg", "msg_id", "1", "roomid", "1").contains(ME));
		assertEquals("0", vote(Arrays.asList("Cancel Like"), 0, R.id.likes_textview));
		assertEquals("1", vote(Arrays.asList("Like", "Dislike"), 1, R.id.dislikes_textview));
		assertEquals("0", vote(Arrays.asList("Cancel Dislike"), 0, R.id.dislikes_textview));
		assertFalse(bea("getdislikemsg", "msg_id", "1", "roomid", "1").contains(ME));
	}

	/** Long-presses Bea's message, checks the offered items, picks one and returns the row's count in the given view. */
	private String vote(List<String> offered, int pick, int countView) {
		// Row 0 is the only message, the one posted in setup.
		mMessages.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(String.valueOf(items.getItem(i)));
		assertEquals(offered, titles);
		shadowOf(menu).clickOnItem(pick);
		Host.settle();
		// The count is read from the current child 0 after the vote, not from a view kept from
		// before it.
		return text(mMessages.getChildAt(0), countView);
	}
}
