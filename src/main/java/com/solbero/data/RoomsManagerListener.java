/*
 * Callbacks that RegularRoomsManager holds only through soft references and fires with parsed
 * rooms or error text.
 */
package com.solbero.data;

import com.solbero.Room;

import java.util.List;

public interface RoomsManagerListener
{	
	void onNewRooms(List<Room> rooms);
	void onRoomsError(String errorMessage);
}
