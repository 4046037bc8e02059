package com.solbero.ui.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.UsersListener;
import com.solbero.ui.FollowersAdapter;

import java.util.List;

/**
 * Followers of the selected room. The callbacks are handled the same way as in the checkiners
 * list.
 */
public class FollowingsFragment  extends SherlockListFragment implements UsersListener {

	private final static int INVITE_ALL = 0;
	private FollowersAdapter mAdapter;
	private Room mRoom;
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setEmptyText("No phone numbers");
		mAdapter = new FollowersAdapter();
		setListAdapter(mAdapter);
		
		setListShown(false);
		
		// A room must already be selected before this fragment is created.
		mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
		getUsersList();
	}
	
	private void getUsersList() {
		mRoom.GetFollowers(this.getActivity().getApplicationContext(), this);
	}

	@Override
	public void onUsersAdded(final List<RoomMember> users) {
		// Posted to the UI thread. The list is revealed only once the adapter has rows, so an
		// empty result leaves the spinner up.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.addUsers(users);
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
