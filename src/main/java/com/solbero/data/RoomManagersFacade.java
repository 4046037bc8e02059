package com.solbero.data;

import com.solbero.Room;

/**
 * A facade for different room managers.
 * 
 */
public class RoomManagersFacade {

	/**
	 * Get a room of a requested type and id from all the rooms the currently
	 * exist (relative to the user's current location)
	 * 
	 * @param type
	 *            "f" for a Facebook room, "r" for a regular room
	 * @param roomId
	 * @return the room, or null for an unknown type
	 */
	public static Room getRoom(String type, String roomId) {
		
		// rooms managed by the Facebook room manager
		if(type.equals("f")) {
			return FacebookRoomsManager.getInstance().getRoomById(roomId);
		}
		// rooms managed by the regular room manager
		else if(type.equals("r")) {
			// For "r" the id must be a decimal number; "abc" makes Long.valueOf throw
			// NumberFormatException. A null type throws before either branch.
			return RegularRoomsManager.getInstance().getRoomById(Long.valueOf(roomId));
		}
		else {
			return null;
		}
	}
}
