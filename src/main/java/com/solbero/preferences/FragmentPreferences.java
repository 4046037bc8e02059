/*
 * Settings activity that shows one PreferenceFragment filled from the preferences XML; its values
 * land in the default shared preferences, where they are read later.
 */
package com.solbero.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.solbero.R;

/**
 * The settings screen: the three notification switches that SettingsManager reads.
 */
public class FragmentPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is not checked, so every onCreate, including one after rotation,
		// commits a fresh fragment into the content view.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Each preference keeps its value in the app's default shared preferences under the
			// key set in the XML.
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
