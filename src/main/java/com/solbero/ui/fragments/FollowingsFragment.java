/*
 * Lists the followers of the room currently selected in RegularRoomsManager. The room is read once
 * in onActivityCreated, and its GetFollowers call reports back through onUsersAdded, which adds
 * the users on the UI thread and replaces the progress indicator with the list; departures
 * reported to onUsersLeft are ignored.
 */
package com.solbero.ui.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.UsersListener;
import com.solbero.ui.FollowersAdapter;

import java.util.List;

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
		
		// A room must already be selected; getUsersList calls GetFollowers on it directly.
		mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
		getUsersList();
	}
	
	private void getUsersList() {
		mRoom.GetFollowers(this.getActivity().getApplicationContext(), this);
	}

	@Override
	public void onUsersAdded(final List<RoomMember> users) {
		// Posted to the UI thread; an empty result shows the empty text. A reply that comes after
		// the screen was left is dropped.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.addUsers(users);
				setListShown(true);
			}
		});
	}
	
	@Override
	public void onUsersLeft(List<String> usersFbIds) {
		
	}

}
