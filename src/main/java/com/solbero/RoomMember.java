/*
 * Holds one room member as a plain bean: user id, name, online and invited flags, and badge,
 * check-in and star counts. The string setters let parsed text set the flags.
 */
package com.solbero;

public class RoomMember {

	private String fbUserId;
	private String name;
	private boolean isOnline;
	private boolean isInvited;
	private int numOfBadges;
	private int currentRoomNumOfCheckins;
	private int currentRoomNumOfStarsRated;
	
	/**
	 * Uses a placeholder id and name, with the counts at 0 and isInvited at false.
	 */
	public RoomMember() {
		fbUserId = "12345";
		name = "defaultName";
		isOnline = true;		
		this.isOnline = true;
	} 
	
	public RoomMember(String fbUserId, String name, boolean isOnline) {
		this.fbUserId = fbUserId;
		this.name = name;
		this.isOnline = isOnline;
		numOfBadges = 0;
		currentRoomNumOfCheckins = 0;
		currentRoomNumOfStarsRated = 0;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public void setFbUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOnline() {
		return isOnline;
	}
	
	/**
	 * Only the exact string "false" gives false. Any other text, including "False" or an empty
	 * string, gives true, and a null argument throws NullPointerException.
	 */
	public void setOnlineStr(String isOnlineStr) {
		if (isOnlineStr.equals("false")) {
			this.setOnline(false);
		} else {
			this.setOnline(true);			
		}
	}
	
	/**
	 * Same rule as setOnlineStr: anything but exactly "false" marks the member invited, and null
	 * throws.
	 */
	public void setIsInvitedStr(String isInvited) {
		if (isInvited.equals("false")) {
			this.setIsInvited(false);
		} else {
			this.setIsInvited(true);			
		}
	}

	public void setIsInvited (boolean isInvited) {
		this.isInvited = isInvited;
	}
	
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	/**
	 * The badge count has no getter and is only visible through toString.
	 */
	public void setNumOfBadges(int badges) {
		this.numOfBadges = badges;
	}
	
	public void SetNumOfRoomCheckins(int currentRoomNumOfCheckins) {
		this.currentRoomNumOfCheckins = currentRoomNumOfCheckins;
	}
	
	public void SetNumOfRoomStars(int currentRoomNumOfStarsRated) {
		this.currentRoomNumOfStarsRated = currentRoomNumOfStarsRated;
	}

	public int getNumOfRoomCheckins() {
		return currentRoomNumOfCheckins;
	}
	
	public int getNumOfRoomStars() {
		return currentRoomNumOfStarsRated;
	}

	@Override
	public String toString() {
		// isInvited is not included in this text.
		return "RoomMember [fbUserId=" + fbUserId + ", name=" + name
				+ ", isOnline=" + isOnline + ", numOfBadges=" + numOfBadges + ", currentRoomNumOfCheckins="
				+ currentRoomNumOfCheckins + ", currentRoomNumOfStarsRated=" + currentRoomNumOfStarsRated +"]";
	}
	
}
