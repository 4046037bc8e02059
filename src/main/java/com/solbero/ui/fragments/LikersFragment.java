/*
 * Shows the users who liked or disliked one message in the currently selected room.
 * onActivityCreated picks the mode from an intent extra, hides the list behind the progress
 * indicator and asks the room for the matching users with this fragment as listener. The room
 * answers through onUsersAdded, which sets the action bar title for the mode and fills the
 * adapter. The message id and the mode both come from the hosting activity's intent.
 */
package com.solbero.ui.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.UsersListener;
import com.solbero.ui.LikersActivity;
import com.solbero.ui.LikersAdapter;

import java.util.List;

public class LikersFragment extends com.actionbarsherlock.app.SherlockListFragment implements UsersListener
{

    private LikersAdapter mAdapter;
    private Room          mRoom;
    /**
     * True for likers, false for dislikers; read both when fetching and when choosing the title.
     */
    private boolean       isLikers;
    private static final int INVITE_ALL = 0;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No Likers");
        
        mAdapter = new LikersAdapter();
        setListAdapter(mAdapter);
        setListShown(false);
        mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
        String likeStr = getActivity().getIntent().getStringExtra(LikersActivity.ISLIKE);
        // Any value other than exactly "LIKE" selects the dislikers mode.
        isLikers = likeStr.equals("LIKE");
        if (isLikers){
        	getLikersList();
        }else{
        	getDisLikers();
        }
    }
    
    private void getLikersList() {
    	// A missing message id extra falls back to 0, and that 0 is still sent to the room.
    	long msgId = getActivity().getIntent().getLongExtra(LikersActivity.MSG_SERVER_ID, 0);
    	// The id is passed as its decimal string, so 42 becomes "42".
    	mRoom.GetLikers(msgId+ "", getActivity().getApplicationContext(), this);
    }

    private void getDisLikers() {
    	long msgId = getActivity().getIntent().getLongExtra(LikersActivity.MSG_SERVER_ID, 0);
    	mRoom.GetDisLikers(msgId + "", getActivity().getApplicationContext(), this);
	}

    @Override
    public void onUsersAdded(List<RoomMember> users) {
        // The adapter and action bar are changed only on the UI thread. runOnUiThread posts the
        // work there when the callback comes from another thread. A reply that comes after the
        // screen was left is dropped.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	if (isLikers){
            		getSherlockActivity().getSupportActionBar().setTitle( "Likers" );
            	}else{
            		getSherlockActivity().getSupportActionBar().setTitle( "DisLikers" );
            	}
                mAdapter.addUsers(users);
                // An empty batch shows the empty text.
                setListShown(true);
            }
        });
    }

    @Override
    public void onUsersLeft(List<String> usersFbIds) {
    }
    
   
}
