/*
 * Activity that inflates the private chat layout and logs the room id passed in the launching
 * intent under ROOM_ID.
 */
package com.solbero.ui;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

/**
 * Activity that shows a private chat room.
 */
public class PrivateChatActivity extends SherlockFragmentActivity {

	// ////////////////
	// class members //
	// //////////////
	private static final String TAG = "PrivateChatActivity";

	public static final String ROOM_ID = "room_id";

	// /////////////////////////////
	// SherlockFragmentActivity //
	// /////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.private_chat_activity_layout);

		// getLongExtra returns 0 when the extra is absent, so a missing id is logged as 0.
		long roomId = getIntent().getLongExtra(ROOM_ID, 0);
		Log.v(TAG, String.format("Room id %d", roomId));
	}

}
