/*
 * A screen that only sets the checkiners layout as its content; this class reads no intent extras
 * and keeps no state.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

public class CheckinersActivity extends SherlockFragmentActivity {

    public static final String ROOM_ID = "room_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checkiners_layout);
    }
}
