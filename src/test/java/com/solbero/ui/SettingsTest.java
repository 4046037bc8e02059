/*
 * Signs in through MainScreen and opens Settings from the options menu. It expects the preference
 * screen to show exactly three switches, all on, and turns off the first one, the
 * invitation-notification switch. It then goes back and has a second user, 200002, register,
 * create a room and invite 100001 through the Backend rule's server, and delivers the pushes. The
 * invitation must raise no system notification, yet still appear in list 3 of the main screen.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.preferences.FragmentPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void invitationsSwitchedOffInSettingsArriveWithoutANotification() throws Exception {
		FragmentActivity main = MainScreen.signIn();
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 6, 0); // Settings
		Host.settle();
		Activity settings = Host.follow(main);
		assertEquals(FragmentPreferences.class, settings.getClass());
		ListView switches = (ListView) settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
		// All three switches must start on, so the single click below is the only thing that turns
		// the first one off.
		assertEquals(3, switches.getCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(isChecked(switches, i));
		}
		// Calling getView with no convertView builds a fresh row, so its title and checkbox show
		// the adapter's current state.
		View invitations = switches.getAdapter().getView(0, null, switches);
		assertEquals(settings.getString(R.string.invitation_notification_title), ((TextView) invitations.findViewById(android.R.id.title)).getText().toString());
		switches.performItemClick(invitations, 0, 0);
		assertFalse(isChecked(switches, 0));
		// Settings is closed before any push arrives, so the switch is already off when the
		// invitation comes in.
		settings.onBackPressed();

		Host.send(mServer, "cmd", "register", "fid", "200002", "username", "Bea Ortiz");
		String roomId = InvitationPushTest.createRoom(mServer, "200002", "Harbour Cafe");
		// 100001 is the account the Facebook stub signs in when stub.facebook.id is not set.
		Host.send(mServer, "cmd", "invitespecific", "fid", "200002", "roomid", roomId, "personid", "100001");
		Host.deliverPushes(mServer, "100001");

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		// With the switch off the invitation is still kept; it must reach the list at navigation
		// item 3.
		main.getActionBar().setSelectedNavigationItem(3);
		Host.settle();
		assertEquals(1, MainScreen.list(main, 3).getCount());
	}

	private static boolean isChecked(ListView list, int position) {
		return ((Checkable) list.getAdapter().getView(position, null, list).findViewById(android.R.id.checkbox)).isChecked();
	}
}
