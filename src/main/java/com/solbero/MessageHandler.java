/*
 * Applies admin messages pushed by the server to local state. handleNewMessage checks the concrete
 * ChatinMessage subclass. Join and leave messages go to the currently selected public room, online
 * and offline messages go to the matching private room and its users fragment, and room
 * invitations are stored in MessageManager before a broadcast is sent. Like messages and all other
 * types cause no change.
 */
package com.solbero;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solbero.data.MessageManager;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.xml.MessageAdminRoomInvite;
import com.solbero.ui.LoginActivity;
import com.solbero.ui.fragments.PrivateUsersFragment;

public class MessageHandler
{
	public static final String INVITATIONS_INTENT_ACTION = "invitations_intent_action";

	private static final String LOG_TAG = "MyLogs";

	/**
	 * Static value that each constructor call resets to zero; checkSum(int) returns true without
	 * reading its argument.
	 */
	public static int checkSum = 0;

	public MessageHandler()
	{
		checkSum = 0;
	}

	public static boolean checkSum(int currentMsgCheckSum)
	{
		return true;

	}

	public static void handleNewMessage(ChatinMessage newMessage, Context context)
	{
		if (newMessage instanceof MessageAdminMemberJoinLeftRoom)
		{
			MessageAdminMemberJoinLeftRoom memberJoinLeftRoom = (MessageAdminMemberJoinLeftRoom) newMessage;
			MessageHandler.handleMessageMemberJoinLeftRoom(memberJoinLeftRoom);

		}
		else
		{
			if (newMessage instanceof MessageAdminOnlineOffline)
			{
				MessageAdminOnlineOffline messageAdminOnlineOffline = (MessageAdminOnlineOffline) newMessage;
				MessageHandler.handleMessageAdminOnlineOffline(messageAdminOnlineOffline, context);
			}
			else
			{
				if (newMessage instanceof MessageAdminRoomInvite)
				{
					MessageAdminRoomInvite messageAdminRoomInvite = (MessageAdminRoomInvite) newMessage;
					MessageHandler.handleMessageAdminInviteRoom(messageAdminRoomInvite, context);

				}
				else if (newMessage instanceof MessageAdminLike)
				{
				}
			}
		}
	}

	/**
	 * Only logs the message; the getter results are discarded.
	 */
	private static void handleMessageAdminLike(MessageAdminLike messageAdminLike, Context context)
	{
		Log.d(LOG_TAG, "handleNewMessage,  MessageAdminOnlineOffline - status updated" + messageAdminLike);
		messageAdminLike.getRoom_id();
		messageAdminLike.getFromFbId();

		messageAdminLike.getNum_like();

	}

	private static void handleMessageAdminInviteRoom(MessageAdminRoomInvite messageAdminRoomInvite, Context context)
	{
		Log.d(LOG_TAG, "handleNewMessage,  handleMessageAdminInviteRoom - " + messageAdminRoomInvite);
		// The invite is stored before the broadcast so that receivers of INVITATIONS_INTENT_ACTION
		// can read it; the timestamp is passed in its string form.
		MessageManager.sharedInstance(context).addInvite(messageAdminRoomInvite.getRoomId(), messageAdminRoomInvite.getRoomType(), messageAdminRoomInvite.getRoomName(), messageAdminRoomInvite.getFromFbId(),
				messageAdminRoomInvite.getInvitorName(), messageAdminRoomInvite.getTimeStamp() + "");
		sendNewInviteIntent(context);
	}

	private static void sendNewInviteIntent(Context context)
	{
		// The broadcast carries only the action and no extras.
		Intent intent = new Intent(INVITATIONS_INTENT_ACTION);
		context.sendBroadcast(intent);
	}

	private static void handleMessageAdminOnlineOffline(MessageAdminOnlineOffline messageAdminOnlineOffline, Context context)
	{
		String roomId = messageAdminOnlineOffline.getRoom_id();
		messageAdminOnlineOffline.getFromFbId();
		boolean status = messageAdminOnlineOffline.isOnline();

		// Looked up by the room id as a string; a room that is not found is only logged.
		PrivateRoom privateRoom = PrivateRoomManager.getInstance(context).getPrivateRoom(roomId + "");
		if (privateRoom != null)
		{
			privateRoom.setOnline(status);
			PrivateUsersFragment fragment = PrivateRoomManager.getInstance(context).getLinkUsersFragment();
			
			// A null fragment is skipped, but the room status has already been updated.
			if(fragment !=null)
				fragment.onOnlineOfflineChange(privateRoom);
			
			Log.d(LOG_TAG, "handleNewMessage,  MessageAdminOnlineOffline - status updated");
		}
		else
		{
			Log.d(LOG_TAG, "handleNewMessage,  MessageAdminOnlineOffline - roomId not found in private room");
		}

	}

	private static void handleMessageMemberJoinLeftRoom(MessageAdminMemberJoinLeftRoom memberJoinLeftRoom)
	{
		String room_type = memberJoinLeftRoom.getRoom_type();
		memberJoinLeftRoom.getRoom_id();
		// Only types "r" and "f" are handled, and the change goes to whichever room is currently
		// selected, since the message's room id is not compared; a null room type throws.
		if (room_type.equals("r") || room_type.equals("f"))
		{
			Room room = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
			if (room != null)
			{
				if (memberJoinLeftRoom.isJoin())
				{
					room.addMember(new RoomMember(memberJoinLeftRoom.getFromFbId(), memberJoinLeftRoom.getMember_name(), true));
				}
				else
				{
					room.removeMember(memberJoinLeftRoom.getFromFbId());
				}
			}
			else
			{
				Log.d(LOG_TAG, "handleNewMessage,  MessageAdminMemberJoinLeftRoom - roomId not found in public room");
			}
		}
	}

	private static void handleMessageText(MessageText messageText)
	{

		String room_type = messageText.getRoom_type();
		long id = messageText.getRoom_id();
		if (room_type.equals("r") || room_type.equals("f"))
		{
			// get runs before containsKey, but its result is used only when the key exists, so an
			// unknown id only logs.
			RegularRoom publicRoom = (RegularRoom) LoginActivity.publicRoomsHash.get(id);
			if (LoginActivity.publicRoomsHash.containsKey(id))
			{
				publicRoom.addMessage(messageText);
			}
			else
			{
				Log.d(LOG_TAG, "handleNewMessage,  TextMessage - roomId not found in public room");
			}
		}
		else
		{
			// Only "p" reaches the private rooms; any other type is dropped without a log.
			if (messageText.getRoom_type().equals("p"))
			{
				PrivateRoom privateRoom = LoginActivity.privateRoomsHash.get(id);
				if (LoginActivity.privateRoomsHash.containsKey(id))
				{
					privateRoom.addMessage(messageText);
				}
				else
				{
					Log.d(LOG_TAG, "handleNewMessage,  TextMessage - roomId not found in private room");
				}
			}
		}

	}

}
