/*
 * Regular room, tagged roomType "r". A check-in runs Room's server check-in and then posts
 * msgToPost with the room name through the Facebook helper. The rooms, follow and subscribe
 * callbacks are ignored.
 */
package com.solbero;

import android.content.Context;

import com.solbero.data.RoomListener;
import com.solbero.utils.facebook.FacebookApiHelper;

import java.util.List;

public class RegularRoom extends Room {
	
	public RegularRoom () {
		super();
		roomType = "r";
	}
	
	public RegularRoom(double latitude, double longitude,
			String name, String roomId, String isMoving) {
		super(latitude, longitude, name, roomId, isMoving, 0);
		roomType = "r";
	}
	
	
	
	@Override
	public void CheckIn(String msgToPost, Context context, RoomListener roomListener) {
		super.CheckinServer(context, roomListener);
		FacebookApiHelper.postCheckinRegularRoom(msgToPost, this.roomName);

	}

	
	@Override
	public void onRooms(List<Room> rooms) {
		
	}
	
	@Override
	public void onRoomFollowed() {}

	@Override
	public void onRoomUnFollwed() {}

	@Override
	public void onRoomSubscribed(boolean isSubscribed) {}

}
