/*
 * Chat message carrying a room invitation: the room's id, name and type, the inviting user's name
 * and a timestamp, with the sender id held by ChatinMessage. Every field has a setter except the
 * timestamp, which is fixed once constructed.
 */
package com.solbero.data.xml;

import com.solbero.ChatinMessage;

public class MessageAdminRoomInvite extends ChatinMessage{
	private String roomId;
	private String roomName;
	private String roomType;
	private String invitorName;
	/**
	 * The default of 1 is always replaced by the constructor argument, which may be null.
	 */
	private Long timeStamp = (long) 1;
	
	public MessageAdminRoomInvite(String fromFBId, String roomId,
			String roomName, String roomType, String invitorName, Long timeStamp) {
		super(fromFBId, 0);
		this.roomId = roomId;
		this.roomName = roomName;
		this.roomType = roomType;
		this.invitorName = invitorName;
		this.timeStamp = timeStamp;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getInvitorName() {
		return invitorName;
	}
	public void setInvitorName(String invitorName) {
		this.invitorName = invitorName;
	}
	public Long getTimeStamp() {
		return timeStamp;
	}
	
	@Override
	public String toString() {
		// Reports the sender id as invitorId and leaves out the timestamp.
		return "MessageAdminRoomInvite [roomId=" + roomId + ", roomName="
				+ roomName + ", roomType=" + roomType + ", invitorName="
				+ invitorName + ", invitorId=" + this.getFromFbId()+ "]";
	}
	
	
}
