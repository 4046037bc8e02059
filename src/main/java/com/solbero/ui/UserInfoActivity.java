/*
 * Screen that only inflates the user info layout when created; ROOM_ID gives the name of an intent
 * extra key.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

public class UserInfoActivity extends SherlockFragmentActivity {
	public static final String ROOM_ID = "room_id";
	private static final String TAG = "RoomInfoFragment";
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);
	}
	
	
	
}
