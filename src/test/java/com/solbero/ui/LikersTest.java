/*
 * Checks the likers screen for a public message. After signing in and entering the room that
 * RoomInfoTest prepares, it opens LikersActivity twice for the first message's server id, once
 * with LIKE and once with DISLIKE. The like list must hold the one user who liked the message. The
 * dislike list has no rows, so its empty view must be shown.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.data.RegularRoomsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikersTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void likersOfAMessageAreListed() {
		Activity chat = RoomInfoTest.signInAndEnterRoom(mServer);
		// The id is read from the room the chat just loaded, so signInAndEnterRoom must have run
		// first. It is a string here and goes into the intent as a long through Long.parseLong,
		// which throws NumberFormatException if it is not numeric.
		String serverId = RegularRoomsManager.getInstance().getCurrentSelectedRoom().getMessagesVecotr().get(0).getServerId();

		LikersActivity likers = Host.launch(LikersActivity.class, new Intent(chat, LikersActivity.class)
				.putExtra(LikersActivity.ISLIKE, "LIKE").putExtra(LikersActivity.MSG_SERVER_ID, Long.parseLong(serverId)));

		assertEquals("Likers", likers.getSupportActionBar().getTitle());
		ListView rows = RoomInfoTest.list(likers.getSupportFragmentManager().findFragmentById(R.id.likers_fragment));
		assertEquals(1, rows.getCount());
		assertEquals("Bea Other", ((TextView) rows.getChildAt(0).findViewById(R.id.checkiner_title_textview)).getText().toString());

		LikersActivity dislikers = Host.launch(LikersActivity.class, new Intent(chat, LikersActivity.class)
				.putExtra(LikersActivity.ISLIKE, "DISLIKE").putExtra(LikersActivity.MSG_SERVER_ID, Long.parseLong(serverId)));
		assertTrue("no dislikers: the empty text shows", RoomInfoTest.list(dislikers.getSupportFragmentManager().findFragmentById(R.id.likers_fragment)).getEmptyView().isShown());
	}
}
