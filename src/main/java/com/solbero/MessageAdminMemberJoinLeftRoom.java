/*
 * Notice that a member joined or left a room, carrying the room's id and type and the member's
 * name. The sender id and checksum go to ChatinMessage, and every field is set once in the
 * constructor and read through getters.
 */
package com.solbero;

/**
 * A member joined or left a room.
 */
public class MessageAdminMemberJoinLeftRoom extends ChatinMessage
{
	private String room_id;
	private String room_type;
	private String member_name;
	/**
	 * True for a join, false for a leave.
	 */
	private boolean join;

	public MessageAdminMemberJoinLeftRoom(String fbId, String roomId, String roomType, String memberName, boolean isJoin, int checkSum)
	{
		super(fbId, checkSum);
		this.room_id = roomId;
		this.room_type = roomType;
		this.member_name = memberName;
		this.join = isJoin;
	}

	public String getRoom_id()
	{
		return room_id;
	}

	public String getRoom_type()
	{
		return room_type;
	}

	public String getMember_name()
	{
		return member_name;
	}

	public boolean isJoin()
	{
		return join;
	}
}
