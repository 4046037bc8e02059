package com.solbero.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.UsersListener;
import com.solbero.ui.CheckinersAdapter;
import com.solbero.ui.UserInfoActivity;

import java.util.List;

/**
 * List of the selected room's checkiners. Rows arrive through UsersListener callbacks, and each
 * batch is handed to the UI thread before the adapter is touched.
 */
public class CheckinersFragment  extends SherlockListFragment implements UsersListener, AdapterView.OnItemClickListener {
	
	private CheckinersAdapter mAdapter;
	private Room mRoom;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setEmptyText("No phone numbers");
		mAdapter = new CheckinersAdapter();
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		
		// The progress indicator stays up until the first batch arrives; an empty one shows the
		// empty text.
		setListShown(false);
		
		// A room must already be selected before this fragment is created, since getUsersList
		// calls into it directly.
		mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
		getUsersList();
	}
	
	private void getUsersList() {
		mRoom.getCheckiners(this.getActivity().getApplicationContext(), this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		goToUserInfo();
	}
	
	private void goToUserInfo() {
		
		Intent intent = new Intent();
		intent.setClass( getActivity(), UserInfoActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onUsersAdded(final List<RoomMember> users) {
		// Adapter and list changes are posted to the UI thread because this callback is not tied
		// to it. A reply that comes after the screen was left is dropped.
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.addUsers(users);
				// The list should now be shown.
				setListShown(true);
			}
		});
	}
	
	@Override
	public void onUsersLeft(List<String> usersFbIds) {
		
	}

}
