/*
 * Process-wide helper for private rooms. Most calls pass straight through to MessageManager for
 * storage lookups, inserts and deletes. It also asks the server for users' status:
 * GetUsersStatusServer stores the caller's listener, and the reply arrives through
 * onResponseReceived, which parses the XML body into RoomMember objects and hands them to that
 * listener. It also keeps the current selected room and a linked users fragment.
 */
package com.solbero;

import android.content.Context;
import android.util.Log;

import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.MessageManager;
import com.solbero.data.UsersListener;
import com.solbero.data.xml.GetUsersStatusXmlParser;
import com.solbero.ui.fragments.PrivateUsersFragment;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.List;

public class PrivateRoomManager implements NetworkManager.CommunicationsListener {

	private static final String LOG_TAG = "MyLogs";

	public static Hashtable<String, PrivateRoom> privateRoomsHash = new Hashtable<String, PrivateRoom>();
	private static PrivateRoomManager sInstance = null;
	private Context mContext = null;
	private Room mSelectedRoom;
	private SoftReference<UsersListener> mUsersListener;
	private PrivateUsersFragment mLinkUsersFragment;

	
	protected PrivateRoomManager(Context context) {
		mContext = context; 
	}

	/**
	 * Lazily creates the single instance. Only the context from the first call is kept, and later
	 * arguments are ignored.
	 */
	public static PrivateRoomManager getInstance(Context context) {

		if (sInstance == null) { 
			sInstance = new PrivateRoomManager(context);			
			sInstance.init(context);
		}
		return sInstance;
	}

	/**
	 * Swaps in the application context so the long-lived singleton does not keep the caller's
	 * context alive.
	 */
	private void init(Context context) { 
		mContext = context.getApplicationContext();
	}

	/**
	 * Despite the name, returns the stored room id for that member and not a boolean. The value
	 * for an unknown member is whatever MessageManager returns.
	 */
	public long isPrivateTalkExists(String oppFbId) {
		long roomId = MessageManager.sharedInstance(mContext).GetPrivateRoomIdByMemerId(oppFbId);
		return roomId;
	}

	public PrivateUsersFragment getLinkUsersFragment() {
		
		return mLinkUsersFragment;
	}

	public void setLinkUsersFragment(PrivateUsersFragment linkUsersFragment) {
		
		mLinkUsersFragment = linkUsersFragment;
	}

	/**
	 * Each call replaces the stored listener, so only the latest caller is told when a reply
	 * arrives. The SoftReference lets the listener be collected, and then the reply is dropped.
	 */
	public void GetUsersStatusServer(String membersList, Context context, UsersListener usersListener) {
	
		mUsersListener = new SoftReference<UsersListener>(usersListener);
		Server.getUsersStatusAsync(UserMe.getFbUserId(), membersList, this, context);
	}

	public PrivateRoom getPrivateRoom(String roomId) {
		
		PrivateRoom room = null;	
		room = MessageManager.sharedInstance(mContext).GetPrivateRoomByRoomId(roomId);
		return room;
	}

	@Override
	public void onResponseReceived(BaseResponse response) {

		Log.d(LOG_TAG , "onResponseReceived Room");
		// LEAVE_ROOM and GET_PRIVATE_ROOMS replies are only logged. Only GET_USERS_STATUS changes
		// anything.
		int requestType = response.mRequestType;
		String responseString;

		switch (requestType) {		
						
		case RequestType.LEAVE_ROOM:
			Log.d(LOG_TAG , "LEAVE_ROOM");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG , "response leave private room: " + responseString);

			break;

		case RequestType.GET_PRIVATE_ROOMS:
			Log.d(LOG_TAG , "GET_PRIVATE_ROOMS");
			responseString = response.getStatusMessage();			
			Log.d(LOG_TAG , "response leave private room: " + responseString);
			break;
			
		case RequestType.GET_USERS_STATUS:
			Log.d(LOG_TAG , "GET_USERS_STATUS");
			responseString = response.getStatusMessage();			
			// Converts the reply text to bytes with the platform default charset before parsing.
			GetUsersStatusXmlParser parserMembers = new GetUsersStatusXmlParser(responseString.getBytes());
			List<RoomMember> roomMemebers = parserMembers.parse();
			UsersListener usersListener = mUsersListener != null ? mUsersListener.get() : null;
			// Nothing is delivered if the listener has been collected or if parsing yields null or
			// an empty list.
			if (usersListener != null && roomMemebers != null && roomMemebers.size() > 0) {
				usersListener.onUsersAdded(roomMemebers);
			}
			Log.d(LOG_TAG , "response users status: " + responseString);
			break;

		default:
			break;
		
		}

	}

	@Override
	public void onError(BaseResponse response) {
		// Failures are only logged, so a pending users listener is never called back.
		Log.d(LOG_TAG, "error" + response.getStatusMessage());

	}
	
	public void addPrivateRoom(PrivateRoom pRoom) {
		// Add new room to db
		MessageManager.sharedInstance(mContext).AddNewPrivateRoomToAllTables(pRoom);
	}
	
	
	
	/**
	 * Builds a new table from the store on each call and does not read or fill the static
	 * privateRoomsHash.
	 */
	public Hashtable<String, PrivateRoom> getAllPrivateRooms () {
		Hashtable<String, PrivateRoom> hash = null;
		hash = MessageManager.sharedInstance(mContext).getAllPrivateRoomsWithMembersAndMsgs();
		return hash;
	}
	
	public Room getCurrentSelectedRoom() {
		return mSelectedRoom;
	}

	/**
	 * Accepts only a PrivateRoom, though the getter hands it back typed as Room.
	 */
	public void setCurrentSelectedRoom(PrivateRoom mSelectedRoom) {
		this.mSelectedRoom = mSelectedRoom;
	}
	
	public void DeleteAllDB() {
		MessageManager.sharedInstance(mContext).DeleteAllDB();
	}
	
	public boolean isRoomExist(long roomId) {
		// True when the private-rooms table has a row for roomId.
		return MessageManager.sharedInstance(mContext).GetPrivateRoomByRoomIdFromPrivateRoomsTable(roomId) != null ? true : false;
	}
	
	public void DeleteRoom(PrivateRoom room){
		MessageManager.sharedInstance(mContext).DeletePrivateRoom(room);
	}
	
	public void resetNumOfNewMessages(long roomId) {
		MessageManager.sharedInstance(mContext).resetNumOfNewMessages(roomId);
	}
	
}
