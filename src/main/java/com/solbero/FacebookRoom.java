/*
 * A room whose type code is "f", built from coordinates or from a PlaceFb whose latitude and
 * longitude strings are parsed to doubles. Checking in is handed to the base Room server check-in.
 * The room-list and follow callbacks do nothing in this type.
 */
package com.solbero;

import android.content.Context;

import com.solbero.data.RoomListener;

import java.util.List;

public class FacebookRoom extends Room
{
	public FacebookRoom()
	{
		super();
		// MessageHandler treats "f" and "r" as the public room types.
		roomType = "f";
	}

	public FacebookRoom(double latitude, double longitude, String roomName, String roomId)
	{
		super(latitude, longitude, roomName, roomId, "NO", 0);
		roomType = "f";
	}

	@Override
	public void onRooms(List<Room> facebookRooms)
	{
	}

	@Override
	public void onRoomFollowed()
	{

	}

	@Override
	public void onRoomUnFollwed()
	{

	}

	@Override
	public void onRoomSubscribed(boolean isSubscribed)
	{

	}

	public FacebookRoom(PlaceFb place)
	{
		// Double.parseDouble throws NumberFormatException for non-numeric text and
		// NullPointerException for a null string, so the place must carry both coordinates.
		super(Double.parseDouble(place.latitude), Double.parseDouble(place.longitude), place.name, place.placeID, "NO", 0);
		roomType = "f";
		setCategory(place.getCategory());
	}

	@Override
	public void CheckIn(String msgToPost, Context context, RoomListener roomListener)
	{
		// msgToPost is not used; only the context and listener reach the server check-in.
		super.CheckinServer(context, roomListener);
		
		new PlaceFb(roomName, roomId,  longitude+"" , latitude+"",getCategory().toString());
	}

}
