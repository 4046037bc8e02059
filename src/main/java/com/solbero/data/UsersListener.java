/*
 * Callbacks reporting room members added, as RoomMember objects, and departures, as plain strings.
 */
package com.solbero.data;

import com.solbero.RoomMember;

import java.util.List;

public interface UsersListener
{
	void onUsersAdded(List<RoomMember> roomsMembers);
	void onUsersLeft(List<String> userLeaveEventList);

}
