/*
 * Lists the room invitations held by MessageManager and opens the invited room when one is tapped.
 * The full invitation set is read on creation and again on every
 * MessageHandler.INVITATIONS_INTENT_ACTION broadcast received between onResume and onPause. A tap
 * sends a room-info request with this fragment as listener; onResponseReceived parses the XML
 * reply and, when it succeeds with at least one room, makes the first room current and starts
 * ChatActivity.
 */
package com.solbero.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solbero.MessageHandler;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.UserMe;
import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.MessageManager;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.xml.MessageAdminRoomInvite;
import com.solbero.data.xml.RoomsXmlParser;
import com.solbero.ui.ChatActivity;
import com.solbero.ui.InvitationsAdapter;

import java.util.List;
import java.util.Vector;

@SuppressLint("ParserError")
public class InvitationsFragment  extends SherlockListFragment implements NetworkManager.CommunicationsListener, AdapterView.OnItemClickListener {

	private final static int INVITE_ALL = 0;
	private final static String LOG_TAG = "MyLogs";
	private InvitationsAdapter mAdapter;
	private NewInviteReciever mReciever;
	private Room mRoom;
	private boolean isLikers;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setEmptyText("No Invitations");
		mAdapter = new InvitationsAdapter();
		getListView().setOnItemClickListener(this);
		setListAdapter(mAdapter);
		setListShown(false);
		// The list is filled before the receiver exists; the receiver only starts delivering after
		// onResume registers it.
		showInvitations();
		
		mReciever = new NewInviteReciever();
	}
	
	private void showInvitations() {
		// Reads the whole stored set each time, so a broadcast refreshes from the store rather
		// than from the intent's extras.
		Vector<MessageAdminRoomInvite> invites = MessageManager.sharedInstance(getActivity().getApplicationContext()).getAllInvitations();
		if (invites.isEmpty()) {
			showNoInvites();
		}
		else {
			addInvitations(invites);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(MessageHandler.INVITATIONS_INTENT_ACTION);
		getActivity().registerReceiver(mReciever, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		getActivity().unregisterReceiver(mReciever);
	}
	
	public void showNoInvites() {
		// Can be reached after the fragment left its activity; the null check drops that case.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setListShown(true);
						setEmptyText(getString(R.string.no_invitations));
					}
				});
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageAdminRoomInvite invitation = (MessageAdminRoomInvite)mAdapter.getItem(position);
		// The room id and type from the invitation identify the room; the reply arrives later in
		// onResponseReceived.
		Server.GetRoomInfo(UserMe.getFbUserId(), invitation.getRoomId(), invitation.getRoomType(), this, getActivity().getApplicationContext());
	}
	
	private void gotoRoomScreen(Room room) {
		
		// Makes the room current in the manager before ChatActivity starts; the numeric id extra
		// throws NumberFormatException for a non-numeric room id.
		RegularRoomsManager.getInstance().setCurrentSelectedRoom(room);
		Intent intent = new Intent();
		intent.setClass( getActivity(), ChatActivity.class); 
		intent.putExtra(ChatActivity.ROOM_ID, Long.parseLong(room.getRoomId())); 
		getActivity().startActivity(intent);
	}
	
	

	public void addInvitations(final Vector<MessageAdminRoomInvite> invitations) {
		// With at least one row the list replaces the progress indicator; otherwise the
		// no-invitations text is set.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.addInvitations(invitations);
				// The list should now be shown.
				if (mAdapter.getCount() > 0) {
					setListShown(true);
				}
				else {
					setListShown(false);
					setEmptyText(getString(R.string.no_invitations));
				}
			}
		});

	}

	@Override
	public void onResponseReceived(BaseResponse response) {
		Log.d(LOG_TAG, "onResponseReceived");
		// Only GET_ROOM_INFO replies are handled; any other request type is ignored.
		switch (response.mRequestType) {
			case RequestType.GET_ROOM_INFO:
				Log.d(LOG_TAG, "GET_ROOM_INFO");
				String responseString = response.getStatusMessage();
				// The status message holds the XML reply, converted to bytes with the platform's
				// default charset for the parser.
				RoomsXmlParser parser = new RoomsXmlParser(responseString.getBytes());
				List<Room> rooms = parser.parse();
				// A failed status is only logged; the screen stays as it is.
				if (!parser.getResponseStatus()) {
					Log.d(LOG_TAG, "GET_ROOM_INFO request failed!!");
				}
				else {
					if (rooms != null) {
						Log.d(LOG_TAG, rooms.toString());
						// Only the first room is opened. An empty list, or a reply after the screen
						// was left, does nothing.
						if (rooms != null && rooms.size() > 0 && getActivity() != null) {
							gotoRoomScreen(rooms.get(0));
						}
					}
					else {
						Log.e(LOG_TAG, "error, no rooms!");
					}
				}
				break;
	
		default:
			break;
		}

	}
	
	@Override
	public void onError(BaseResponse response) {

	}
	

	private class NewInviteReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rereads every invitation from MessageManager, since the code uses nothing carried by
			// the broadcast itself.
			showInvitations();
		}
	}
}
