package com.solbero.communication;

/**
 * Integer codes that name each kind of server request. FBRequest stores one in mRequestType and
 * passes it into its HttpWorkerResponse together with the result. The codes run without gaps from
 * 0 to 38, and each value is unique.
 */
public interface RequestType {

	/**
	 * Counting starts at zero, so a value of 0 is itself a valid request code.
	 */
	public static final int 	GET_REGULAR_ROOMS_BY_LOCATION = 0;

	public static final int 	GET_FB_ROOMS_BY_LOCATION = 1;

	public static final int 	CREATE_REGULAR_ROOM = 2;

	public static final int 	SEND_MSG = 3;
	
	public static final int 	GET_PEOPLE_IN_ROOM = 4;
	
	public static final int 	LEAVE_ROOM = 5;
	
	public static final int 	JOIN_ROOM = 6;
	
	public static final int 	CREATE_PRIVATE_ROOM = 7;

	public static final int 	UPDATE_ROOM_LOCATION = 8;
	
	public static final int 	REGISTER_SERVER = 9;
	
	public static final int 	LOGIN_SERVER = 10;
	
	public static final int 	LOGOUT_SERVER = 11;
	
	public static final int 	GET_PRIVATE_ROOMS = 12;
	
	public static final int 	GET_NEW_MESSAGES = 13;
	
	public static final int 	INVITE_ALL = 14;
	
	public static final int 	FOLLOW_ROOM = 15;
	
	public static final int 	UNFOLLOW_ROOM = 16;
	
	public static final int 	CHECKIN = 17;
	
	public static final int 	GET_FOLLOWED_ROOMS = 18;
	
	public static final int 	GET_NEAR_BY_PEOPLE = 19;
	
	public static final int 	INVITE_SPECIFIC = 20;
	
	public static final int 	RATE_ROOM = 21;
	
	public static final int 	GET_FOLLOWERS = 22;
	
	public static final int 	GET_CHECKINERS = 23;
	
	public static final int 	GET_RATERS = 24;
	
	public static final int 	GET_USERS_STATUS = 25;

    public static final int     LIKE_MSG = 26;

    public static final int     UNLIKE_MSG = 27;

    public static final int     DISLIKE_MSG = 28;

    public static final int     UNDISLIKE_MSG = 29;

    public static final int     GET_LIKE_MSG = 30;

    public static final int     GET_DISLIKE_MSG = 31;
	
	public static final int     FB_POST_CREATE_ROOM = 32;
	
	public static final int     GET_ROOM_INFO = 33;
	
	public static final int     SEND_DEVICE_TOKEN = 34;
	
	public static final int     GET_USER_INFO_FB = 35;
	
	public static final int     UPDATE_USER_LOCATION = 36;
	
	public static final int     SUBSCRIBE_TO_ROOM = 37;
	
	/**
	 * Highest code in use; a new type should take 39 so that no two constants share a value.
	 */
	public static final int     UNSUBSCRIBE_TO_ROOM = 38;
	
}
