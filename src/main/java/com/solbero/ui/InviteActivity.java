/*
 * Shows a screen with ok and cancel buttons for a room whose id arrives in the launching intent
 * under ROOM_ID. Both buttons report to onClick, which logs the id and, for ok only, starts
 * NearByPeopleActivity.
 */
package com.solbero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

/**
 * Activity with ok and cancel buttons; ok opens the nearby people screen.
 */
public class InviteActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	// ////////////////
	// class members //
	// //////////////

	private static final String MyLogs = "MyLogs";

	/**
	 * This is the intent extra key for the room id, and getLongExtra reads a missing extra as 0.
	 */
	public static final String ROOM_ID = "room_id";

	private Button mOkButton;

	private Button mUnCancelButton;

	// /////////////////////////////
	// SherlockFragmentActivity //
	// /////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity_layout);

		// bindViews must run after setContentView, since it looks the buttons up in that layout.
		bindViews();

		long roomId = getIntent().getLongExtra(ROOM_ID, 0);
		Log.v(MyLogs, String.format("Room id %d", roomId));
	}

	private void bindViews() {

		mOkButton = (Button) findViewById(R.id.invite_ok_button);
		mOkButton.setOnClickListener(this);
		mUnCancelButton = (Button) findViewById(R.id.invite_cancel_button);
		mUnCancelButton.setOnClickListener(this);
	}

	// ///////////////////////////////////
	// implementing the onClickListener //
	// //////////////////////////////////

	@Override
	public void onClick(View v) {
		// The room id is read again from the intent on each click instead of being kept in a
		// field.
		switch (v.getId()) {
		case R.id.invite_ok_button:
			Log.v(MyLogs,
					String.format("Room id %d  ok button",
							getIntent().getLongExtra(ROOM_ID, 0)));
			this.goToNearByUsersView();
			break;
		// Cancel only logs the room id and leaves the activity open.
		case R.id.invite_cancel_button:
			Log.v(MyLogs,
					String.format("Room id %d  cancel button",
							getIntent().getLongExtra(ROOM_ID, 0)));
			break;

		default:
			break;
		}
	}

	private void goToNearByUsersView() {
		Intent intent = new Intent();
		// The new intent carries no extras, so NearByPeopleActivity is not given the room id.
		intent.setClass(this, NearByPeopleActivity.class);
		startActivity(intent);

	}

}
