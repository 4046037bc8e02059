/*
 * Shows the room currently selected in RegularRoomsManager, with its check-in, follower and rater
 * counts, its star rating and its followed and rated flags. Each button either calls a server
 * method on the Room or opens another activity. onCreateView reads the room id from the host
 * activity's intent and takes the room from the manager before bindViews fills the views, because
 * bindViews reads every label value from mRoom. The action bar's map item opens RoomInfoMap
 * through onMenuItemClick.
 */
package com.solbero.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.data.RegularRoomsManager;
import com.solbero.ui.CheckinersActivity;
import com.solbero.ui.FollowingUsersActivity;
import com.solbero.ui.InviteActivity;
import com.solbero.ui.Map.RoomInfoMap;
import com.solbero.ui.RateActivity;
import com.solbero.ui.RatersActivity;
import com.solbero.ui.RoomInfoActivity;
import com.google.android.maps.MapView;

public class RoomInfoFragment extends SherlockFragment implements View.OnClickListener,
        MenuItem.OnMenuItemClickListener {
	/**
	 * Id of the map menu item; onCreateOptionsMenu adds it and onMenuItemClick matches on it.
	 */
	private static final int MAP = 1;
	/**
	 * Taken from the launching intent, and 0 when the extra is missing; onClick turns it into a
	 * decimal string for the navigation helpers.
	 */
	private long mRoomId;
	private MapView mapView;
	private TextView mIsRated;
	private TextView mIsFollowed;
	private RatingBar ratingBarRsult;
	private Button mFollowButton;
	private Button mUnFollowButton;
	private Button mCheckIn;
	private Button mInviteButton;
	private Button mRateButton;
	private Button mGetCheckinsButton;
	private Button mGetFollowersButton;
	private Button mGetRaters;
	/**
	 * The room comes from the manager's shared selection, not from the intent, so it is whatever
	 * was selected last.
	 */
	private Room mRoom;

	public RoomInfoFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The default of 0 leaves mRoomId at 0 if the activity was started without
		// RoomInfoActivity.ROOM_ID.
		mRoomId = getActivity().getIntent().getLongExtra(RoomInfoActivity.ROOM_ID,
				0);
		// This must be set before bindViews runs, because every count and flag shown is read from
		// it; a null selection would throw there.
		mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
		// Without this call the fragment's onCreateOptionsMenu is never invoked, so the map item
		// would not appear.
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.room_info_fragment, container, false);
		bindViews(v);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The listener is this fragment, so taps on the item arrive in onMenuItemClick rather than
		// the activity's menu handling.
		menu.add(0, MAP, 0, getResources().getString(R.string.map))
				.setOnMenuItemClickListener(this)
				.setIcon(R.drawable.bluedot)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	private void bindViews(View view) {
		mFollowButton = (Button) view.findViewById(R.id.follow_button);
		mFollowButton.setOnClickListener(this);

		mUnFollowButton = (Button) view.findViewById(R.id.unfollow_button);
		mUnFollowButton.setOnClickListener(this);

		mCheckIn = (Button) view.findViewById(R.id.checkin_button);
		mCheckIn.setOnClickListener(this);

		mInviteButton = (Button) view.findViewById(R.id.invite_button);
		mInviteButton.setOnClickListener(this);

		mRateButton = (Button) view.findViewById(R.id.rate_button);
		mRateButton.setOnClickListener(this);

		mGetCheckinsButton = (Button) view.findViewById(R.id.get_checkins);
		mGetCheckinsButton.setOnClickListener(this);
		// The labels hold the values read at inflation time; nothing in this class rewrites them
		// after follow, unfollow or check-in calls.
		mGetCheckinsButton.setText("checkins " + mRoom.getNumOfCheckins());
		mGetFollowersButton = (Button) view.findViewById(R.id.get_followings);
		mGetFollowersButton.setOnClickListener(this);
		mGetFollowersButton.setText("followers " + mRoom.getNumOfFollowers());

		ratingBarRsult = (RatingBar) view.findViewById(R.id.ratingBarResult);
		ratingBarRsult.setRating(mRoom.getStars());
		mGetRaters = (Button) view.findViewById(R.id.raters);
		mGetRaters.setOnClickListener(this);
		mGetRaters.setText("raters " + mRoom.getNumOfRaters());

		mIsFollowed = (TextView) view.findViewById(R.id.isFollowed);
		// The flag values are appended in their string form after a fixed prefix.
		mIsFollowed.setText("isFollowed " + mRoom.getIsFollowed());
		mIsRated = (TextView) view.findViewById(R.id.isRated);
		mIsRated.setText("isRated " + mRoom.getIsRated());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void goToInviteScreen(String roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), InviteActivity.class);
		// Long.parseLong reverses the string built in onClick: mRoomId 42 becomes "42" and then
		// 42L again; a non-numeric string would throw NumberFormatException.
		intent.putExtra(InviteActivity.ROOM_ID, Long.parseLong(roomId));
		getActivity().startActivity(intent);
	}

	private void goToRateScreen(String roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), RateActivity.class);
		getActivity().startActivity(intent);
	}

	private void goToFollowingUsers(String roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FollowingUsersActivity.class);
		getActivity().startActivity(intent);
	}

	private void goToCheckiners(String roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CheckinersActivity.class);
		getActivity().startActivity(intent);
	}

	private void goToRaters(String roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), RatersActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case MAP:
			goToMapView();
			break;
		default:
			break;
		}
		// Returning false reports the click as not consumed.
		return false;
	}

	private void goToMapView() {
		Intent intent = new Intent(getActivity(), RoomInfoMap.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Follow, unfollow and check-in pass the application context, which outlives this
		// activity, along with mRoom itself; the other buttons only start activities.
		switch (v.getId()) {
		case R.id.rate_button:
			goToRateScreen("" + mRoomId);
			break;
		case R.id.follow_button:
			mRoom.followRoomServer(getActivity().getApplicationContext(),
					mRoom);
			break;
		case R.id.unfollow_button:
			mRoom.unFollowRoomServer(getActivity()
					.getApplicationContext(), mRoom);
			break;
		case R.id.checkin_button:
			mRoom.CheckIn("a",
					getActivity().getApplicationContext(), mRoom);
			break;
		case R.id.get_followings:
			goToFollowingUsers("" + mRoomId);
			break;
		case R.id.invite_button:
			goToInviteScreen("" + mRoomId);
			break;
		case R.id.get_checkins:
			goToCheckiners("" + mRoomId);
			break;
		case R.id.raters:
			goToRaters("" + mRoomId);
			break;
		default:
			break;
		}
	}
}
