/*
 * Lets the user pick nearby users in a grid and invite them to the currently selected room.
 * onActivityCreated builds the adapter, hands it the shared selection vector and asks the room for
 * nearby people with this fragment as the UsersListener. onUsersAdded then fills the adapter on
 * the UI thread and swaps the progress bar for either the grid or the empty text. Selection is
 * kept as adapter positions: grid taps toggle them and the menu selects or clears them all. Invite
 * maps those positions to Facebook user ids, sends them through the room and finishes the
 * activity.
 */
package com.solbero.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.UsersListener;
import com.solbero.ui.UserAdapter;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class UsersFragment extends SherlockFragment implements
		UsersListener, MenuItem.OnMenuItemClickListener {
	
	private Room mRoom;
	
	/**
	 * The three ids are distinct, so the switch in onMenuItemClick can tell the items apart.
	 */
	private static final int INVITE = 2;
	private static final int SELECT_ALL = 0;
	private static final int UNSELECT_ALL = 1;
	
	private GridView mGridView;
	private TextView mEmptyView;
	private ProgressBar mProgressBar;
	
	private UserAdapter mAdapter;
	
	// Holds the indexes of the users that should be selected
	private Vector<Integer> mSelectedUsers = new Vector<Integer>();
	
	public UsersFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setTitle(R.string.invite);
		mAdapter = new UserAdapter();
		// The same Vector instance is shared, but the adapter is told again after each change
		// before it redraws.
		mAdapter.setSelectedUsers(mSelectedUsers);
		mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
		// This depends on mRoom being non-null, because getUsersList calls a method on it.
		getUsersList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.invite_fragment, container, false);
		bindViews(v);
		return v;
	}

	private void bindViews(View v) {
		mGridView = (GridView) v.findViewById(R.id.users_grid);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// remove(Integer.valueOf(position)) removes by value, not by index: with [3, 7]
				// selected, tapping 7 leaves [3], whereas remove(7) would look for index 7.
				if (mSelectedUsers.contains(position)) {
					mSelectedUsers.remove(Integer.valueOf(position));
				} else {
					mSelectedUsers.add(position);
				}
				// Rebuilds the action bar menu after each change to the selection.
				getSherlockActivity().invalidateOptionsMenu();
				mAdapter.setSelectedUsers(mSelectedUsers);
				mAdapter.notifyDataSetChanged();
			}
		});
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mEmptyView = (TextView) v.findViewById(R.id.emtpy_grid_textview);
	}

	private void getUsersList() {
		// Clearing first keeps a repeated fetch from adding duplicate users.
		if (mAdapter != null)
			mAdapter.removeAll();
		// Results come back through onUsersAdded, which may run off the UI thread.
		mRoom.GetNearyByPeopleServer(getActivity().getApplicationContext(), this);
	}

	private void showGridAnimated() {
		mProgressBar.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), android.R.anim.fade_out));
		mGridView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in));
		mProgressBar.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		// The adapter is set again here because bindViews runs in onCreateView, before
		// onActivityCreated creates mAdapter, so the grid first received null.
		mGridView.setAdapter(mAdapter);
	}

	private void showEmptyTextAnimated() {
		mProgressBar.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), android.R.anim.fade_out));
		mEmptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in));
		mProgressBar.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void showBarAnimated() {
		mProgressBar.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), android.R.anim.fade_in));
		mGridView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_out));
		mProgressBar.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, INVITE, 0, getResources().getString(R.string.invite))
				.setOnMenuItemClickListener(this)
				.setIcon(R.drawable.ic_action_invite)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, SELECT_ALL, 0,
				getResources().getString(R.string.select_all))
				.setOnMenuItemClickListener(this)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, UNSELECT_ALL, 0, getString(R.string.unselect_all))
				.setOnMenuItemClickListener(this)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case SELECT_ALL:
			mSelectedUsers.removeAllElements();
			// The selection is replaced with every position, so 4 users give [0, 1, 2, 3];
			// clearing first avoids duplicates.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				mSelectedUsers.add(i);
			}
			mAdapter.setSelectedUsers(mSelectedUsers);
			mAdapter.notifyDataSetChanged();
			break;
		case UNSELECT_ALL:
			mSelectedUsers.removeAllElements();
			mAdapter.setSelectedUsers(mSelectedUsers);
			mAdapter.notifyDataSetChanged();
			break;
		case INVITE:
			// With nothing selected, only a toast is shown and nothing is sent.
			if (mSelectedUsers.isEmpty()) {
				Toast.makeText(getActivity(), getString(R.string.select_invited), Toast.LENGTH_SHORT).show();
			} else {
				flurryInviteUsersToroom();
				Vector<String> peopleID = new Vector<String>();
				// A position resolves to the right member only while the adapter's contents are
				// unchanged since it was selected.
				for (int selected : mSelectedUsers) {
					RoomMember member = (RoomMember) mAdapter.getItem(selected);
					peopleID.add(member.getFbUserId());
				}
				mRoom.invitePeopleToRoom(peopleID, getActivity(), mRoom);
				getActivity().finish();
				Toast.makeText(getActivity(), "Invitaions sent", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onUsersAdded(final List<RoomMember> users) {
		// The callback may arrive after the fragment is detached, when getActivity returns null;
		// the update is then dropped.
		if(getActivity() !=null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					mAdapter.addUsers(users);
					// A fetch that returns no users shows the empty text instead of the grid.
					if (mAdapter.getCount() > 0)
						showGridAnimated();
					else
						showEmptyTextAnimated();
				}
			});
		}
	}

	@Override
	public void onUsersLeft(List<String> usersFbIds) {
	}
	
	@Override
	public void onStart() {	
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		// Logs a page event each time the fragment starts, including on return from other screens.
		flurryGetToNearByUsers();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	public void flurryGetToNearByUsers() {
		FlurryAgent.onEvent("Get to NearByUsers");
	}
	
	public void flurryJoinedRoom() {
	}
	
	private void flurryInviteUsersToroom() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// String.valueOf turns a null field into the text "null" rather than throwing.
		parameters.put("Room Id", String.valueOf(mRoom.getRoomId()));
		parameters.put("Room Name", String.valueOf(mRoom.getRoomName()));
		parameters.put("Room Category", String.valueOf(mRoom.getCategory()));
		parameters.put("Room Type", String.valueOf(mRoom.getRoomType()));
		parameters.put("Number of users invited", String.valueOf(mSelectedUsers.size()));
		FlurryAgent.onEvent("Invite to a Room",parameters);
	}
}
