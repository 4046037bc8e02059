/*
 * Shared setup for the chat tests. Before each test the second user registers, stands near the
 * device location, creates a room named Harbour there, joins it and posts one message, all by
 * direct backend requests. The app then signs in, opens Harbour from the Rooms tab and keeps the
 * chat, its message list and its member gallery in fields. The helpers send requests as the second
 * user, read a row's text and find the options menu among the action bar's views.
 */
package com.solbero.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.Room;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A public room as the signed-in user meets it from the Rooms tab, with a second user (Bea) acting through the
 * backend replacement. One test a class: the app's singletons keep the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatRoomBase {
	/**
	 * The signed-in account's id as the backend knows it; the second user's id is fixed inside
	 * bea.
	 */
	static final String ME = "100001";
	static final int CHECKIN = 4, SUBSCRIBE = 6; // ChatFragment's menu ids
	@Rule
	public Backend mServer = new Backend();
	FragmentTabsPager mMain;
	ChatActivity mChat;
	ListView mMessages;
	AdapterView<?> mGallery;

	@Before
	public void openRoomFromTheRoomsTab() throws Exception {
		// The device location is set first, about 0.0001 degree from where the room is made.
		Host.setLocation(32.0753, 34.7752);
		bea("register", "username", "Bea Other");
		bea("updateuserlocation", "latitude", "32.0754", "longitude", "34.7753");
		bea("createroom", "roomname", "Harbour", "latitude", "32.0754", "longitude", "34.7753");
		// The requests name room 1, relying on Harbour being the first room created on this
		// backend.
		bea("roomlogin", "roomid", "1", "context", "r");
		bea("sendmsg", "roomid", "1", "context", "r", "msg", "hello there");
		mMain = (FragmentTabsPager) Host.signIn();
		mChat = openHarbour();
		mMessages = (ListView) mChat.findViewById(R.id.chat_message_list);
		mGallery = (AdapterView<?>) mChat.findViewById(R.id.chat_people_gallery);
	}

	/** Taps the room in the Rooms tab and returns the chat that opens. */
	ChatActivity openHarbour() {
		// Tab 1 holds the Rooms list; every row named Harbour is clicked, with its position also
		// passed as the id.
		ListView rooms = MainScreen.list(mMain, 1);
		for (int i = 0; i < rooms.getCount(); i++)
			if ("Harbour".equals(((Room) rooms.getItemAtPosition(i)).getRoomName()))
				rooms.performItemClick(null, i, i);
		Host.settle();
		// Following the main screen gives the chat that the row click started.
		return (ChatActivity) Host.follow(mMain);
	}

	/** Bea's request to the backend. */
	String bea(String cmd, String... pairs) {
		// Puts cmd and the second user's fid first, so bea("sendmsg", "msg", "x") sends
		// cmd=sendmsg, fid=200002, msg=x in that order.
		List<String> all = new ArrayList<String>(Arrays.asList("cmd", cmd, "fid", "200002"));
		all.addAll(Arrays.asList(pairs));
		return Host.send(mServer, all.toArray(new String[0]));
	}

	static String text(View row, int id) {
		// Throws if the row has no TextView with that id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The options menu that the action bar presents (its overflow items included). */
	static Menu menuOf(Activity activity) {
		// Searches breadth-first from the decor view, so the first ActionMenuView reached is the
		// shallowest; it returns null when the action bar shows none.
		ArrayDeque<View> views = new ArrayDeque<View>();
		views.add(activity.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.poll();
			if (view instanceof ActionMenuView)
				return ((ActionMenuView) view).getMenu();
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
				views.add(((ViewGroup) view).getChildAt(i));
		}
		return null;
	}
}
