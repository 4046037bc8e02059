/*
 * Static helpers with no state of their own. signIn and beaCreatesBeachTalk prepare the app and
 * the backend. list finds a tab's ListFragment by the tag the pager gives it, and names and text
 * then read that list through its adapter rather than its laid-out children, so rows off screen
 * are read too.
 */
package com.solbero.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Host;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.stubs.server.BackendServer;

import java.util.ArrayList;
import java.util.List;

/** The main screen as the rooms tests use it: signing in through the app, its tabs' lists and their rows. */
class MainScreen {

	/** Signs the local account in through the app's first run; returns the main screen. */
	static FragmentTabsPager signIn() {
		// The cast holds only when sign-in ends on the tabbed main screen; if Host.signIn returns
		// another activity, such as the login screen, this throws ClassCastException.
		return (FragmentTabsPager) Host.signIn();
	}

	/** A second user registers and creates the room "Beach Talk" near the places that the sign-in stand-in knows. */
	static void beaCreatesBeachTalk(BackendServer server) {
		Host.send(server, "cmd", "register", "fid", "200002", "username", "Bea Far");
		Host.send(server, "cmd", "createroom", "fid", "200002", "roomname", "Beach Talk", "latitude", "32.0855", "longitude", "34.7820");
	}

	/** The list of the tab at this position, found by the tag that the pager gives its fragments. */
	static ListView list(Activity main, int tab) {
		// For tab 1 the tag is "android:switcher:" + the pager id + ":1". If no fragment has that
		// tag, findFragmentByTag returns null and this throws NullPointerException, so the tab's
		// fragment must already exist.
		return ((ListFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)).getListView();
	}

	/**
	 * Collects each adapter item's room name in adapter order. Every item must be a Room or the
	 * cast fails, and an empty adapter gives an empty list.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Room) list.getAdapter().getItem(i)).getRoomName());
		}
		return names;
	}

	/** The text of a view in the row that the list shows at this position. */
	static String text(ListView list, int position, int id) {
		// Passing null as the convert view makes the adapter build a fresh row, so this also works
		// for positions that are not currently laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
