/*
 * Screen that only inflates the raters layout when created; ROOM_ID gives the name of an intent
 * extra key.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

public class RatersActivity extends SherlockFragmentActivity {
	public static final String ROOM_ID = "room_id";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.raters_layout);
		
	}
	
}
