/*
 * Chat text message with its room, sender, text, date, status and like and dislike counts, which
 * maps to and from a database row. MESSAGE_COLUMNS lists the row's columns in the same order in
 * which toColumns produces values, and the Cursor constructor reads them back by name. equals and
 * updateWith let a newer copy of the same server message refresh an existing one.
 */
package com.solbero;

import android.database.Cursor;

public class MessageText extends ChatinMessage
{
	/**
	 * Must stay in step with toColumns: _id maps to msg_id, MessageFbId to the numeric sender id
	 * and MessageLastID to server_id.
	 */
	public static String[] MESSAGE_COLUMNS = new String[]
	{ "_id", "MessageRoomID", "MessageDate", "MessageFbId", "MessageLastID", "MessageSenderUserName", "MessageText", "MessageStatus", "MessageLikes", "MessageDislikes" };
	private String userName;

	private String text;

	/**
	 * Serves both getDate and getMsg_added.
	 */
	private long date;
	private String server_id;

	private String room_type;
	private long room_id;

	private long msg_id;

	/**
	 * Set only by the Cursor constructor; the other constructors leave it 0 and keep the sender in
	 * fromFbId.
	 */
	public long fbSenderId;

	public int mMessageStatus;

	public int mLikes;

	public int mDislikes;

	private String mAttachments;

	private String mUserId;

	public MessageText()
	{

	}

	public MessageText(String fbId, long room_id, String room_type, long msg_added, String last_id, String userName, String text, int checkSum)
	{
		super(fbId, checkSum);
		this.room_id = room_id;
		this.room_type = room_type;
		this.date = msg_added;
		this.server_id = last_id;
		this.userName = userName;
		this.text = text;
	}

	public MessageText(Cursor cursor)
	{
		// Each column is looked up by name; the row's Facebook id goes into fbSenderId, while
		// fromFbId and room_type stay null.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		room_id = cursor.getLong(cursor.getColumnIndex("MessageRoomID"));
		date = cursor.getLong(cursor.getColumnIndex("MessageDate"));
		server_id = cursor.getString(cursor.getColumnIndex("MessageLastID"));
		userName = cursor.getString(cursor.getColumnIndex("MessageSenderUserName"));
		text = cursor.getString(cursor.getColumnIndex("MessageText"));
		mMessageStatus = cursor.getInt(cursor.getColumnIndex("MessageStatus"));
		fbSenderId = cursor.getLong(cursor.getColumnIndex("MessageFbId"));

		mLikes = cursor.getInt(cursor.getColumnIndex("MessageLikes"));
		mDislikes = cursor.getInt(cursor.getColumnIndex("MessageDislikes"));
	}

	public long getRoom_id()
	{
		return room_id;
	}

	public void setRoom_id(long room_id)
	{
		this.room_id = room_id;
	}

	public String getRoom_type()
	{
		return room_type;
	}

	public void setRoom_type(String room_type)
	{
		this.room_type = room_type;
	}

	public long getMsg_added()
	{
		return date;
	}

	public void setMsg_added(long msg_adde)
	{
		this.date = msg_adde;
	}

	public String getServerId()
	{
		return server_id;
	}

	public void setLast_id(String last_id)
	{
		this.server_id = last_id;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public long getDate()
	{
		return date;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	@Override
	public String toString()
	{
		return "MessageText [room_id=" + room_id + ", room_type=" + room_type + ", msg_added=" + date + ", server_id=" + server_id + ", userName=" + userName + ", text=" + text + ", getFromFbId()="
				+ getFromFbId() + ", message status = " + mMessageStatus + "]";
	}

	public void setId(long id)
	{
		this.msg_id = id;

	}

	public long getId()
	{
		return msg_id;
	}

	public int getmLikes()
	{
		return mLikes;
	}

	public void setmLikes(String nLikes)
	{
		// Integer.valueOf throws NumberFormatException for null or non-numeric text.
		this.mLikes = Integer.valueOf(nLikes);
	}

	public int getmDislikes()
	{
		return mDislikes;
	}

	public void setmDislikes(String mDislikes)
	{
		this.mDislikes = Integer.valueOf(mDislikes);
	}

	public Object[] toColumns()
	{
		Object[] obj = new Object[]
		{ msg_id, room_id, date, Long.valueOf(getFromFbId()), server_id, userName, text, mMessageStatus, mLikes, mDislikes };
		return obj;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean isEqual = false;
		if (o instanceof MessageText)
		{
			MessageText other = (MessageText) o;
			// A match needs equal server ids and equal sender ids; when the server ids match but
			// this object's fromFbId is null, as after the Cursor constructor, the call throws
			// NullPointerException.
			isEqual = this.server_id.equals(other.getServerId()) && this.getFromFbId().equals(other.getFromFbId());
		}
		return isEqual;
	}

	public void updateWith(MessageText m)
	{
		// Copies only the text and the like and dislike counts; the ids, room and date stay as
		// they are.
		this.text = m.getText();
		this.mLikes = m.mLikes;
		this.mDislikes = m.mDislikes;
	}

	public void setAttachments(String url)
	{
		this.mAttachments = url;

	}

	public String getAttachments()
	{
		return mAttachments;
	}

	public void setUserID(String userId)
	{
		mUserId = userId;
	}

	public String getUserId()
	{
		return mUserId;
	}

}
