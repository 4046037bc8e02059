/*
 * Covers sign-in when the app has no current location. The message of the dialog shown over the
 * main screen is checked, and a saved location is written into the default shared preferences. The
 * dialog's positive button must start the system location settings. Pausing and then resuming the
 * activity plays the return from settings, after which the Rooms tab must list the places near the
 * saved position, with the room made in setup first.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoLocationTest {
	@Rule
	public Backend mServer = new Backend();

	@Before
	public void beaCreatesARoom() {
		MainScreen.beaCreatesBeachTalk(mServer);
	}

	@Test
	public void withoutAFixTheDialogOpensTheSettingsAndOnReturnTheSavedLocationIsUsed() {
		FragmentTabsPager main = MainScreen.signIn();

		// Read right after sign-in, so the no-location dialog must be the latest alert dialog that
		// sign-in showed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.no_location_dialog_body), shadowOf(dialog).getMessage().toString());
		// the place that an earlier fix left in the preferences, under the keys LocationManagerHelper saves it with
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lat", "32.0853").putString("lang", "34.7818").commit();
		// The preferences above are committed synchronously before this click, so they are already
		// in place when the activity resumes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// back from the settings screen
		Instrumentation system = ReflectionHelpers.getField(main, "mInstrumentation");
		// mInstrumentation is taken by reflection from the activity's private field. Calling pause
		// and then resume drives onPause and onResume in the order the system uses on coming back
		// from another screen.
		system.callActivityOnPause(main);
		system.callActivityOnResume(main);
		Host.settle();

		assertEquals(Arrays.asList("Beach Talk", "Harbour Cafe", "City Library", "Park Gym"), MainScreen.names(MainScreen.list(main, 1)));
	}
}
