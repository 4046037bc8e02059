/*
 * Shows the rooms the user follows, loaded through the shared RegularRoomsManager with this
 * fragment as the RoomsManagerListener, and opens a chat screen for a tapped room. A fetch starts
 * on resume when the manager has not yet queried followed rooms or when onRoomNeedRefresh set the
 * flag, on location-update broadcasts while resumed, from the Refresh menu item, on each onStart
 * after the first, and when an opened chat screen returns the matching result code. Every result
 * goes through onNewRooms, which fills the adapter on the UI thread. The broadcast receiver is
 * registered in onResume and removed in onPause, where the manager's followed-rooms listener is
 * also cleared.
 */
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.communication.Server;
import com.solbero.data.LoginManager;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.RoomsManagerListener;
import com.solbero.ui.ChatActivity;
import com.solbero.ui.FragmentTabsPager;
import com.solbero.ui.RoomAdapter;

import java.util.List;
import java.util.Vector;

public class FollowedRoomsFragment extends SherlockListFragment implements RoomsManagerListener, MenuItem.OnMenuItemClickListener,
							AdapterView.OnItemClickListener, FragmentTabsPager.RoomsRefreshListener {

	public static final int REQUEST_CODE_FOLLOWED_ROOMS_FRAGMENT = 6;
	private RoomAdapter mAdapter;
	private RoomsRequestHandler mHandler;
	private BroadcastReceiver mLocationUpdateReciever;
	private boolean mNeedsRefresh;
	private boolean isFirstTimeViewCreate = true; // skips the refresh on the first onStart
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAdapter = new RoomAdapter(this.getActivity().getApplicationContext());
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		mHandler = new RoomsRequestHandler();
		
		mLocationUpdateReciever = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				onLocationChanged();
				
			}
		};
	}
	
	
	protected void onLocationChanged() {
		fetchRoomsList();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter(LoginManager.LOCATION_UPDATE_INTENT_ACTION);
		getActivity().registerReceiver(mLocationUpdateReciever, filter);
		
		// First visit: nothing is cached yet, so fetch and keep the progress indicator up until
		// onNewRooms hides it.
		if (!RegularRoomsManager.getInstance().didQueryForFollowedRooms()) {
			fetchRoomsList();
			setListShown(false);
		}
		else {
			 
			// Cached rooms are shown at once; when flagged, a fetch follows and its result also
			// goes through onNewRooms.
			onNewRooms(RegularRoomsManager.getInstance().getFollowedRooms());
			if (mNeedsRefresh) {
				fetchRoomsList();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Undoes what onResume registered; the receiver must be unregistered on every pause
		// because onResume registers it again each time.
		RegularRoomsManager.getInstance().setFollowedRoomsListener(null);
		getActivity().unregisterReceiver(mLocationUpdateReciever);
	}
	
	private void fetchRoomsList() {
		RegularRoomsManager.getInstance().getFollowedrooms(getActivity().getApplicationContext(), this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		
		menu.add(0, FragmentTabsPager.REFRESH_FOLLOWED_ROOMS, 0, this.getResources().getString(R.string.refresh))
		.setOnMenuItemClickListener(this)
		.setIcon(R.drawable.ic_menu_refresh)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, FragmentTabsPager.FEEDBACK, 0, this.getResources().getString(R.string.feedback))
		.setOnMenuItemClickListener(this)
		.setIcon(android.R.drawable.ic_dialog_email)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
	}

	@Override
	public void onNewRooms(final List<Room> rooms) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A null list, which onRoomsError also sends, or an empty one ends the progress
				// state and shows the no-followed-rooms text.
				if (rooms == null || rooms.isEmpty()) {
					setListShown(true);
					setEmptyText(getString(R.string.no_followed_rooms));
				}
				else {
					// Callers that want a fresh list, such as refreshFollowedRooms, empty the
					// adapter before fetching.
					mAdapter.addPlaces(rooms);
					if (mAdapter.getCount() > 0) {
						setListShown(true);
					}
				}
			}
		});

	}

	@Override
	public void onRoomsError(String errCode) {
		// a failed fetch ends the spinner as an empty result does
		onNewRooms(null);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case FragmentTabsPager.REFRESH_FOLLOWED_ROOMS:
			refreshFollowedRooms();
			break;
		case FragmentTabsPager.FEEDBACK:
			sendEmailReview();
			break;
		default:
			break;
		}
		// Returning false lets the menu's normal item handling continue after this listener.
		return false;
	}
	
	
	private void sendEmailReview() {
		String [] sendTo = new String[] {"feedback@mail.example"};
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, sendTo);
		i.putExtra(Intent.EXTRA_SUBJECT, "My Chatin experience");		
		startActivity(Intent.createChooser(i, getText(R.string.send_feedback)));	
	}
	
	/**
	 * Empties the adapter before fetching so the reply is not added on top of the old rows.
	 */
	private void refreshFollowedRooms() {
		mAdapter.removeAll();
		fetchRoomsList();
	}
	
	
	
	/**
	 * Needs no fragment instance, only a context; the picked entry is shown in a toast and written
	 * to the shared Server.BASE_IP_ADRESS field.
	 */
	public static void showSettingsPopup(final Context context) {
		final String items[] = {"http://server-one.example/web_proj/",
				"http://server-two.example:8080/web_proj/", "http://192.168.1.6:8180/web_proj/", "http://192.168.1.6:8080/web_proj/"};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Pick a color");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Toast.makeText(context,
						items[item],
						Toast.LENGTH_LONG).show();
				Server.BASE_IP_ADRESS = items[item];
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The selected room is stored in the manager before the chat screen starts; Long.parseLong
		// in gotoRoomScreen throws NumberFormatException if the id is not numeric.
		Room room = (Room)mAdapter.getItem(position);
		RegularRoomsManager.getInstance().setCurrentSelectedRoom(room);
		gotoRoomScreen(room.getRoomId());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code, not the request code; CreateRoomFragment sets this same value as
		// its result, and any screen returning it triggers a refetch.
		if (resultCode == REQUEST_CODE_FOLLOWED_ROOMS_FRAGMENT) {
			fetchRoomsList();
		}
	}
	
	private void gotoRoomScreen(String roomId) {
		Intent intent = new Intent();
		intent.setClass( getActivity(), ChatActivity.class);
		intent.putExtra(ChatActivity.ROOM_ID, Long.parseLong(roomId)); 
		startActivityForResult(intent, REQUEST_CODE_FOLLOWED_ROOMS_FRAGMENT);
	}


	@Override
	public void onRoomNeedRefresh() {
		// Only sets a flag; the fetch happens on the next onResume.
		mNeedsRefresh = true;
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		// The first onStart is skipped because onResume does the initial load. Example: on first
		// display the flag is cleared here and onResume fetches; back from the background, onStart
		// empties the list and refetches.
		if (!isFirstTimeViewCreate)
			refreshFollowedRooms();
		else
			isFirstTimeViewCreate = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	private class RoomsRequestHandler extends Handler {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			
			// Expects msg.obj to be a Vector of rooms; a message with no object is ignored.
			if ( msg.obj!= null) {
				mAdapter.addPlaces((Vector<Room>)msg.obj);
				mAdapter.notifyDataSetChanged();
				setListShown(true);
			}
		}
	}

	

}
