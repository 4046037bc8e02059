/*
 * Holds the client-side state of one chat room (place, identity, members, authors of messages, the
 * message list and counters) and sends the room's requests to the server. Most request methods
 * first store the caller's listener, then pass this room to a Server async call as the response
 * callback. onResponseReceived later switches on the response's request type, parses the XML body,
 * updates shared state such as members, mIsJoined and mSubscribed, and notifies the stored
 * listener. Because each request overwrites the stored listener, a response reaches whichever
 * caller made the latest request of that listener kind.
 */
package com.solbero;

import android.content.Context;
import android.util.Log;

import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.MessageManager;
import com.solbero.data.RoomCategory;
import com.solbero.data.RoomListener;
import com.solbero.data.UsersListener;
import com.solbero.data.xml.CreatePrivateRoomXmlParser;
import com.solbero.data.xml.GetCheckinersXmlParser;
import com.solbero.data.xml.GetLikeMsgsXmlParser;
import com.solbero.data.xml.GetMembersXmlParser;
import com.solbero.data.xml.GetMsgsXmlHandler;
import com.solbero.data.xml.GetNearByPeopleXmlParser;
import com.solbero.data.xml.GetRatersXmlParser;
import com.solbero.data.xml.JoinRoomXmlParser;
import com.solbero.ui.LoginActivity;
import com.solbero.utils.LogTag;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;

/**
 * The room is its own network callback and can also act as its own RoomListener, so the
 * RoomListener overrides below skip forwarding when mListener is this room, which would otherwise
 * call back into itself without end.
 */
public abstract class Room implements NetworkManager.CommunicationsListener, MessageManager.MessagesListener,
		RoomListener {

	public final static String REGULAR_ROOM = "r"; // regular Room
	public final static String PRIVATE_ROOM = "p"; // private Room
	public final static String FACEBOOK_ROOM = "f"; // facebook Room
	private final static String DefaultRoomName = "DefaultRoomName";
	private final static String DefaultRoomId = "123";

	private static final String LOG_TAG = "MyLogs";
	private static final String TAG = "Room";
	/**
	 * Coordinates held by the room; the location update request sends the device's current
	 * position from LocationManagerHelper instead of these fields.
	 */
	protected double latitude;
	protected double longitude;
	protected String roomName;
	protected String roomId;
	protected String roomType;
	/**
	 * A text flag rather than a boolean; the no-arg constructor starts it as "NO".
	 */
	private String isMoving;
	/**
	 * A stored count set from outside, kept apart from the members table, so it can differ from
	 * members.size().
	 */
	private int memberCount;
	/**
	 * Members keyed by Facebook user id; putting a member with an existing id replaces the older
	 * entry.
	 */
	private Hashtable<String, RoomMember> members;
	/**
	 * Authors of messages in this room, keyed by Facebook user id, filled by addNewWriter as
	 * messages arrive.
	 */
	private Hashtable<String, RoomMember> writers;
	/**
	 * Receives RoomListener callbacks for the most recent request that stored a listener; it is
	 * held strongly, unlike the UsersListener fields.
	 */
	public RoomListener mListener;
	private boolean mIsJoined;
	/**
	 * A Vector, so single calls are synchronized, but iteration in onRefreshMessageList is not
	 * guarded against changes from another thread.
	 */
	private Vector<MessageText> messagesVecotr;
	/**
	 * Starts at -1 in both constructors.
	 */
	int lastId;
	private RoomCategory category;
	private int numOfCheckins;
	private boolean isFollowed;
	private boolean checkedIn;
	private String description;
	private int numOfraters;
	private float stars;
	private boolean isRated;
	/**
	 * Soft references let the garbage collector reclaim these user-list listeners, so a response
	 * that arrives after collection is dropped without notice.
	 */
	private SoftReference<UsersListener> mUsersListener;
	private int numOffollowings;
	private String mRoomImageId;
	private MessageText mLastMessage;
	private SoftReference<UsersListener> mFollowersListener;
	private SoftReference<UsersListener> mChckinersListener;
	private SoftReference<UsersListener> mRatersListener;
	private SoftReference<UsersListener> mLikersListener;
	/**
	 * Set from the join response and from subscribe or unsubscribe responses.
	 */
	private boolean mSubscribed;

	/**
	 * Every field gets a defined default here, including an empty description and the Custom
	 * category.
	 */
	public Room() {
		this.latitude = 0;
		this.longitude = 0;
		this.roomName = DefaultRoomName;
		this.roomId = DefaultRoomId;
		this.isMoving = "NO";
		this.roomType = REGULAR_ROOM;
		this.memberCount = 0;
		this.lastId = -1;
		this.category = RoomCategory.Custom;
		this.numOfCheckins = 0;
		this.isFollowed = false;
		this.checkedIn = false;
		this.description = "";
		this.numOfraters = 0;
		this.stars = 0;
		this.mIsJoined = false;

		setMessagesVecotr(new Vector<MessageText>());
		setMembers(new Hashtable<String, RoomMember>());
		setWriters(new Hashtable<String, RoomMember>());
	}

	/**
	 * Unlike the no-arg constructor, this one leaves roomType, category and description at Java
	 * defaults (null), so callers set roomType before any request that sends it; joinRoomServer
	 * would send the category as the text "null".
	 */
	public Room(double latitude, double longitude, String roomName,
			String roomId, String isMoving, int memberCount) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.roomName = roomName;
		this.roomId = roomId;
		this.isMoving = isMoving;
		this.memberCount = memberCount;
		this.lastId = -1;
		this.mIsJoined = false;

		setMessagesVecotr(new Vector<MessageText>());
		setMembers(new Hashtable<String, RoomMember>());
		setWriters(new Hashtable<String, RoomMember>());
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getIsMoving() {
		return isMoving;
	}

	public void setIsMoving(String isMoving) {
		this.isMoving = isMoving;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public boolean isJoined() {
		return mIsJoined;
	}

	public void setIsJoined(boolean isJoined) {
		mIsJoined = isJoined;
	}

	// ********************* SERVER COMMUNICATIONS METHODS ******************************
	public void CheckinServer(Context context, RoomListener listener) {
		// Each request passes the current user's Facebook id with roomId and roomType, so those
		// fields must hold the target room's values before the call.
		mListener = listener;
		Server.checkinServerAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	/**
	 * Raters arrive through GET_RATERS in onResponseReceived and are delivered only if the list is
	 * non-empty.
	 */
	public void getRatersServer(Context context, UsersListener listener) {
		mRatersListener = new SoftReference<UsersListener>(listener);
		Server.getRatersServerAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	public void rateRoom(int stars, Context context, RoomListener listener) {
		mListener = listener;
		Server.rateRoomServerAsync(UserMe.getFbUserId(), stars, roomId, roomType, this, context);
	}

	/**
	 * The caller supplies messageId; the SEND_MSG response is only logged, with no listener
	 * callback.
	 */
	public void SendMessage(String newMsg, long messageId, Context context, RoomListener listener) {
		mListener = listener;

		Server.sendMessageAsync(UserMe.getFbUserId(), roomId, messageId, newMsg, roomType, this, context);
	}

	/**
	 * The listener argument is not stored, and the coordinates come from LocationManagerHelper as
	 * strings.
	 */
	public void updateRoomLocactionServer(Context context, RoomListener listener) {
		String updatedLatitude = LocationManagerHelper.getLatitude();
		String updatedLongitude = LocationManagerHelper.getLongitude();

		Server.updateRoomLocactionServerAsync(UserMe.getFbUserId(), roomId, updatedLatitude, updatedLongitude, this, context);
	}

	public void getPeopleInRoomFromServer(Context context, RoomListener listener) {
		mListener = listener;
		Server.getPeopleInRoomAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	public void inviteAllToRoom(Context context, RoomListener listener) {
		mListener = listener;
		Server.inviteAllSeverAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	/**
	 * Sends one invite request per id, and each call sets mListener to room, so the last invite's
	 * listener stays stored.
	 */
	public void invitePeopleToRoom(Vector<String> selectedMembersToInvite, Context context, Room room) {

		for (String personIdToSend : selectedMembersToInvite) {
			inviteSpecificToRoom(personIdToSend, context, room);
		}
	}

	public void inviteSpecificToRoom(String otherPersonId, Context context, RoomListener listener) {
		mListener = listener;
		Server.invitespecific(UserMe.getFbUserId(), otherPersonId, roomId, roomType, this, context);
	}

	public void leaveRoomServer(Context context, RoomListener listener) {
		mListener = listener;
		Server.leaveRoomServerAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	public void followRoomServer(Context context, RoomListener listener) {
		mListener = listener;
		Server.followRoomServerAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	public void getCheckiners(Context context, UsersListener listener) {
		mChckinersListener = new SoftReference<UsersListener>(listener);
		Server.getCheckinersServerAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	public void unFollowRoomServer(Context context, RoomListener listener) {
		mListener = listener;
		Server.unFollowRoomServerAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	/**
	 * Takes no listener, so the JOIN_ROOM response is reported to whatever mListener an earlier
	 * request left in place.
	 */
	public void joinRoomServer(Context context) {
		Server.joinRoomServerAsync(UserMe.getFbUserId(), roomId, roomName,
				roomType, LocationManagerHelper.getLongitude(),
				LocationManagerHelper.getLatitude(),
				String.valueOf(getCategory()), this, context);
	}

	/**
	 * Does nothing for the user's own id, and only logs when a private talk with that person
	 * already exists; otherwise this room becomes its own listener for the create request.
	 */
	public void createPrivateRoom(String personTochatWithId, Context context) {
		if (UserMe.getFbUserId().equals(personTochatWithId)) {
			Log.d(LOG_TAG, "click on myself =: " + personTochatWithId);
		} else {
			String roomId = isPrivateTalkExists(personTochatWithId);
			if (!roomId.equals("0")) {
				Log.d(LOG_TAG, "roomId: " + roomId);
			} else {
				mListener = this;
				CreatePrivateRoomServer(personTochatWithId, context, this);
			}
		}
	}

	/**
	 * Scans the private rooms held in LoginActivity.privateRoomsHash and returns the id of the
	 * first one containing memberId, or "0" when none does; Hashtable order is unspecified, so
	 * with several matches which id comes back is not fixed.
	 */
	public String isPrivateTalkExists(String memberId) {
		// iterate through private Rooms
		PrivateRoom tmpPrivatRoom;
		String tmpRoomIdKey;
		String roomId = "0"; // 0 means the talk doesn't exists
		Set<String> keys = LoginActivity.privateRoomsHash.keySet();
		Iterator<String> i = keys.iterator();
		Log.d(LOG_TAG, "iter: " + i.toString());
		while (i.hasNext()) {
			tmpRoomIdKey = i.next();
			tmpPrivatRoom = LoginActivity.privateRoomsHash
					.get(tmpRoomIdKey.toString());
			if (tmpPrivatRoom.isMemberExist(memberId)) {
				roomId = tmpPrivatRoom.getRoomId();
				break;
			}
		}
		return roomId;
	}

	public abstract void CheckIn(String id, Context context,
			RoomListener listener);

	/**
	 * The GET_NEAR_BY_PEOPLE response delivers the parsed list to this listener if it is still
	 * reachable.
	 */
	public void GetNearyByPeopleServer(Context context, UsersListener listener) {
		mUsersListener = new SoftReference<UsersListener>(listener);
		Server.GetNearByPeopleServerAsync(UserMe.getFbUserId(), roomId,
				roomType, this, context);
	}

	public void GetFollowers(Context context, UsersListener listener) {
		mFollowersListener = new SoftReference<UsersListener>(listener);
		Server.GetFollowersServerAsync(UserMe.getFbUserId(), roomId, roomType, this, context);
	}

	public void GetLikers(String msgServerId, Context context, UsersListener listener) {
		mLikersListener = new SoftReference<UsersListener>(listener);
		Server.GetLikeMsg(UserMe.getFbUserId(), msgServerId, roomId, roomType, this, context);
	}
	
	public void GetDisLikers(String msgServerId, Context context, UsersListener listener) {
		mLikersListener = new SoftReference<UsersListener>(listener);
		Server.GetDisLikeMsg(UserMe.getFbUserId(), msgServerId, roomId, roomType, this, context);
	}
	
	public void CreatePrivateRoomServer(String personTochatWithId, Context context, RoomListener listener) {
		mListener = listener;
		Server.CreatePrivateRoomServerAsync(UserMe.getFbUserId(), personTochatWithId, this, context);
	}
	
	public void Subscribe(Context context, RoomListener listener) {
		mListener = listener;
		Server.subscribeRoom(context, UserMe.getFbUserId(), roomId, roomType, this);
	}
	
	public void UnSubscribe(Context context, RoomListener listener) {
		mListener =  listener;
		Server.unsubscribeRoom(context, UserMe.getFbUserId(), roomId, roomType, this);
	}

	/**
	 * Also records the sender in writers, so authors stay in step with messages added this way.
	 */
	public void addMessage(MessageText message) {
		getMessagesVecotr().add(message);
		addNewWriter(message);
	}

	public void addMessages(List<MessageText> messages) {
		for (MessageText msg : messages) {
			addMessage(msg);
		}
	}

	/**
	 * Notifies mListener so a member list on screen can redraw.
	 */
	public void addMember(RoomMember roomMember) {
		getMembers().put(roomMember.getFbUserId(), roomMember);
		if (mListener != null) {
			mListener.onMembersChanged();
		}
	}

	public void removeMember(String fromFbId) {
		getMembers().remove(fromFbId);
		if (mListener != null) {
			mListener.onMembersChanged();
		}
	}

	public boolean isMemberExist(String memberId) {
		return getMembers().containsKey(memberId);
	}

	public Hashtable<String, RoomMember> getMembers() {
		return members;
	}

	public void setMembers(Hashtable<String, RoomMember> members) {
		this.members = members;
	}

	/**
	 * Reads the whole body line by line, ending each line with "\n"; a body "a\r\nb" becomes
	 * "a\nb\n". On any failure it returns the literal "Error", so callers cannot tell that from a
	 * body with that text.
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		InputStream in = null;
		try {
			in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {
			result = "Error";
			try {
				if (in != null)
					in.close();
			} catch (Exception closing) {
			}
		}
		return result;
	}

	/**
	 * Rebuilds writers from every stored message; addNewWriter skips known ids, so running it
	 * again adds no duplicates.
	 */
	public void updateWriters() {

		MessageText currentMsg;
		Vector<MessageText> messagesVector = getMessagesVecotr();

		for (int i = 0; i < messagesVector.size(); i++) {
			currentMsg = messagesVector.get(i);

			addNewWriter(currentMsg);
		}
	}

	/**
	 * Prefers the RoomMember already in members so both tables share one object; otherwise it
	 * builds a member from the message's sender id and name.
	 */
	private void addNewWriter(MessageText currentMsg) {
		String currentUId = currentMsg.getFromFbId();
		if (isWriterExist(currentUId)) {
			return;
		}

		if (isMemberExist(currentUId)) {
			RoomMember newWriter = getMembers().get(currentUId);
			addWriter(newWriter);
		} else {
			addWriter(new RoomMember(currentMsg.getFromFbId(), currentMsg
					.getUserName(), true));
		}
	}

	public Vector<MessageText> getMessagesVecotr() {
		return messagesVecotr;
	}

	public void setMessagesVecotr(Vector<MessageText> messagesVecotr) {
		this.messagesVecotr = messagesVecotr;
	}

	public Hashtable<String, RoomMember> getWriters() {
		return writers;
	}

	public void setWriters(Hashtable<String, RoomMember> writers) {
		this.writers = writers;
	}

	public void addWriter(RoomMember roomMember) {
		getWriters().put(roomMember.getFbUserId(), roomMember);
	}

	public boolean isWriterExist(String memberId) {
		return getWriters().containsKey(memberId);
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setCategory(String category) {
		this.category = RoomCategory.getByName(category);
	}

	public RoomCategory getCategory() {
		return category;
	}

	public void setNumOfCheckins(int checkins) {
		this.numOfCheckins = checkins;
	}

	public int getNumOfCheckins() {
		return numOfCheckins;
	}

	public void setNumOfFollowings(int followings) {
		this.numOffollowings = followings;
	}

	public int getNumOfFollowers() {
		return numOffollowings;
	}

	/**
	 * Only the exact text "false" clears the flag; null, "False" or "" all set it true, and
	 * setIsRatedStr follows the same rule.
	 */
	public void setIsFollowedStr(String followed) {
		if ("false".equals(followed)) {
			setIsFollowed(false);
		} else {
			setIsFollowed(true);
		}

	}

	public void setIsFollowed(boolean isRated) {
		this.isFollowed = isRated;
	}

	public boolean getIsFollowed() {
		return isFollowed;
	}

	public void setIsRatedStr(String isRated) {
		if ("false".equals(isRated)) {
			setIsRated(false);
		} else {
			setIsRated(true);
		}
	}

	public void setIsRated(boolean isRated) {
		this.isRated = isRated;
	}

	public boolean getIsRated() {
		return isRated;
	}

	/**
	 * Calls equals on the argument, so it must be non-null, unlike setIsFollowedStr which compares
	 * the other way round.
	 */
	public void setIsCheckedIn(String checkedIn) {
		if (checkedIn.equals("false")) {
			setIsCheckedIn(false);
		} else {
			setIsCheckedIn(true);
		}
	}

	public void setIsCheckedIn(boolean checkedIn) {
		this.checkedIn = checkedIn;
	}

	public void setDescription(String decription) {
		this.description = decription;

	}

	public void setRaters(int raters) {
		this.numOfraters = raters;

	}

	public int getNumOfRaters() {
		return numOfraters;
	}

	public void setStars(float stars) {
		this.stars = stars;
	}

	public float getStars() {
		return this.stars;
	}

	@Override
	public void onResponseReceived(BaseResponse response) {

		// Runs on the callback path for every request that passed this room to Server, so all
		// response handling for the room goes through this switch.
		Log.d(LOG_TAG, "onResponseReceived Room");

		// Cases are keyed on the request type tagged on each response.
		switch (response.mRequestType) {
		case RequestType.JOIN_ROOM:
			Log.d(LOG_TAG, "JOIN_ROOM");
			String responseString = response.getStatusMessage();

			JoinRoomXmlParser parserJoinRoom = new JoinRoomXmlParser(
					responseString);
			parserJoinRoom.parse();
			// Read before the status check, so a failed join still updates mSubscribed from
			// whatever the parser found.
			mSubscribed = parserJoinRoom.isSubscribed();

			if (!parserJoinRoom.getResponseStatus()) {
				Log.d(LOG_TAG, "JOIN_ROOM request failed!!");
				if (mListener != null) {
					mListener.onRoomError(responseString);
				}
				break;
			}

			// Members from the join reply are merged into the existing table; entries not in the
			// reply stay.
			List<RoomMember> roomMemebersJoinRoom = parserJoinRoom.getMembers();
			for (RoomMember member : roomMemebersJoinRoom) {
				members.put(member.getFbUserId(), member);
			}
			Log.d(LOG_TAG, roomMemebersJoinRoom.toString());
			this.mIsJoined = true;
			// Messages come from a second parse of the same reply text; on a parse failure
			// getLastMessages returns null, and that null is what reaches onRoomEntered.
			ArrayList<MessageText> messages = getLastMessages(responseString);
			if (mListener != null) {
				mListener.onRoomEntered(true, messages);
			}

			break;

		case RequestType.GET_LIKE_MSG:
		case RequestType.GET_DISLIKE_MSG:
			Log.d(LOG_TAG, "GET_LIKE_MSG or GET_DISLIKE_MSG ");
			responseString = response.getStatusMessage();
			GetMembersXmlParser parserLikers = new GetMembersXmlParser(responseString.getBytes());
			List<RoomMember> likers = parserLikers.parse();

			if (!parserLikers.getResponseStatus()) {
				Log.d(LOG_TAG, "GET_LIKE_MSG or GET_DISLIKE_MSG request failed!!");
				break;
			}

			Log.d(LOG_TAG, likers.toString());

			// Likers are delivered even when the list is empty. Likes and dislikes share this one
			// listener.
			if (mLikersListener != null && mLikersListener.get() != null && likers != null) {
				mLikersListener.get().onUsersAdded(likers);
			}
			// falls through to refresh the message list
		case RequestType.LIKE_MSG:
		case RequestType.UNLIKE_MSG:
		case RequestType.DISLIKE_MSG:
		case RequestType.UNDISLIKE_MSG:
			responseString = response.getStatusMessage();
			GetLikeMsgsXmlParser xmlParser = new GetLikeMsgsXmlParser(responseString.getBytes());
			ArrayList<MessageText> likeMessages = xmlParser.parse();
			this.onRefreshMessageList(likeMessages);
			break;

		case RequestType.GET_PEOPLE_IN_ROOM:
			Log.d(LOG_TAG, "GET_PEOPLE_IN_ROOM");
			responseString = response.getStatusMessage();

			GetMembersXmlParser parserMembers = new GetMembersXmlParser(
					responseString.getBytes());
			List<RoomMember> roomMemebers = parserMembers.parse();

			if (!parserMembers.getResponseStatus()) {
				Log.d(LOG_TAG, "GET_PEOPLE_IN_ROOM request failed!!");
				break;
			}

			// The parsed members are only logged; the members table is not changed by this
			// response.
			Log.d(LOG_TAG, roomMemebers.toString());
			break;

		case RequestType.LEAVE_ROOM:
			Log.d(LOG_TAG, "LEAVE_ROOM");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG, "response leave room: " + responseString);
			// Cleared whatever the reply says, since the body is only logged.
			this.mIsJoined = false;
			break;

		case RequestType.CREATE_PRIVATE_ROOM:

			Log.d(LOG_TAG, "CREATE_PRIVATE_ROOM");
			responseString = response.getStatusMessage();

			CreatePrivateRoomXmlParser parserCreatePrivateRoom = new CreatePrivateRoomXmlParser(
					responseString.getBytes());
			PrivateRoom privateRoom = parserCreatePrivateRoom.parse();

			if (!parserCreatePrivateRoom.getResponseStatus()) {
				Log.d(LOG_TAG, "parserCreatePrivateRoom request failed!!");
				break;
			}

			Log.d(LOG_TAG, privateRoom.toString());
			break;

		case RequestType.SEND_MSG:
			Log.d(LOG_TAG, "SEND_MSG");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.UPDATE_ROOM_LOCATION:
			Log.d(LOG_TAG, "UPDATE_ROOM_LOCATION");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.INVITE_ALL:
			Log.d(LOG_TAG, "INVITE_ALL");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.INVITE_SPECIFIC:
			Log.d(LOG_TAG, "INVITE_SPECIFIC");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.FOLLOW_ROOM:
			Log.d(LOG_TAG, "FOLLOW_ROOM");
			responseString = response.getStatusMessage();
			mListener.onRoomFollowed();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.UNFOLLOW_ROOM:
			Log.d(LOG_TAG, "UNFOLLOW_ROOM");
			responseString = response.getStatusMessage();
			mListener.onRoomUnFollwed();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.GET_NEAR_BY_PEOPLE:
			Log.d(LOG_TAG, "GET_NEAR_BY_PEOPLE");
			responseString = response.getStatusMessage();

			GetNearByPeopleXmlParser parserNearByPeople = new GetNearByPeopleXmlParser(
					responseString.getBytes());
			List<RoomMember> nearByPeople = parserNearByPeople.parse();

			if (!parserNearByPeople.getResponseStatus()) {
				Log.d(LOG_TAG, "GET_NEAR_BY_PEOPLE request failed!!");
				break;
			}

			Log.d(LOG_TAG, nearByPeople.toString());

			// Each user-list case hands the list on only when the status is good, the
			// soft-referenced listener still exists and the list is non-null.
			if (mUsersListener != null && mUsersListener.get() != null && nearByPeople != null) {
				mUsersListener.get().onUsersAdded(nearByPeople);
			}
			break;

		case RequestType.GET_FOLLOWERS:
			Log.d(LOG_TAG, "GET_FOLLOWERS");
			responseString = response.getStatusMessage();

			GetMembersXmlParser parserfollowers = new GetMembersXmlParser(
					responseString.getBytes());
			List<RoomMember> followers = parserfollowers.parse();

			if (!parserfollowers.getResponseStatus()) {
				Log.d(LOG_TAG, "GET_FOLLOWERS request failed!!");
				break;
			}

			Log.d(LOG_TAG, followers.toString());

			if (mFollowersListener != null && mFollowersListener.get() != null && followers != null) {
				mFollowersListener.get().onUsersAdded(followers);
			}
			break;

		case RequestType.CHECKIN:
			Log.d(LOG_TAG, "CHECKIN");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.RATE_ROOM:
			Log.d(LOG_TAG, "RATE_ROOM");
			responseString = response.getStatusMessage();
			Log.d(LOG_TAG, responseString);
			break;

		case RequestType.GET_CHECKINERS:
			Log.d(LOG_TAG, "GET_CHECKINERS");
			responseString = response.getStatusMessage();

			GetCheckinersXmlParser parserCheckiners = new GetCheckinersXmlParser(
					responseString.getBytes());
			List<RoomMember> checkiners = parserCheckiners.parse();

			if (!parserCheckiners.getResponseStatus()) {
				Log.d(LOG_TAG, "GET_CHECKINERS request failed!!");
				break;
			}

			Log.d(LOG_TAG, checkiners.toString());

			if (mChckinersListener != null && mChckinersListener.get() != null && checkiners != null) {
				mChckinersListener.get().onUsersAdded(checkiners);
			}
			break;

		case RequestType.GET_RATERS:
			Log.d(LOG_TAG, "GET_RATERS");
			responseString = response.getStatusMessage();
			GetRatersXmlParser parserRaters = new GetRatersXmlParser(
					responseString.getBytes());
			List<RoomMember> raters = parserRaters.parse();

			if (!parserRaters.getResponseStatus()) {
				Log.d(LOG_TAG, "GET_RATERS request failed!!");
				break;
			}

			Log.d(LOG_TAG, raters.toString());

			// Unlike the other user-list cases, an empty raters list is not delivered.
			if (mRatersListener != null && mRatersListener.get() != null && raters != null && raters.size() > 0) {
				mRatersListener.get().onUsersAdded(raters);
			}
			break;

		case RequestType.SUBSCRIBE_TO_ROOM:
			mSubscribed = true;
			mListener.onRoomSubscribed(true);
			break;

		case RequestType.UNSUBSCRIBE_TO_ROOM:
			mSubscribed = false;
			mListener.onRoomSubscribed(false);
			break;
		default:
			break;
		}

	}

	/**
	 * Parses the join reply with GetMsgsXmlHandler and returns its messages, or null if building
	 * the parser or parsing throws.
	 */
	private ArrayList<MessageText> getLastMessages(String responseString) {
		ArrayList<MessageText> list = null;
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		try {
			// Turning off external entities stops the parser from loading outside resources named
			// in the reply; if the factory rejects a feature, parsing goes on without it.
			saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features
		}
		SAXParser saxP;
		try {
			saxP = saxPF.newSAXParser();
			GetMsgsXmlHandler xmlHandler = new GetMsgsXmlHandler();
			saxP.parse(new ByteArrayInputStream(responseString.getBytes()), xmlHandler);
			list = xmlHandler.getTextMessages();

		} catch (Exception e) {
		}
		return list;
	}

	@Override
	public void onError(BaseResponse response) {
		Log.d(LOG_TAG, "error " + response.getStatusMessage());
	}

	@Override
	public void onRoomError(String message) {
		if (mListener != null && mListener != this) {
			mListener.onRoomError(message);
		}
	}

	@Override
	public void onRoomEntered(boolean isSuccesfull, ArrayList<MessageText> messages) {
		// Adds the messages to the stored list before forwarding, so the room keeps them even when
		// it is its own listener.
		this.getMessagesVecotr().addAll(messages);
		if (mListener != null && mListener != this) {
			mListener.onRoomEntered(isSuccesfull, messages);
		}
	}

	@Override
	public void onRoomExited(boolean isSuccesfull) {
		if (mListener != null && mListener != this) {
			mListener.onRoomExited(isSuccesfull);
		}
	}

	@Override
	public void onMessagesChanged() {
		if (mListener != null) {
			mListener.onMembersChanged();
		}
	}

	/**
	 * Returns early when this room is its own listener, since forwarding would call this method
	 * again.
	 */
	@Override
	public void onMembersChanged() {
		if (mListener == null || mListener == this) {
			return;
		}

		mListener.onMembersChanged();
	}

	@Override
	public String toString() {
		return "Room [latitude=" + latitude + ", longitude=" + longitude
				+ ", roomName=" + roomName + ", roomId=" + roomId
				+ ", roomType=" + roomType + ", isMoving=" + isMoving
				+ ", memberCount=" + memberCount + ", members=" + members
				+ ", writers=" + writers + ", mListener=" + mListener
				+ ", messagesVecotr=" + messagesVecotr + ", lastId=" + lastId
				+ ", category=" + category + ", numOfCheckins=" + numOfCheckins
				+ ", isFollowed=" + isFollowed + ", checkedIn=" + checkedIn
				+ ", description= " + description + "]";
	}

	/**
	 * Merges incoming messages into the stored list: each stored message equal to an incoming one
	 * is updated in place, and an incoming message matching none is appended. With stored [A, B]
	 * and incoming [B', C], B is updated and the listener gets [A, B], then C is added and it gets
	 * [A, B, C].
	 */
	@Override
	public void onRefreshMessageList(ArrayList<MessageText> messages) {

		LogTag.v(TAG, "message size before refresh = "
				+ getMessagesVecotr().size());
		boolean didUpdate;

		for (MessageText message : messages) {

			didUpdate = false;

			// Checks every stored message instead of stopping at the first match, so duplicates
			// already in the list are all updated.
			for (MessageText m : getMessagesVecotr()) {

				if (message.equals(m)) {

					m.updateWith(message);
					didUpdate = true;
				}

			}

			if (!didUpdate) {

				getMessagesVecotr().add(message);
			}

			// Sent once per incoming message, not once per batch, each time with a fresh copy so
			// the receiver never holds the live Vector; mMessageListener must be set before this
			// runs.
			mMessageListener.onRefreshMessageList(new ArrayList<MessageText>(
					getMessagesVecotr()));

		}
		LogTag.v(TAG,
				"message size after refresh = " + getMessagesVecotr().size());
	}

	/**
	 * Receives full message list copies from onRefreshMessageList and refreshMessages; it is used
	 * without a null check.
	 */
	public MessageManager.MessagesListener mMessageListener;

	public SoftReference<RoomListener> getListener() {
		return null;
	}

	public void setListener(SoftReference<RoomListener> softReference) {

	}

	/**
	 * Pushes a copy of the current list to mMessageListener without asking the server.
	 */
	public void refreshMessages() {

		mMessageListener.onRefreshMessageList(new ArrayList<MessageText>(
				getMessagesVecotr()));
	}

	public void setLastMessage(MessageText mLastMessage) {
		this.mLastMessage = mLastMessage;
	}

	public MessageText getLastMessage() {
		return mLastMessage;
	}

	public void setRoomImageId(String imageId) {
		this.mRoomImageId = imageId;
	}

	public String getRoomImage() {
		return mRoomImageId;
	}

	public boolean isSubscribed() {
		return mSubscribed;
	}
}
