/*
 * Activity that only inflates the private users layout; it declares a ROOM_ID extra key and reads
 * no extras.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

/**
 * Activity that shows the private users list.
 */
public class PrivateUsersActivity extends SherlockFragmentActivity {

	// ////////////////
	// class members //
	// //////////////

	public static final String ROOM_ID = "room_id";

	// /////////////////////////////
	// SherlockFragmentActivity //
	// /////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_users_activity);

	}

}
