/*
 * Signs in, lets the second user open a private chat whose message reaches the device by push,
 * then long-presses the first row of the Private tab (tab 2). It picks the dialog's first menu
 * item, which must be Delete. The list must end empty and show the no-talks text, and
 * PrivateRoomManager must answer -1 for the second user.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Host;
import com.solbero.PrivateRoomManager;
import com.solbero.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Deleting a private chat from the Private tab. */
public class PrivateChatDeleteTest extends PrivateChatBase {
	@Test
	public void deleteRemovesThePrivateChatFromTheList() {
		Activity main = Host.signIn();
		bobWrites("hi Alex");
		Host.deliverPushes(mServer, ME);
		ListView users = MainScreen.list(main, 2);

		users.getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(main.getString(R.string.delete), menu.getItemAtPosition(0).toString());
		tap(menu, 0);

		assertEquals(0, users.getCount());
		assertEquals(-1, PrivateRoomManager.getInstance(main).isPrivateTalkExists(BOB));
		assertEquals(main.getString(R.string.no_private_talks), ((TextView) users.getEmptyView()).getText());
	}
}
