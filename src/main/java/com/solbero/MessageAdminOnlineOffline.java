/*
 * Notice that the partner in a private room went online or offline, carrying that room's id.
 */
package com.solbero;

/**
 * A private-room partner went online or offline.
 */
public class MessageAdminOnlineOffline extends ChatinMessage
{
	private String room_id;
	private boolean online;

	public MessageAdminOnlineOffline(String fbId, String privateRoomId, boolean online)
	{
		// This notice always carries a checksum of 0.
		super(fbId, 0);
		this.room_id = privateRoomId;
		this.online = online;
	}

	public String getRoom_id()
	{
		return room_id;
	}

	public boolean isOnline()
	{
		return online;
	}
}
