/*
 * Screen that inflates the room info layout and reads the room id from the ROOM_ID extra as a
 * long; a missing extra gives 0. It then logs the id.
 */
package com.solbero.ui;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

public class RoomInfoActivity extends SherlockFragmentActivity {
	public static final String ROOM_ID = "room_id";
	private static final String TAG = "RoomInfoFragment";
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_info_activity_layout);
		long roomId = getIntent().getLongExtra(ROOM_ID, 0);
		
		Log.v(TAG, String.format("Room id %d", roomId));
	}
	
}
