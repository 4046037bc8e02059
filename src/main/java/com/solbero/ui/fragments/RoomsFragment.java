package com.solbero.ui.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solbero.LocationManagerHelper;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.data.FacebookRoomsManager;
import com.solbero.data.LoginManager;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.RoomsManagerListener;
import com.solbero.data.SettingsManager;
import com.solbero.ui.ChatActivity;
import com.solbero.ui.CreateRoomActivity;
import com.solbero.ui.FragmentTabsPager;
import com.solbero.ui.InvitationsActivity;
import com.solbero.ui.RoomAdapter;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *         This Fragment is responsible for three things:
 *         -Listening to location updates (this is in order to fetch the current nearby rooms according to the location)
 *         -Getting the nearby rooms from the server
 *         -Showing the fetched nearby rooms to the user
 * 
 */
public class RoomsFragment extends SherlockListFragment implements
		RoomsManagerListener, MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener,
		FragmentTabsPager.RoomsRefreshListener {

	public static final int REQUEST_CODE_ROOMS_FRAGMENT = 5;
	
	protected boolean mFragmentVisible;
	private static final int REQUEST_CODE_NO_LOCATION = 7;
	public static final int SHOULD_REFRESH_RESULT_CODE = 6;
	
	// When receiving the following message,there's a problem receiving this devices location from the location update service
	public static final int INVALID_LOCATION_MESSAGE = 8;
	// When receiving the following message, it carries the FB returned rooms list
	public static final int NEW_ROOMS_MESSAGE = 9;
	
	// The rooms adapter that the ListView holds
	private RoomAdapter mAdapter;
	
	// This boolean indicates that the location settings screen has been opened from the no-location dialog
	private boolean mLocationsSettingsDisplayed;
	// This is the shared preference key that is used to store the indication the dialog has alreay been shown
	private static final String PREF_DID_SHOW_LOCATION_DIALOG = "pref_did_show_location_dialog";
	
	// This is the BroadCast Reciver that listens for location updates
	private BroadcastReceiver mLocationUpdateReciever;
	// Handler of request from different threads regarding the rooms
	private RoomsRequestHandler mHandler;
	// A Boolean flag that indicates if we need to get NearBy rooms
	private boolean mNeedsRefresh;
	
	private Vector<Room> fbRooms; // Rooms from facebook

	public RoomsFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAdapter = new RoomAdapter(getActivity().getApplicationContext());
		getListView().setBackgroundColor(
				getResources().getColor(R.color.soft_grey));
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		mHandler = new RoomsRequestHandler();

		// The receiver is registered only between onResume and onPause, so location broadcasts
		// never trigger fetches while the fragment is paused.
		mLocationUpdateReciever = new BroadcastReceiver() {

			// When the location updates, fetch the rooms around the new location
			@Override
			public void onReceive(Context context, Intent intent) {
				onLocationChanged();
			}
		};

		// With no cached rooms, a fetch starts and the progress view is shown. Otherwise cached
		// rooms show at once, and a new fetch runs only if onRoomNeedRefresh was called earlier.
		if (!RegularRoomsManager.getInstance().hasRooms()) {
			fetchRoomsList();
			setListShown(false);
		} else {
			mAdapter.addPlaces(RegularRoomsManager.getInstance().getAllRooms());
			setListShown(true);

			if (mNeedsRefresh)
				fetchRoomsList();
		}

	}

	/**
	 * This method is called when the user's location changes
	 */
	protected void onLocationChanged() {
		fetchRoomsList();
	}

	@Override
	public void onPause() {
		super.onPause();
		mFragmentVisible = false;
		getActivity().unregisterReceiver(mLocationUpdateReciever);
	}

	@Override
	public void onResume() {
		super.onResume();
		mFragmentVisible = true;
		IntentFilter filter = new IntentFilter(
				LoginManager.LOCATION_UPDATE_INTENT_ACTION);
		getActivity().registerReceiver(mLocationUpdateReciever, filter);
		if (mLocationsSettingsDisplayed) {
			refreshLocation();
			mLocationsSettingsDisplayed = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code triggers a refetch when the result code is SHOULD_REFRESH_RESULT_CODE.
		if(resultCode == SHOULD_REFRESH_RESULT_CODE)
			fetchRoomsList();
	}
	
	/**
	 * Ask the location helper to refresh the current Location
	 */
	private void refreshLocation() {
		LocationManagerHelper.getInstance().Init(
				getActivity().getApplicationContext());
	}

	/**
	 * Get the FB rooms
	 */
	private void fetchRoomsList() {
		// The chain runs in this order: Facebook rooms arrive through mHandler as
		// NEW_ROOMS_MESSAGE, their ids go to the server in getRoomsFromServer, and the result
		// comes back in onNewRooms.
		FacebookRoomsManager.getInstance().getFacebookRoomsByLocationAsync(
				mHandler);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, FragmentTabsPager.CREATE_ROOM, 0,
				getResources().getString(R.string.create_room))
				.setOnMenuItemClickListener(this)
				.setIcon(R.drawable.ic_action_new)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, FragmentTabsPager.REFRESH_NEARBY_ROOMS, 0,
				getResources().getString(R.string.refresh))
				.setOnMenuItemClickListener(this)
				.setIcon(R.drawable.ic_action_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public void onNewRooms(final List<Room> rooms) {
		if (getActivity() != null) {
			if (rooms == null || rooms.isEmpty())
				onNoRoomsFound();
			// a null list leaves nothing to merge or show
			if (rooms == null)
				return;
			
			// The merge changes the list in place before it is posted to the UI thread, so the
			// adapter receives the merged rooms.
			addEmptyFbRoomsToRoomList(rooms);
			
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAdapter.addPlaces(rooms);
					// The progress view stays up while the list is empty or the fragment is
					// paused.
					if (mAdapter.getCount() > 0 && mFragmentVisible)
						setListShown(true);
				}
			});
		}
	}

	/**
	 * Here we handle the case where our location is invalid or there are no
	 * rooms around us
	 */
	private void onNoRoomsFound() {
		// The flag is written before the dialog is built, so the dialog appears at most once
		// across all later no-room callbacks.
		if (!SettingsManager.getSharedInstance().getPrefBoolean(
				PREF_DID_SHOW_LOCATION_DIALOG, false)) {
			SettingsManager.getSharedInstance().setPrefBoolean(
					PREF_DID_SHOW_LOCATION_DIALOG, true);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.no_location_dialog_body)
					.setPositiveButton(getString(R.string.no_location_settings),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// onResume reads this flag to refresh the location once the
									// user returns from the settings screen.
									mLocationsSettingsDisplayed = true;
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
							});

			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	/**
	 * This method is responsible for adding all the facebook rooms to list of
	 * rooms recieved from the server. We need to add all the empty facebook
	 * rooms since the server doesn't return such rooms.
	 * 
	 * @param rooms
	 *            Rooms returned from the server
	 */
	private void addEmptyFbRoomsToRoomList(List<Room> rooms) {
		// Rooms are keyed by id so that a server room wins over a Facebook room with the same id.
		// Facebook rooms whose id the server did not return are appended to the caller's list. For
		// example, server ids 1 and 2 with Facebook ids 2 and 3 give 1, 2, 3. fbRooms is set by
		// NEW_ROOMS_MESSAGE before the server request is made.
		HashMap<String, Room> hashRooms = new HashMap<String, Room>();
		Iterator<Room> iterator = rooms.iterator();

		while (iterator.hasNext()) {
			Room currRoom = iterator.next();
			hashRooms.put(currRoom.getRoomId(), currRoom);
		}

		iterator = fbRooms.iterator();

		while (iterator.hasNext()) {
			Room fbCurrRoom = iterator.next();
			if (hashRooms.get(fbCurrRoom.getRoomId()) == null) {
				rooms.add(fbCurrRoom);
			}
		}
	}

	@Override
	public void onRoomsError(String message) {
	}

	/**
	 * The Handler is built in onActivityCreated without a looper argument, so its messages are
	 * handled on the main thread.
	 */
	private class RoomsRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INVALID_LOCATION_MESSAGE:
				onNoRoomsFound();
				break;
			case NEW_ROOMS_MESSAGE:
				// A message with no room vector is ignored, and no server request follows.
				if(msg.obj != null){
					fbRooms = (Vector<Room>) msg.obj;
					getRoomsFromServer();
				}
				break;
			}
		}
	}

	private void getRoomsFromServer() {
		String fbroomlist = roomsToList();
		// If the fragment has been detached, the server request is skipped.
		if(getActivity() != null)
			RegularRoomsManager.getInstance().getRoomsByLocation(fbroomlist,
				getActivity().getApplicationContext(), this);
	}

	/**
	 * This method converts the vector of rooms we get from Facebook to a string
	 * of comma-seperated room IDs
	 * 
	 * @return a string of comma separated room IDs
	 */
	private String roomsToList() {
		// Ids are joined with commas and the trailing comma is dropped. For example, ids "12" and
		// "34" give "12,34"; a null or empty vector gives "".
		StringBuilder roomsListStr = new StringBuilder();
		if (fbRooms != null && fbRooms.size() > 0) {
			Iterator<Room> iterator = fbRooms.iterator();
			while (iterator.hasNext()) {
				Room currRoom = iterator.next();
				roomsListStr.append(currRoom.getRoomId() + ",");
			}
			if (roomsListStr.charAt(roomsListStr.length() - 1) == ',')
				roomsListStr.deleteCharAt(roomsListStr.length() - 1);
		}

		return roomsListStr.toString();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case FragmentTabsPager.CREATE_ROOM:
			createNewRoom();
			break;
		case FragmentTabsPager.REFRESH_NEARBY_ROOMS:
			// A manual refresh clears the list and shows progress until onNewRooms refills it.
			flurryRefreshNearByRooms();
			setListShown(false);
			mAdapter.removeAll();
			fetchRoomsList();
			break;
		case FragmentTabsPager.MAP:
			goToMapView();
			break;
		default:
			break;
		}
		return false;
	}

	// This methods should start the CreateRoomActivity
	private void createNewRoom() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CreateRoomActivity.class);
		getActivity().startActivityForResult(intent, REQUEST_CODE_ROOMS_FRAGMENT);
	}

	// This methods should start the InvitationsActivity
	private void goToInvitationsView() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), InvitationsActivity.class);
		getActivity().startActivity(intent);
	}

	private void goToMapView() {
		Intent intent = new Intent();
		getActivity().startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The selection is stored before the chat opens, because RoomInfoFragment reads the room
		// from it.
		Room room = (Room) mAdapter.getItem(position);
		RegularRoomsManager.getInstance().setCurrentSelectedRoom(room);
		gotoRoomScreen(room.getRoomId());
	}

	private void gotoRoomScreen(String roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChatActivity.class);
		// roomId must be a decimal long string, or this throws NumberFormatException.
		intent.putExtra(ChatActivity.ROOM_ID, Long.parseLong(roomId));
		startActivityForResult(intent, REQUEST_CODE_ROOMS_FRAGMENT);
	}

	@Override
	public void onRoomNeedRefresh() {
		// The flag is read only in onActivityCreated.
		mNeedsRefresh = true;
	}
	
	@Override
	public void onStart() {	
		super.onStart();
		// Each session started here is ended in onStop.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	public void flurryRefreshNearByRooms() {
		FlurryAgent.onEvent("Refresh nearby rooms");
	}
}
