package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import com.solbero.Host;
import com.solbero.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers a third user near the room and opens the invite screen from the gallery's first tile,
 * then works its options menu. Inviting with no one selected only toasts, and select all followed
 * by unselect all leaves nothing to send. Select all then invite closes the screen and puts an
 * invite among both nearby users' messages. Moving both far away leaves the invite grid empty.
 */
public class ChatInviteTest extends ChatRoomBase {
	/**
	 * Menu item ids of the invite screen's options menu, passed to performIdentifierAction.
	 */
	private static final int INVITE = 2, SELECT_ALL = 0, UNSELECT_ALL = 1;

	@Test
	public void theInviteTileInvitesTheSelectedPeopleNearby() {
		Host.send(mServer, "cmd", "register", "fid", "300003", "username", "Cem Third");
		Host.send(mServer, "cmd", "updateuserlocation", "fid", "300003", "latitude", "32.0760", "longitude", "34.7760");
		Activity near = openInvite();
		assertEquals("Invite", ((NearByPeopleActivity) near).getSupportActionBar().getTitle());
		// Two people show in the grid once both other users stand near the room.
		assertEquals(2, ((GridView) near.findViewById(R.id.users_grid)).getCount());
		Menu menu = menuOf(near);
		menu.performIdentifierAction(INVITE, 0);
		assertEquals("Select the people to invite", ShadowToast.getTextOfLatestToast());
		menu.performIdentifierAction(SELECT_ALL, 0);
		menu.performIdentifierAction(UNSELECT_ALL, 0);
		menu.performIdentifierAction(INVITE, 0);
		// With everyone unselected the invite does nothing, and the screen stays open.
		assertFalse(near.isFinishing());
		menu.performIdentifierAction(SELECT_ALL, 0);
		menu.performIdentifierAction(INVITE, 0);
		Host.settle();
		assertTrue(near.isFinishing());
		assertEquals("Invitaions sent", ShadowToast.getTextOfLatestToast());
		assertTrue(bea("getmsgs").contains("admin_type=\"room_invite\""));
		assertTrue(Host.send(mServer, "cmd", "getmsgs", "fid", "300003").contains("admin_type=\"room_invite\""));

		for (String fid : new String[] { "200002", "300003" }) // both go far away
			Host.send(mServer, "cmd", "updateuserlocation", "fid", fid, "latitude", "40.7", "longitude", "-74.0");
		assertEquals(View.VISIBLE, openInvite().findViewById(R.id.emtpy_grid_textview).getVisibility());
	}

	private Activity openInvite() {
		// Position 0 is the invite tile; the click passes no view, only position and id 0.
		mGallery.performItemClick(null, 0, 0); // the invite tile
		Host.settle();
		// Host.follow on the chat gives the screen the tile opened, the invite screen.
		return Host.follow(mChat);
	}
}
