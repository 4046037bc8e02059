package com.solbero.data;

import com.solbero.MessageText;
import com.solbero.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for entering, leaving, subscribing to and following a room, and for its members or
 * messages changing.
 */
public interface RoomListener
{
	void onRoomExited(boolean succeeded);
	// TODO: what does "succeeded" mean here?

	void onRoomEntered(boolean succeeded, ArrayList<MessageText> messages); // TODO: why pass succeeded? Seems always to be true.

	void onRooms(List<Room> facebookRooms);

	/**
	 * Called each time the room (any used and subscribed room) members have
	 * changed.
	 */
	void onMembersChanged();

	void onMessagesChanged();

	void onRoomError(String errorMessage);

	void onRoomSubscribed(boolean succeeded);

	void onRoomFollowed();
	
	void onRoomUnFollwed();
	
}
