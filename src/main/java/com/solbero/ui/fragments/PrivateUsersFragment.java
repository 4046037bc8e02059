/*
 * Lists the user's private conversations, one row per PrivateRoom, with online state, last message
 * and unread count. Rooms live in a static table keyed by string id that all instances share; it
 * is rebuilt from the room manager on resume and on every new-message broadcast. After a rebuild a
 * server status query marks members online through onUsersAdded. While resumed the fragment is
 * linked into the manager, and the public update methods post their adapter changes to the UI
 * thread. Long-press delete records the room in onCreateContextMenu, and the chosen item id comes
 * back as a message on mHandler, which is handed to the hosting activity.
 */
package com.solbero.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.solbero.MessageText;
import com.solbero.PrivateRoom;
import com.solbero.PrivateRoomManager;
import com.solbero.R;
import com.solbero.RoomMember;
import com.solbero.data.IPMessageManager;
import com.solbero.data.UsersListener;
import com.solbero.ui.FragmentTabsPager;
import com.solbero.ui.PrivateChatActivity;
import com.solbero.ui.PrivateUsersAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class PrivateUsersFragment extends SherlockListFragment implements
		UsersListener, AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {

	private PrivateUsersAdapter mAdapter;
	/**
	 * Static, so its contents outlive this fragment; keys are the ids sent in the status query and
	 * matched against users in onUsersAdded.
	 */
	public static Hashtable<String,PrivateRoom> mRooms=new Hashtable<String,PrivateRoom>();
	private static final int INVITE_ALL = 0;
	
	private static final int MENU_DELETE_ROOM = 0;
	
	private boolean mIsShowing;
	private NewMessagesReciever mReciever;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries the chosen menu item id.
			handleContextMenuSelection(msg.what);
		}
	};
	private PrivateRoom mSelectedPrivateRoom;

	public void handleContextMenuSelection(int itemId) {
		// A selection with no room recorded by onCreateContextMenu is ignored.
		if (mSelectedPrivateRoom != null) {
			switch (itemId) {
			case MENU_DELETE_ROOM:
				deleteRoom(mSelectedPrivateRoom);
				break;				
			default:
				break;
			}
		}
	}
	
	private void deleteRoom(PrivateRoom room) {		
		// Removed from the manager first, then from the adapter; the static table keeps the room
		// until the next refreshUsersList.
		PrivateRoomManager.getInstance(getActivity().getApplicationContext()).DeleteRoom(room);	
	    mAdapter.deleteRoom(room);	
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The long-pressed row's position picks the room that a later menu choice acts on.
		mSelectedPrivateRoom = (PrivateRoom)mAdapter.getItem(info.position);			
		createMenuWithMessage(mSelectedPrivateRoom, menu);
	}
	
	private void createMenuWithMessage(PrivateRoom privateRoom, ContextMenu menu) {
		menu.add(0, MENU_DELETE_ROOM, 0, R.string.delete).setIcon(R.drawable.thumb_up_green);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new PrivateUsersAdapter();
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnCreateContextMenuListener(this);
		FragmentTabsPager usersActivity = (FragmentTabsPager) getActivity();
		usersActivity.setHandler(mHandler);

		
		mReciever = new NewMessagesReciever();

	}

	@Override
	public void onPause() {
		super.onPause();
		mIsShowing = false;
		// Unlinked here and linked again in onResume, so the manager holds this fragment only
		// while it is resumed.
		PrivateRoomManager.getInstance(getActivity().getApplicationContext())
		.setLinkUsersFragment(null);
		// Pairs with the registration in onResume.
		getActivity().unregisterReceiver(mReciever);

	}

	@Override
	public void onResume() {
		super.onResume();
		setEmptyText("No Private Talks");
		mIsShowing = true;
		IntentFilter filter = new IntentFilter(
				IPMessageManager.NEW_PRIVATE_MESSAGE_INTENT_ACTION);
		getActivity().registerReceiver(mReciever, filter);
		PrivateRoomManager.getInstance(getActivity().getApplicationContext())
		.setLinkUsersFragment(this);
        
		refreshUsersList();
        // The status query runs only when rooms exist; it sends the ids joined by commas and
        // answers through onUsersAdded.
        if (!mRooms.isEmpty()){
        	StringBuilder usrListStr = buildMemberListString();
        	
        	PrivateRoomManager.getInstance(getActivity().getApplicationContext()).GetUsersStatusServer(usrListStr.toString(), getActivity().getApplicationContext(), this);
        }
	}
	
	private void refreshUsersList(){
		 
	        Hashtable<String,PrivateRoom> newRooms = PrivateRoomManager.getInstance(getActivity().getApplicationContext()).getAllPrivateRooms();
	        
	        // Keep the known online state of rooms that are already listed
	        if (mRooms!=null){
	        	// A room present before and after keeps its old online flag, e.g. one that was
	        	// online stays online; rooms new to the table keep the state the manager gave
	        	// them.
	        	for (String room:newRooms.keySet()){
	        		PrivateRoom oldRoom = mRooms.get(room);
	        		if (oldRoom!=null){
	        			newRooms.get(room).setOnline(oldRoom.isOnline());
	        		}
	        	}
	        }
	        mRooms = newRooms;
	        ArrayList<PrivateRoom> roomsList = new ArrayList<PrivateRoom>(mRooms.values());
	        
            mAdapter.changeRooms(roomsList);
            // With no rooms the progress indicator is dismissed and the empty text shown.
            if (mRooms.isEmpty()){
            	showNoPrivateTalks();
           }
	}
	

	public void showNoPrivateTalks(){

		  if (getActivity()!=null){
			  getActivity().runOnUiThread(new Runnable()
		        {
		            public void run()
		            {
		            	setListShown(true);
		            	setEmptyText(getString(R.string.no_private_talks));
		            }
		        });
		  }
		}

	private StringBuilder buildMemberListString() {
		StringBuilder usrListStr = new StringBuilder();
		// Ids "11" and "22" give "11,22," and the trailing comma is dropped to "11,22", in table
		// order; a null or empty table returns an empty builder, so charAt never sees length 0.
		if (mRooms != null && mRooms.size() > 0) {

			// Collect member list:
			Set<String> membersIdSet = mRooms.keySet();
			for (String currMemberId : membersIdSet) {
				usrListStr.append(currMemberId + ",");
			}

			if (usrListStr.charAt(usrListStr.length()-1) == ',') {
				usrListStr.deleteCharAt(usrListStr.length()-1);
			}
		}

		return usrListStr;
	}
	
	private void gotoPrivateRoomScreen(long roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(),
				PrivateChatActivity.class);
		intent.putExtra(PrivateChatActivity.ROOM_ID, roomId);
		getActivity().startActivity(intent);
	}

	public void onRoomAdded(final List<PrivateRoom> rooms) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Updates that arrive while paused are dropped; the next onResume rebuilds the
					// list.
					if (mIsShowing) {
						// The adapter gets exactly this list, which from onUsersAdded holds only
						// the rooms matched in the reply.
						mAdapter.changeRooms(rooms);
					}
				}
			});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		PrivateRoom privateRoom = (PrivateRoom)mAdapter.getItem(position);
		// The unread count is cleared on the row object and in the manager, and the room becomes
		// the current selection that the chat screen reads.
		privateRoom.ressetNumOfnewMsgs();

		long roomId = Long.valueOf(privateRoom.getRoomId());
		PrivateRoomManager.getInstance(getActivity().getApplicationContext()).resetNumOfNewMessages(roomId);
		PrivateRoomManager.getInstance(getActivity().getApplicationContext()).setCurrentSelectedRoom(privateRoom);
		gotoPrivateRoomScreen(roomId);
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUsersAdded(List<RoomMember> users) {
		
		List<PrivateRoom> roomsList = new ArrayList<PrivateRoom>();
		for(RoomMember currUser: users){
			
			// Users with no room in the table are skipped.
			PrivateRoom currRoom = mRooms.get(currUser.getFbUserId());
			if (currRoom!=null){
				currRoom.setOnline(currUser.isOnline());
				roomsList.add(currRoom);
			}
		}
		onRoomAdded(roomsList);
	}

	@Override
	public void onUsersLeft(List<String> usersFbIds) {
		
	}
	
	public PrivateUsersAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(PrivateUsersAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	public void onOnlineOfflineChange(final PrivateRoom privateRoom){
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mAdapter.setRoomOnlineOfflineStatus(privateRoom);
        }
        });
	}

	public void newMessageRecieved(final MessageText msg) {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mAdapter.updateLastMsg(msg);
        }
        });
	}
	
	
	public void updateNumOfNewMsgs(final MessageText msg) {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
            	mAdapter.updateNumOfNewMsgs(msg);
        }
        });
	}
	
	private class NewMessagesReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any private-message broadcast rebuilds the whole list; the receiver runs on the main
			// thread, so the adapter is changed there.
			refreshUsersList();
		}

	}

}
