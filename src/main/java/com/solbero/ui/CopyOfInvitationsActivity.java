/*
 * A screen that only sets the invitations layout as its content; this class reads no intent extras
 * and keeps no state.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

public class CopyOfInvitationsActivity extends SherlockFragmentActivity {

    public static final String ROOM_ID = "room_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invitations_activity_layout);
    }
}
