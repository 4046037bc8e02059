/*
 * A screen that only sets the create-room layout as its content and does nothing else in this
 * class.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;

public class CreateRoomActivity extends SherlockFragmentActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_room_layout);
    }
}
