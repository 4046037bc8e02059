package com.solbero.data;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.solbero.MessageText;
import com.solbero.PrivateRoom;
import com.solbero.PrivateRoomManager;
import com.solbero.Room;
import com.solbero.UserMe;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.xml.MessageAdminRoomInvite;
import com.solbero.database.DatabaseHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * a manager responsible for all messages related handling such as: sending
 * messages. updating messages within the database as well as messages within
 * fragment. handling logs for message sending and receiving.
 * 
 */
public class MessageManager implements NetworkManager.CommunicationsListener {

	/** An Object of the Database */
	private DatabaseHelper mMessageManipulator;

	/** A static Shared Instance of the Message Manager */
	private static MessageManager sInstance;

	/** A private Context object */
	private Context mContext;

	/**
	 * Lock used only for creating sInstance in sharedInstance.
	 */
	private static Object instanceSynchronizer = new Object();

	/**
	 * An inner interface responsible for updating the private talks fragment
	 * when a new message arrived.
	 */
	public interface MessagesListener {
		public void onRefreshMessageList(ArrayList<MessageText> msgs);
	}

	/**
	 * Stored in MessageText.mMessageStatus.
	 */
	public interface MessageStatus {
		public static final int IP_MESSAGE_TYPE_PENDING_DOWNLOAD = 10;
		public static final int IP_MESSAGE_TYPE_PENDING_SEND = 11;
		public static final int IP_MESSAGE_TYPE_SENT = 12;
		public static final int IP_MESSAGE_TYPE_DELIVERED = 13;
		public static final int IP_MESSAGE_TYPE_RECIEVED = 14;
		public static final int IP_MESSAGE_TYPE_FAILED = 15;
	}

	/** A Soft Reference to the Listener Object */
	private SoftReference<MessagesListener> mMessageslistener;

	/**
	 * This method returns the Shared Instance of the current class
	 * 
	 * @return An Instance of the current class object
	 */
	public static MessageManager sharedInstance(Context appContex) {

		// Once sInstance is set, the context argument is ignored and the first context stays for
		// the manager's lifetime.
		if (sInstance == null) {
			synchronized (instanceSynchronizer) {
				if (sInstance == null)
					sInstance = new MessageManager(appContex);
			}
		}
		return sInstance;
	}

	protected MessageManager(Context appContex) {
		mContext = appContex;
		mMessageManipulator = new DatabaseHelper(appContex);
	}

	/**
	 * This method retrieves the message with the given Id from the database.
	 * 
	 * @param msgId
	 *            The Id of the message.
	 * @return The message.
	 */
	public MessageText getMessage(long msgId) {

		return mMessageManipulator.getMessage(msgId);
	}

	/**
	 * Builds 20 fixed rows. Each row's eight values must follow the order of
	 * MessageText.MESSAGE_COLUMNS.
	 */
	public Cursor getDummyMessages(long roomId) {

		ArrayList<String> fbList = new ArrayList<String>();
		MatrixCursor msgCursor = new MatrixCursor(MessageText.MESSAGE_COLUMNS);
		for (int i = 0; i < 20; i++) {
			Object ms[] = { 1, 2, 123321321, "fbId", "LastId", "sender name",
					"message text " + i, String.valueOf(MessageStatus.IP_MESSAGE_TYPE_RECIEVED) };
			msgCursor.addRow(ms);
		}

		return msgCursor;
	}

	/**
	 * This method retrieves a cursor represents a query set of all the messages
	 * inside the particular room which Id is given.
	 * 
	 * @param mRoomId
	 *            The Id of the Room which messages to be show.
	 * @return A Cursor that represents a query set of the messages inside the
	 *         room.
	 */
	public Cursor getMessages(long mRoomId) {

		return mMessageManipulator.getMessagesForRoom("" + mRoomId);
	}

	/**
	 * Returns an empty list when nothing is pending and null when reading fails. The cursor is
	 * closed in every case.
	 */
	public List<MessageText> getPendingMessages() {

		Vector<MessageText> messages = null;
		Cursor cursor = null;

		try {

			cursor = mMessageManipulator.getPendingMessages();
			messages = new Vector<MessageText>();

			if (cursor != null && cursor.moveToFirst()) {

				do {
					MessageText txt = new MessageText(cursor);
					messages.add(txt);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messages;

	}

	public boolean deleteMessage(long id) {

		return false;
	}

	/**
	 * Messages are matched by server id. A positive local id means the message is already stored,
	 * and only its body is replaced. New private ("p") messages raise the room's unread counter
	 * unless that room is open on screen.
	 */
	public void addOrUpdateMessage(MessageText message) {

		long msgId = mMessageManipulator.containsMessageWithServerId(message);
		if (msgId > 0) {
			mMessageManipulator.updateMessageBody("" + msgId, message.getText());
		} else {
			addMessage(message);
			if (message.getRoom_type().equals("p")) {
				// message received while not inside the chat
				if (!isInSpecificPrivateTalk(message.getRoom_id() + "")) {
					mMessageManipulator
							.increaseNumOfNewMsgsRoomsTable(message.getRoom_id());
				}
			}
		}

	}

	private boolean isInSpecificPrivateTalk(String message_room_id) {

		Room room = PrivateRoomManager.getInstance(mContext)
				.getCurrentSelectedRoom();
		if (room != null && isPrivatChatFragment()
				&& message_room_id.equals(room.getRoomId())) {
			return true;
		}
		return false;
	}

	/**
	 * Looks only at the top activity of the most recent task and compares the class name as a
	 * string, so renaming PrivateChatActivity changes the result. On newer Android versions
	 * getRunningTasks reports only the caller's own tasks.
	 */
	public boolean isPrivatChatFragment() {

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		Log.d("MyLogs",
				"CURRENT Activity ::"
						+ taskInfo.get(0).topActivity.getClassName());
		if (taskInfo.get(0).topActivity.getClassName().equals(
				"com.solbero.ui.PrivateChatActivity")) {
			return true;
		} else {
			return false;
		}
	}

	public void updateLikesForMessageWithId(MessageText msg) {
		mMessageManipulator.dumpMessages();
		mMessageManipulator.updateMessageLikes("" + msg.getId(), msg.mLikes,
				msg.mDislikes);
		mMessageManipulator.dumpMessages();

	}

	public long addMessage(MessageText message) {

		return mMessageManipulator.AddMessageToMessageTable(message);
	}

	/**
	 * The timestamp comes from System.currentTimeMillis() at call time, not from msgAdded. msgType
	 * should be one of the MessageStatus codes. The database row id is written back into the
	 * returned message.
	 */
	public MessageText addNewMessage(String msgTxt, long msgAdded,
			long roomId, int msgType, String fromFbId) {

		MessageText msg = new MessageText();
		msg.setFromFbId(fromFbId);
		msg.setRoom_id(roomId);
		msg.setText(msgTxt);
		msg.setMsg_added(System.currentTimeMillis());
		msg.mMessageStatus = msgType;

		long id = mMessageManipulator.AddMessageToMessageTable(msg);
		msg.setId(id);
		return msg;
	}

	public int updateMessageBody(String messageId, String message) {

		return mMessageManipulator.updateMessageBody(messageId, message);
	}

	public void changeMessageStatus(long sentMessegeId, int messageStatus) {

		mMessageManipulator.setMessageStatus(sentMessegeId, messageStatus);
	}

	public void dump() {
		mMessageManipulator.dumpMessages();
	}

	/**
	 * A Public method to initiate the Inner Message Listener which is
	 * responsible for sending the messages that been retrieved from the server
	 * to the fragment.
	 * 
	 * @param listener
	 *            The Message Listener Object.
	 */
	public void setListener(MessagesListener listener) {
		// Only a soft reference is kept, so the system may clear the listener under memory
		// pressure. Callers must hold their own strong reference.
		mMessageslistener = new SoftReference<MessageManager.MessagesListener>(
				listener);
	}

	/**
	 * This method sends a request to the server to retrieve the new messages
	 * of the user.
	 * 
	 * @param roomId
	 *            The Id of the Room which the messages will come from.
	 */
	public void getMessagesForRoom(long roomId) {

		int lastMessageId = getLastMessageId(roomId);
		// The request asks for all new messages of the user, not just this room. The reply goes to
		// onResponseReceived.
		Server.getNewMessagesAsync(UserMe.getFbUserId(), this, mContext);
	}

	/**
	 * This method retrieves the Id of the last sent message from the room.
	 * Currently always returns '0'.
	 * 
	 * @param roomId
	 *            The room where to look for the last Id.
	 * @return The last Id.
	 */
	private int getLastMessageId(long roomId) {
		return 0;
	}

	@Override
	public void onResponseReceived(BaseResponse responseMessage) {

	}

	@Override
	public void onError(BaseResponse responseMessage) {

	}

	/* ******************** Intro message/room adding *********** */

	public long GetPrivateRoomIdByMemerId(String memerBy) {

		return mMessageManipulator.GetPrivateRoomIdByMemerId(memerBy);

	}

	public PrivateRoom GetPrivateRoomByRoomId(String roomId) {

		return mMessageManipulator.GetPrivateRoomByRoomId(roomId);
	}

	public void AddNewPrivateRoomToAllTables(PrivateRoom room) {
		mMessageManipulator.AddNewPrivateRoomToAllTables(room);
	}

	public Hashtable<String, PrivateRoom> getAllPrivateRoomsWithMembersAndMsgs() {

		return mMessageManipulator.getAllPrivateRoomsWithMembersAndMsgs();
	}

	public void DeleteAllDB() {

		mMessageManipulator.DeleteAllDB();
	}

	/**
	 * Sums RoomNumNewMsgs over all private rooms. A null, closed or empty cursor returns 0. Exceptions
	 * are swallowed, and the sum collected so far is returned.
	 */
	public int getNumberOfUnreadMessages() {
		Cursor cursor = null;
		int numOfNotSeenMessages = 0;

		try {
			cursor = mMessageManipulator.getAllPrivateRoomFromPrivateRoomTable();

			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				do {
					int i = cursor.getInt(cursor
							.getColumnIndex("RoomNumNewMsgs"));
					numOfNotSeenMessages += i;
				} while (cursor.moveToNext());
			} else {
				return 0;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numOfNotSeenMessages;
	}

	public PrivateRoom GetPrivateRoomByRoomIdFromPrivateRoomsTable(long roomId) {

		return mMessageManipulator
				.GetPrivateRoomByRoomIdFromPrivateRoomsTable(roomId);
	}

	public MatrixCursor createEmptyPublicChatCursor() {

		return new MatrixCursor(MessageText.MESSAGE_COLUMNS);
	}

	public void DeletePrivateRoom(PrivateRoom _room) {

		mMessageManipulator.DeletePrivateRoomFromAllDb(_room);
	}

	public void resetNumOfNewMessages(long roomId) {

		// Clears the counter that addOrUpdateMessage increments.
		mMessageManipulator.resetNumOfNewMsgsRoomsTable(roomId);
	}

	public void addInvite(String roomId, String roomType, String roomName,
			String invitorId, String invitorName, String date) {

		mMessageManipulator.addInvitation(roomId, roomType, roomName,
				invitorId, invitorName, date);

	}

	public Vector<MessageAdminRoomInvite> getAllInvitations() {

		Vector<MessageAdminRoomInvite> invitations = mMessageManipulator
				.getAllInvitations();
		return invitations;
	}

}
