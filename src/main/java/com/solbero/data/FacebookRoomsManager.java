/*
 * Keeps one shared list of nearby Facebook places and the selected room. Places come in through
 * getFacebookRoomsByLocation, which fetches them directly, or through setPlaces, which posts
 * NEW_ROOMS_MESSAGE with the list to the stored handler. getFacebookRoomsByLocationAsync stores
 * that handler before starting the fetch, or sends INVALID_LOCATION_MESSAGE at once if the
 * location has not been refreshed. getRoomById searches whatever list is current, and static
 * helpers turn place data into FacebookRoom objects.
 */
package com.solbero.data;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solbero.FacebookRoom;
import com.solbero.LocationManagerHelper;
import com.solbero.PlaceFb;
import com.solbero.Room;
import com.solbero.ui.fragments.RoomsFragment;
import com.solbero.utils.facebook.FacebookApiHelper;

import java.util.Vector;

public class FacebookRoomsManager {

	public static final String FACE_BOOK_LOCATIONS_UPDATE_ACTION =
			"com.solbero.facebook_locations_update";
	
	private static final String LOG_TAG = "MyLogs";
	/**
	 * Each fetch or setPlaces replaces this list as a whole rather than merging into it, and it
	 * may become null.
	 */
	private Vector<FacebookRoom> mPlaces;
	private Room mSelectedRoom;
	/**
	 * Set by the last async fetch or by setRoomsHandler; setPlaces posts to whichever handler was
	 * stored last.
	 */
	private Handler mHandler; 
	
	public final static int FETCH_FB_LOCATIONS_SUCCESS = 0;
	public final static int FETCH_FB_LOCATIONS_FAILED = 1;
	
	public FacebookRoomsManager() {
		mPlaces = new Vector<FacebookRoom>();
	}
	
	private static FacebookRoomsManager mInstance; 
	
	/**
	 * Created on first call; the lock keeps two threads from making separate instances through
	 * this method.
	 */
	public static synchronized FacebookRoomsManager getInstance() {
		
		if(mInstance == null) {
			mInstance = new FacebookRoomsManager();
		}
		
		return mInstance;
	}
	
	
	public void getFacebookRoomsByLocation() {
		String latitude = LocationManagerHelper.getLatitude();
		String longitude = LocationManagerHelper.getLongitude();
		
		// A null result still replaces the old list, and then no update is sent.
		mPlaces = FacebookApiHelper.getFacebookNearByPlaces(latitude, longitude);
		
		if(mPlaces != null) {
			Log.d(LOG_TAG, "found " + mPlaces.size() + " places");
			sendFBPlacesUpdates();
		}
		
	}

	private void sendFBPlacesUpdates() {
		Intent intent = new Intent(FACE_BOOK_LOCATIONS_UPDATE_ACTION);
	}
	
public void getFacebookRoomsByLocationAsync(Handler handler) {
		
		// Coordinates are read only after the location helper reports a refresh; otherwise the
		// caller hears back at once.
		boolean hasUpdated = LocationManagerHelper.getInstance().hasRefreshedLocation(); 
		
		if(hasUpdated) {
			String latitude = LocationManagerHelper.getLatitude();
			String longitude = LocationManagerHelper.getLongitude();
			
			// Stored before the fetch starts so setPlaces can reach this handler when results come
			// in.
			mHandler = handler;
			FacebookApiHelper.getFacebookNearByPlacesAsync(latitude, longitude);
			
		}else {
			
			// location has not been refreshed yet
			Message msg = handler.obtainMessage();
			msg.what = RoomsFragment.INVALID_LOCATION_MESSAGE;
			handler.sendMessage(msg);
		}
		
	}
	
	public void setRoomsHandler(Handler handler) {
		mHandler = handler;
	}
	
	public static FacebookRoom JoinSelectedRoom(PlaceFb selectedFbRoom)
	{
		// Coordinates are parsed with Double.parseDouble, so "52.5" becomes 52.5, while a
		// non-numeric string throws NumberFormatException and null throws NullPointerException.
		FacebookRoom selectedFBRoom = new FacebookRoom(
				Double.parseDouble(selectedFbRoom.getLatitude()),
				Double.parseDouble(selectedFbRoom.getLongitude()),
				selectedFbRoom.getName(),
				selectedFbRoom.getPlaceId()
				);
		
		return selectedFBRoom; 
	}
	
public static FacebookRoom JoinSelectedRoom2(PlaceFb selectedFbRoom)
{
			// Builds the same room as JoinSelectedRoom(PlaceFb).
			FacebookRoom selectedFBRoom = new FacebookRoom(
					Double.parseDouble(selectedFbRoom.getLatitude()),
					Double.parseDouble(selectedFbRoom.getLongitude()),
					selectedFbRoom.getName(),
					selectedFbRoom.getPlaceId()
					);
			
			return selectedFBRoom; 
		}
		
		public static FacebookRoom JoinSelectedRoom(String selectedRoomlatitude, String selectedRoomlongitude,
				String selectedRoomName, String selectedRoomId, String selectedRoomisMoving)
		{
			// Same conversion from separate strings, with the same parsing rules.
			FacebookRoom selectedFBRoom = new FacebookRoom(
					Double.parseDouble(selectedRoomlatitude),
					Double.parseDouble(selectedRoomlongitude),
					selectedRoomName,
					selectedRoomId
					);
			
			return selectedFBRoom; 
	
	}
	
	
	public Room getRoomById(String roomId) {
		
		// A null or empty list, or an id not found, gives null; with duplicate ids the first match
		// in list order wins.
		if(mPlaces != null &&  !mPlaces.isEmpty()) {
			
			for (FacebookRoom room : mPlaces) {
				
				if(room.getRoomId().equals(roomId)) {
					return room;
				}
				
			}
			
		}
		
		return null;
	}

	public Vector<FacebookRoom> getPlaces() {
		return mPlaces;
	}

	public void setPlaces(Vector<FacebookRoom> places) {
		// Kept by reference; the message is posted only when both list and handler are non-null,
		// and msg.obj is this same list.
		mPlaces = places;
		
		// Notify handlers
		if(mPlaces != null  && mHandler != null) {
			
			Message msg = mHandler.obtainMessage();
			Log.d(LOG_TAG, "found " + mPlaces.size() + " places");
			// facebook places list updated
			msg.what = RoomsFragment.NEW_ROOMS_MESSAGE;
			msg.obj = places;
			msg.sendToTarget();
			
		}
		
	}

	public Room getSelectedRoom() {
		return mSelectedRoom;
	}

	public void setSelectedRoom(Room selectedRoom) {
		this.mSelectedRoom = selectedRoom;
	}

}
