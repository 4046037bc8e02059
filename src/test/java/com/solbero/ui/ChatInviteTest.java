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

public class ChatInviteTest extends ChatRoomBase {
	private static final int INVITE = 2, SELECT_ALL = 0, UNSELECT_ALL = 1;

	@Test
	public void theInviteTileInvitesTheSelectedPeopleNearby() {
		Activity near = openInvite();
		assertEquals("Invite", ((NearByPeopleActivity) near).getSupportActionBar().getTitle());
		assertEquals(1, ((GridView) near.findViewById(R.id.users_grid)).getCount());
		Menu menu = menuOf(near);
		menu.performIdentifierAction(INVITE, 0);
		assertEquals("Select the people to invite", ShadowToast.getTextOfLatestToast());
		menu.performIdentifierAction(SELECT_ALL, 0);
		menu.performIdentifierAction(UNSELECT_ALL, 0);
		menu.performIdentifierAction(INVITE, 0);
		assertFalse(near.isFinishing());
		menu.performIdentifierAction(SELECT_ALL, 0);
		menu.performIdentifierAction(INVITE, 0);
		Host.settle();
		assertTrue(near.isFinishing());
		assertTrue(bea("getmsgs").contains("admin_type=\"room_invite\""));

		bea("updateuserlocation", "latitude", "40.7", "longitude", "-74.0"); // Bea goes far away
		assertEquals(View.VISIBLE, openInvite().findViewById(R.id.emtpy_grid_textview).getVisibility());
	}

	private Activity openInvite() {
		mGallery.performItemClick(mGallery.getChildAt(0), 0, 0);
		Host.settle();
		return Host.follow(mChat);
	}
}
