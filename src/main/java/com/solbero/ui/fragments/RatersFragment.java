/*
 * Shows the raters of the currently selected room. onActivityCreated hides the list behind the
 * progress indicator and asks the room for its raters, with this fragment as listener. Each reply
 * batch is appended to the adapter on the UI thread.
 */
package com.solbero.ui.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.UsersListener;
import com.solbero.ui.RatersAdapter;

import java.util.List;

public class RatersFragment extends com.actionbarsherlock.app.SherlockListFragment implements UsersListener
{

    private RatersAdapter mAdapter;
    private Room          mRoom;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No phone numbers");
        
        mAdapter = new RatersAdapter();
        setListAdapter(mAdapter);
        setListShown(false);
        mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
        getUsersList();
    }
    
    private void getUsersList() {
        // Uses the room's application context; the reply arrives through onUsersAdded.
        mRoom.getRatersServer(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onUsersAdded(List<RoomMember> users) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.addUsers(users);
                // The list is shown only once the adapter holds at least one rater; an empty reply
                // keeps the progress indicator showing.
                if (mAdapter.getCount() > 0) {
                    setListShown(true);
                }
            }
        });
    }

    @Override
    public void onUsersLeft(List<String> usersFbIds) {
    }
    
   
}
