/*
 * Admin message that carries a like count as a string for a room. The server id is written into
 * the inherited mServerId field.
 */
package com.solbero;

public class MessageAdminLike extends ChatinMessage
{
	private String room_id;
	/**
	 * Kept as text, so any numeric use has to parse it.
	 */
	private String num_like;

	public MessageAdminLike(String fbId, int checkSum, String room_id, long serverId, String num_like)
	{
		super(fbId, checkSum);
		this.room_id = room_id;
		mServerId = serverId;
		this.num_like = num_like;
	}

	public String getRoom_id()
	{
		return room_id;
	}

	public void setRoom_id(String room_id)
	{
		this.room_id = room_id;
	}

	public String getNum_like()
	{
		return num_like;
	}

	public void setNum_like(String num_like)
	{
		this.num_like = num_like;
	}

	@Override
	public String toString()
	{
		return "MessageAdminLike [room_id=" + room_id + ", num_like=" + num_like + "serverId=" + mServerId + "]";
	}
}
