/*
 * Sets a system property so that sign-in uses a Facebook id the backend refuses, and clears it
 * afterwards. A refused registration must leave the login screen on its first child with the login
 * button shown and nothing registered. A later launch must go to login again. Once the backend is
 * stopped, the failed request must leave the screen the same way.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterRefusedTest {
	@Rule
	public Backend mServer = new Backend();

	@Before
	public void aFacebookIdTheBackendRefuses() {
		// the backend refuses to register a Facebook id that is not a number
		System.setProperty("stub.facebook.id", "not-a-number");
	}

	@After
	public void theDefaultFacebookId() {
		// Runs after every test, even a failing one, because system properties outlive the test
		// and would change the next sign-in in the same JVM.
		System.clearProperty("stub.facebook.id");
	}

	@Test
	public void refusedRegistrationLeavesTheLoginScreen() {
		Activity screen = Host.signIn();

		assertEquals(LoginActivity.class, screen.getClass());
		assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.ViewFlipper01)).getDisplayedChild());
		assertTrue(screen.findViewById(R.id.fb_login_button).isShown());
		assertFalse(mServer.isRegistered("not-a-number"));
		// the next start asks to sign in again
		assertEquals(LoginActivity.class, Host.follow(Host.launch(LoginActivity.class, null)).getClass());

		// with the backend out of reach, the failed request leaves the login screen the same way
		mServer.stop();
		// The backend was stopped just before this launch, so the login request fails instead of
		// being refused.
		Activity unreachable = Host.launch(LoginActivity.class, null);
		assertEquals(0, ((ViewFlipper) unreachable.findViewById(R.id.ViewFlipper01)).getDisplayedChild());
	}
}
