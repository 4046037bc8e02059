/*
 * Carries an invitation to a private room. On top of the sender id and checksum kept by
 * ChatinMessage, it holds the room id and the admin's id and name as plain strings.
 */
package com.solbero;

public class MessagesAdminPrivateInvite extends ChatinMessage {

	private String roomId;
	private String roomAdminId;
	private String roomAdminName;
	
	/**
	 * Leaves roomId, roomAdminId and roomAdminName null until the setters fill them.
	 */
	public MessagesAdminPrivateInvite(String fbId, int checkSum) {
		super(fbId, checkSum);
	}
	
	public MessagesAdminPrivateInvite(String fbId, String roomId,
			String roomAdminId, String roomAdminName, int checkSum) {
		super(fbId, checkSum);
		this.roomId = roomId;
		this.roomAdminId = roomAdminId;
		this.roomAdminName = roomAdminName;
		
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomAdminId() {
		return roomAdminId;
	}

	public void setRoomAdminId(String roomAdmin) {
		this.roomAdminId = roomAdmin;
	}

	public String getRoomAdminName() {
		return roomAdminName;
	}

	public void setRoomAdminName(String roomAdminName) {
		this.roomAdminName = roomAdminName;
	}

	@Override
	public String toString() {
		return "MessagesAdminPrivateInvite [roomId=" + roomId + ", roomAdminId="
				+ roomAdminId + ", roomAdminName=" + roomAdminName + "]";
	}
	
}
