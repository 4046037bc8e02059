/*
 * Activity that only inflates the likers layout; it declares intent extra keys for a room id, a
 * message server id and a like flag, and reads none of them itself.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

public class LikersActivity extends SherlockFragmentActivity {

	// ////////////////
	// class members //
	// //////////////


	public static final String ROOM_ID = "room_id";
	public static final String MSG_SERVER_ID = "server_id";
	public static final String ISLIKE = "LIKE";


	// /////////////////////////////
	// SherlockFragmentActivity //
	// /////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.likers_activity_layout);


	}


}
