/*
 * Checks a first run: with a device location set, Host.signIn must land on FragmentTabsPager and
 * show the registration toast. The backend must then hold 100001 as registered, with the token
 * GCMRegistrar stored. Finally a second user nearby must find 100001 through getnearbypeople.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void firstRunSignsInAndLandsOnTheTabs() {
		Host.setLocation(32.0753, 34.7752);

		Activity main = Host.signIn();

		assertEquals(FragmentTabsPager.class, main.getClass());
		assertEquals(main.getString(R.string.reg_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(mServer.isRegistered("100001"));
		assertEquals(GCMRegistrar.getRegistrationId(main), mServer.getDeviceToken("100001"));
		// someone next to that fix finds the new user near them
		Host.send(mServer, "cmd", "register", "fid", "200002", "username", "Bea Near");
		// This point is about 110 m from the fix set above, well inside the 5000 m the backend
		// counts as near.
		Host.send(mServer, "cmd", "updateuserlocation", "fid", "200002", "latitude", "32.0760", "longitude", "34.7760");
		assertTrue(Host.send(mServer, "cmd", "getnearbypeople", "fid", "200002").contains("fid=\"100001\""));
	}
}
