/*
 * Chat room between private members, built on Room with roomType "p", the moving flag fixed at
 * "NO" and the last Room argument at 0. It adds an online flag and an unread-message counter:
 * callers raise the counter with increaseNumOfNewMsgs and clear it with ressetNumOfnewMsgs.
 * CheckIn and every RoomListener callback do nothing.
 */
package com.solbero;

import android.content.Context;

import com.solbero.data.RoomListener;

import java.util.ArrayList;
import java.util.List;

public class PrivateRoom extends Room { 

	private int numOfnewMsgs = 0;
	/**
	 * Package-private, so same-package code can read or write it without the accessors.
	 */
	boolean isOnline;

	/**
	 * Sets no roomType here, so the value is whatever Room's no-argument constructor leaves.
	 */
	public PrivateRoom () {
		super();
		isOnline = true;
	}
	
	public PrivateRoom(double latitude, double longitude,
			String name, String roomId) {
		super(latitude, longitude, name, roomId, "NO", 0);
		isOnline = true;
		roomType = "p";
	}
	
	/**
	 * Unlike the other two constructors, this one leaves isOnline at its default false.
	 */
	public PrivateRoom(String name, String roomId) {
		super(0.0, 0.0, name, roomId, "NO", 0);
		roomType = "p";
	} 
	
	@Override
	public void CheckIn(String msgToPost, Context context,
			RoomListener roomListener) {
			
	}

	public boolean isOnline() {
		return isOnline;
	}
	
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	} 	

	@Override
	public void onRooms(List<Room> rooms) {}

	@Override
	public void onRoomError(String errMessage) {}

	@Override
	public void onRoomEntered(boolean isLocal, ArrayList<MessageText> messageDb) {}

	@Override
	public void onRoomExited(boolean isLocal) {}

	@Override
	public void onMessagesChanged() {}

	@Override
	public void onMembersChanged() {}

	@Override
	public void onRoomFollowed() {}

	@Override
	public void onRoomUnFollwed() {}

	@Override
	public void onRoomSubscribed(boolean isSubscribed) {}

	public int getNumOfnewMsgs() {
		return numOfnewMsgs;
	}

	public void setNumOfnewMsgs(int numOfnewMsgs) {
		this.numOfnewMsgs = numOfnewMsgs;
	}
	
	public void ressetNumOfnewMsgs() {
		numOfnewMsgs = 0;
	}
	
	public void increaseNumOfNewMsgs() {
		numOfnewMsgs++;
	}
}
