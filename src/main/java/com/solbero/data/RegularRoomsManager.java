package com.solbero.data;

import android.content.Context;
import android.util.Log;

import com.solbero.FacebookRoom;
import com.solbero.LocationManagerHelper;
import com.solbero.RegularRoom;
import com.solbero.Room;
import com.solbero.UserMe;
import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.xml.RoomsXmlParser;
import com.facebook.android.FacebookError;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

/**
 * Handles operations such as creating and joining/subscribing to regular (non
 * Facebook) rooms.
 * 
 * 
 */
public class RegularRoomsManager implements NetworkManager.CommunicationsListener
{
	private static final String TAG = "RegularRoomsManager";
	private static RegularRoomsManager sInstance;
	private Context mContext;
	private static final String LOG_TAG = "Rooms Manager";

	/**
	 * Listeners are held through soft references, so this manager does not keep them reachable,
	 * and a reference may already be cleared when a response arrives.
	 */
	private SoftReference<RoomsManagerListener> mDataListener;
	private SoftReference<RoomsManagerListener> mFollowedRoomsListener;
	private SoftReference<RoomListener> mStatusListener;
	private List<Room> mRooms;
	private List<Room> mFollowedRooms;
	private Room mSelectedRoom;

	/**
	 * Lazily creates the shared instance on the first call; every later call returns that same
	 * instance.
	 */
	public static RegularRoomsManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new RegularRoomsManager();
		}

		return sInstance;
	}

	/**
	 * Returns the rooms by given location async, will result in receiving event
	 * notification to the listener.
	 * 
	 * 
	 * @param fbroomlist
	 * @param context
	 * @param listener
	 */
	public void getRoomsByLocation(String fbroomlist, Context context, RoomsManagerListener listener)
	{
		// Location is read once, when the request is made. The server receives the values current
		// at that moment.
		String latitude = LocationManagerHelper.getLatitude();
		String longitude = LocationManagerHelper.getLongitude();

		// soft reference to the listener, notified once the response is received
		mDataListener = new SoftReference<RoomsManagerListener>(listener);
		// mDataListener is shared with CreateNewRoom. A later request from either method replaces
		// it, so an earlier pending response reaches the newer listener.
		Server.getRoomsByLocationAsync(UserMe.getFbUserId(), latitude, longitude, fbroomlist, this, context);
	}

	/**
	 * listener.onNewRooms will be triggered for a list of rooms followed by
	 * that user some time later.
	 * 
	 * @param context
	 * @param listener
	 */
	public void getFollowedrooms(Context context, RoomsManagerListener listener)
	{
		// soft reference to the listener, notified once the response is received
		mFollowedRoomsListener = new SoftReference<RoomsManagerListener>(listener);
		// The current user's id is passed for both user arguments.
		Server.getFollowedRoomsAsync(UserMe.getFbUserId(), UserMe.getFbUserId(), this, context);
		
	}
	
	public SoftReference<RoomsManagerListener> getFollowedRoomsListener() {
		return mFollowedRoomsListener;
	}

	/**
	 * Replaces the listener that receives followed-room results and errors.
	 */
	public void setFollowedRoomsListener(SoftReference<RoomsManagerListener> mDataListenerFollowed) {
		this.mFollowedRoomsListener = mDataListenerFollowed;
	}
	/**
	 * Requests the server to create a room by the given details; the listener
	 * is notified with the result.
	 * 
	 * @param newRoomName
	 * @param category
	 * @param description
	 * @param isMoving
	 * @param context
	 * @param listener
	 */
	public void CreateNewRoom(String newRoomName, RoomCategory category, String description, String isMoving,
			Context context, RoomsManagerListener listener)
	{
		// Every new room is requested with this fixed distance string.
		String distance = "100";// TODO: set used distance
		String latitude = LocationManagerHelper.getLatitude();
		String longitude = LocationManagerHelper.getLongitude();

		// soft reference to the listener, notified once the response is received
		mDataListener = new SoftReference<RoomsManagerListener>(listener);
		mContext = context;

		Server.CreateRoomAsync(UserMe.getFbUserId(), newRoomName, category, description, latitude, longitude, distance,
				isMoving, this, context);
	}

	/** Creates RegularRoom */
	public static RegularRoom JoinSelectedRoom(String selectedRoomlatitude, String selectedRoomlongitude,
			String selectedRoomName, String selectedRoomId, String selectedRoomisMoving)
	{
		// Coordinates go through Double.parseDouble; null or a non-numeric string throws.
		RegularRoom room = new RegularRoom(Double.parseDouble(selectedRoomlatitude),
				Double.parseDouble(selectedRoomlongitude), selectedRoomName, selectedRoomId, selectedRoomisMoving);

		return room;
	}

	/**
	 * Regular rooms are searched first, then Facebook rooms. Ids are compared as decimal strings,
	 * so 42 matches "42" but not "042". Returns null when neither list holds the id.
	 */
	public Room getRoomById(long roomId)
	{
		String roomIdString = String.valueOf(roomId);
		if (mRooms != null)
		{
			for (Room r : mRooms)
				if (r.getRoomId().equals(roomIdString))
				{
					return r;
				}
		}

		// fall back to the Facebook rooms
		Vector<FacebookRoom> fbRooms = FacebookRoomsManager.getInstance().getPlaces();
		for (Room r : fbRooms)
		{
			if (r.getRoomId().equals(roomIdString))
			{
				return r;
			}
		}

		return null;
	}

	/** Notifies the Server that the User has left the room. */
	public void signoutRoom(long roomId, Context context)
	{
		// An unknown id is ignored and no server call is made.
		Room roomToLogin = getRoomById(roomId);

		if (roomToLogin != null)
		{
			roomToLogin.leaveRoomServer(context, roomToLogin);
			if (roomToLogin instanceof FacebookRoom)
			{
			}
		}
	}

	/**
	 * Handles received responses from the server according to their type:
	 * fetching a list of regular rooms according to the user location, creating
	 * a room, joining a room and fetching the followed rooms.
	 */
	public void onResponseReceived(BaseResponse response) throws FacebookError, JSONException
	{

		Log.d(LOG_TAG, "onResponseReceived");
		String responseString;
		// Request types handled here: 0 is rooms by location, 2 is create room, 6 is join room and
		// 18 is followed rooms. Any other type is ignored.
		switch (response.mRequestType)
		{

		// Getting a list of regular rooms according to the user location.
		case RequestType.GET_REGULAR_ROOMS_BY_LOCATION:
		{
			Log.d(LOG_TAG, "GET_REGULAR_ROOMS_BY_LOCATION");
			responseString = response.getStatusMessage();
			// The status message carries the XML body. It is parsed from the string's bytes in the
			// platform default charset.
			RoomsXmlParser parser = new RoomsXmlParser(responseString.getBytes());
			List<Room> rooms = parser.parse();
			if (!parser.getResponseStatus())
			{
				// no error is reported to the listener here
				Log.d(LOG_TAG, "GET_REGULAR_ROOMS_BY_LOCATION request failed!!");
			}
			else
			{
				if (rooms != null)
				{
					Log.d(LOG_TAG, rooms.toString());
					// The cached list is replaced only on a successful, non-null parse, so a
					// failed request keeps the previous rooms.
					mRooms = rooms;

					if (mDataListener != null && mDataListener.get() != null)
					{
						mDataListener.get().onNewRooms(rooms);
					}
				}
				else
				{
					Log.e(LOG_TAG, "error, no rooms!");
					// TODO: how can we know if there were no rooms that
					// returned or an error occured?
				}
			}

			break;
		}

		// Creating a room.
		case RequestType.CREATE_REGULAR_ROOM:
			Log.d(LOG_TAG, "CREATE_REGULAR_ROOM");
			responseString = response.getStatusMessage();

			RoomsXmlParser parser = new RoomsXmlParser(responseString.getBytes());
			List<Room> roomsList = parser.parse();
			if (!parser.getResponseStatus())
			{
				Log.d(LOG_TAG, "CREATE_REGULAR_ROOM request failed!!");
				if (mDataListener != null && mDataListener.get() != null)
				{
					mDataListener.get().onRoomsError(responseString);
				}
			}
			else
			{
				// TODO:should be handled in a generic way with the
				// case GET_REGULAR_ROOMS_BY_LOCATION!
				Log.d(LOG_TAG, roomsList.get(0).toString());

				// The created room's list goes to the same listener as location results and is not
				// added to mRooms.
				if (mDataListener != null && mDataListener.get() != null)
				{
					mDataListener.get().onNewRooms(roomsList);
				}
			}
			break;

		// Joining a room.
		case RequestType.JOIN_ROOM:
			Log.d(LOG_TAG, "JOIN ROOM");

			// TODO: inspect and use the response properly. Don't return true,
			// but the actual status...
			if (mStatusListener != null && mStatusListener.get() != null)
			{
				// Entry is reported as successful with no messages, whatever the response body
				// holds.
				mStatusListener.get().onRoomEntered(true, null);
			}

			break;

		// Fetching a list of followed rooms
		case RequestType.GET_FOLLOWED_ROOMS:
			Log.d(LOG_TAG, "GET_FOLLOWED_ROOMS");
			responseString = response.getStatusMessage();
			// This reuses the parser variable declared under case CREATE_REGULAR_ROOM, because cases
			// without braces share one scope.
			parser = new RoomsXmlParser(responseString.getBytes());
			List<Room> follwedRooms = parser.parse();
			if (!parser.getResponseStatus())
			{
				Log.d(LOG_TAG, "GET_FOLLOWED_ROOMS request failed!!");
				if(mFollowedRoomsListener!=null && mFollowedRoomsListener.get() != null)
				{
				mFollowedRoomsListener.get().onRoomsError(responseString);
				}
			}
			else
			{
				if (follwedRooms != null)
				{
					Log.d(LOG_TAG, follwedRooms.toString());
					// Once this is set, didQueryForFollowedRooms returns true, even for an empty
					// list.
					mFollowedRooms = follwedRooms;

					if (mFollowedRoomsListener != null && mFollowedRoomsListener.get() != null)
					{
						mFollowedRoomsListener.get().onNewRooms(follwedRooms);
					}
				}
				else
				{
					Log.e(LOG_TAG, "error, no rooms!");
					if (mFollowedRoomsListener != null && mFollowedRoomsListener.get() != null)
					{
						mFollowedRoomsListener.get().onRoomsError(responseString);
					}
				}
			}

			break;
		}

	}

	public void onError(BaseResponse response)
	{
		// A failed followed-rooms request is reported to its own listener, any other to
		// mDataListener.
		Log.e(TAG, "failed request: " + response.getStatusMessage() + " request type = " + response.mRequestType);

		// TODO: should return error or actual null rooms list?
		SoftReference<RoomsManagerListener> listener = response.mRequestType == RequestType.GET_FOLLOWED_ROOMS ? mFollowedRoomsListener : mDataListener;

		if (listener != null && listener.get() != null)
		{
			listener.get().onRoomsError(response.getStatusMessage());
		}
	}

	public Room getRoom(String roomId)
	{
		// Searches regular rooms only, not Facebook rooms. roomId must be non-null.
		for (Room room : mRooms)
		{
			if (roomId.equals(room.getRoomId()))
			{
				return room;
			}
		}

		return null;
	}

	/**
	 * Get all rooms known by the manager to date.
	 */
	public List<Room> getAllRooms()
	{
		return mRooms;
	}

	/**
	 * Get all user's followed rooms (received from the server).
	 */
	public List<Room> getFollowedRooms()
	{
		return mFollowedRooms;
	}

	/**
	 * Get a room currently selected by the user (not necessarily the room at
	 * which the user is currently located).
	 */
	public Room getCurrentSelectedRoom()
	{
		return this.mSelectedRoom;
	}

	/**
	 * Sets the room currently used by the user (not necessarily the room at
	 * which the user is currently located).
	 * 
	 * @param room
	 */
	public void setCurrentSelectedRoom(Room room)
	{
		this.mSelectedRoom = room;
	}

	/**
	 * Did we get rooms from the server?
	 */
	public boolean hasRooms()
	{
		// An empty list counts as having no rooms.
		return this.mRooms != null && this.mRooms.size() > 0;
	}

	/**
	 * Did we query to get followed rooms from the server?
	 */
	public boolean didQueryForFollowedRooms()
	{
		// True after any successful followed-rooms response, including one with zero rooms.
		return this.mFollowedRooms != null;
	}
}
