/*
 * Drives room info for a room another user made. signInAndEnterRoom builds the backend state (a
 * user, room 1, message 1 and its like), sets a location, signs in through the app and opens the
 * first room of the Rooms tab. openRoomInfo then starts RoomInfoActivity for room 1. The test
 * checks the unfollowed state and the empty followers list, then follows and unfollows, reading
 * the backend's followers after each click. LikersTest and RoomInfoMapTest reuse these static
 * helpers.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.stubs.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomInfoTest {
	@Rule
	public Backend mServer = new Backend();

	/**
	 * A second user (fid 200) makes room 1 here, writes message 1 in it and likes it; then the local account signs in
	 * through the app's own flow and taps that room in the Rooms tab. Returns the chat that opens.
	 */
	static Activity signInAndEnterRoom(BackendServer server) {
		Host.send(server, "cmd", "register", "fid", "200", "username", "Bea Other");
		Host.send(server, "cmd", "createroom", "fid", "200", "roomname", "Cafe Nero", "latitude", "32.0845", "longitude", "34.7795");
		// Ids 1 assume that the backend, new for each test through the rule, numbers its first
		// room and first message 1; the like below uses the same ids.
		Host.send(server, "cmd", "sendmsg", "fid", "200", "roomid", "1", "msg", "hello");
		Host.send(server, "cmd", "likemsg", "fid", "200", "roomid", "1", "msg_id", "1");
		Host.setLocation(32.0853, 34.7818);
		FragmentTabsPager main = (FragmentTabsPager) Host.signIn();
		ListView rooms = MainScreen.list(main, 1);
		// getChildAt(0) is the first row already laid out, so the list must have been laid out
		// during sign-in or this view is null.
		rooms.performItemClick(rooms.getChildAt(0), 0, 0);
		Host.settle();
		return Host.follow(main);
	}

	/**
	 * Takes Object so that findFragmentById's result can be passed straight in; a fragment that is
	 * not a ListFragment fails the cast.
	 */
	static ListView list(Object listFragment) {
		return ((ListFragment) listFragment).getListView();
	}

	/** Room info as the chat's goToRoomInfoView starts it, for the room selected in the Rooms tab. */
	static RoomInfoActivity openRoomInfo(BackendServer server) {
		Activity chat = signInAndEnterRoom(server);
		return Host.launch(RoomInfoActivity.class, new Intent(chat, RoomInfoActivity.class).putExtra("room_id", 1L));
	}

	/**
	 * Asks the backend for room 1's followers as the room's creator; the raw reply is searched for
	 * the local account's fid.
	 */
	private String followers() {
		return Host.send(mServer, "cmd", "getfollowers", "fid", "200", "roomid", "1");
	}

	@Test
	public void followAndUnfollowReachTheBackend() {
		RoomInfoActivity info = openRoomInfo(mServer);
		assertEquals("isFollowed false", ((TextView) info.findViewById(R.id.isFollowed)).getText().toString());
		assertEquals("followers 0", ((TextView) info.findViewById(R.id.get_followings)).getText().toString());
		info.findViewById(R.id.get_followings).performClick();
		Host.settle();
		Activity none = Host.follow(info);
		assertTrue("no followers: the empty text shows", list(((FollowingUsersActivity) none).getSupportFragmentManager().findFragmentById(R.id.following_users_fragment)).getEmptyView().isShown());
		// The followers screen is finished and settled before the follow click, so room info is in
		// front again.
		none.finish();
		Host.settle();

		info.findViewById(R.id.follow_button).performClick();
		Host.settle();
		assertTrue(followers().contains("fid=\"100001\""));

		info.findViewById(R.id.unfollow_button).performClick();
		Host.settle();
		assertFalse(followers().contains("fid=\"100001\""));
	}
}
