/*
 * Admin message that carries a dislike count as a string for a room, along with the server id,
 * which the constructor writes into the inherited mServerId.
 */
package com.solbero;

public class MessageAdminDisLike extends ChatinMessage
{
	private String room_id;
	private String num_disLike;

	public MessageAdminDisLike(String fbId, int checkSum, String room_id, long serverId, String num_disLike)
	{
		super(fbId, checkSum);
		this.room_id = room_id;
		mServerId = serverId;
		this.num_disLike = num_disLike;
	}

	public String getRoom_id()
	{
		return room_id;
	}

	public void setRoom_id(String room_id)
	{
		this.room_id = room_id;
	}

	/**
	 * Returns the dislike count, despite the getter's name.
	 */
	public String getNum_like()
	{
		return num_disLike;
	}

	public void setNum_like(String num_like)
	{
		this.num_disLike = num_like;
	}

	@Override
	public String toString()
	{
		return "MessageAdminDisLike [room_id=" + room_id + ", num_disLike=" + num_disLike + "serverId=" + mServerId + "]";
	}
}
