/*
 * Keeps chat data in a local SQLite database through SQLiteOpenHelper: private rooms, one member
 * per room, the messages of each room, and room invitations. onCreate builds four tables and a
 * view that joins each room to its member row by room id. The readers that return rooms together
 * with their member go through that view, while message and invite readers query their own tables.
 * Rows are turned back into PrivateRoom, RoomMember, MessageText and MessageAdminRoomInvite
 * objects by fixed column positions, so the column order in onCreate and the index reads must stay
 * in step. Composite helpers chain the single-table methods, for example to add or delete a room
 * across the room, member and message tables in turn.
 */
package com.solbero.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbero.MessageText;
import com.solbero.PrivateRoom;
import com.solbero.RoomMember;
import com.solbero.data.MessageManager.MessageStatus;
import com.solbero.data.xml.MessageAdminRoomInvite;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Each helper gets the database through getWritableDatabase or getReadableDatabase on every call.
 * Some close it afterwards and some leave it open; SQLiteOpenHelper opens it again on the next
 * call. Methods that return a Cursor hand it to the caller, who must close it.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Table and view names. inviteRoomsTable and messagesTable are public so code outside this
	 * package can name them; the others are package-private.
	 */
	static final String privateRoomsTable		= "PrivateRooms";
	static final String membersTable			= "Members";
	static final String viewPrivateRooms		= "ViewPrivateRooms";
	public static final String inviteRoomsTable	= "Invites";
	public static final String messagesTable	= "Messages";
	
	// Database name
	static final String dbName = "dbPrivateRoom";
	
//---------invites table columns
	public static final String colInviteDate				= "InviteDate";
	/**
	 * Invite columns. InviteDate is the primary key of Invites in onCreate, so the invitation date
	 * also identifies the row.
	 */
	public static final String colInviteRoomName			= "InviteRoomName";
	public static final String colInviteRoomType			= "InviteRoomType";
	public static final String colInviteRoomInvitorId		= "InviteRoomInvitorId";
	public static final String colInviteRoomInvitorName		= "InviteRoomInvitorName";
	public static final String colInviteRoomID				= "InviteRoomID";
//---------PrivateRoom table columns
	static final String colRoomID				= "RoomID";
	/**
	 * Room columns. In onCreate they are created as RoomID, RoomName, RoomLastMsgId,
	 * RoomNumNewMsgs, and GetPrivateRoomByRoomIdFromPrivateRoomsTable reads them back as indexes 0
	 * to 3.
	 */
	static final String colRoomName				= "RoomName";
	static final String colRoomLastMsgId		= "RoomLastMsgId";
	public static final String colRoomNumNewMsgs			= "RoomNumNewMsgs";

//---------members table columns
	static final String colMemberRoomID			= "RoomId";
	/**
	 * Member columns. RoomId is the primary key of Members, so the table holds at most one member
	 * per room. MemberIsOnline stores the text "true" or "false".
	 */
	static final String colMemberID				= "MemberId";
	static final String colMemberName			= "MemberName";
	static final String colMemberIsOnline		= "MemberIsOnline";
	static final String colMemberPicture		= "MemberPicture";
	
//---------messages table columns
	public static final String colMessageID					= "_id";
	/**
	 * Message columns. _id is the autoincrement local row id that setMessageStatus, getMessage and
	 * the update methods take as messageId. MessageLastID holds the server id, which
	 * containsMessageWithServerId matches.
	 */
	public static final String colMessageRoomID				= "MessageRoomID";
	public static final String colMessageDate				= "MessageDate";
	public static final String colMessagesFbId				= "MessageFbId";
	public static final String colMessagesLastID			= "MessageLastID";
	public static final String colMessagesSenderUserName	= "MessageSenderUserName";
	public static final String colMessagesText				= "MessageText";
	public static final String colMessagesStatus			= "MessageStatus";
	public static final String colMessagesLikes				= "MessageLikes";
	public static final String colMessagesDislikes			= "MessageDislikes";
	
	// Constructor
	public DatabaseHelper(Context context)
	{
		// Database version 1 with the default cursor factory. Raising the version number makes
		// onUpgrade drop and rebuild everything.
		super(context, dbName, null, 1);
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String CreatePrivateRoomTable	= "CREATE TABLE " + privateRoomsTable	+ " (" + colRoomID		+ " LONG PRIMARY KEY, " + colRoomName + " TEXT, " + colRoomLastMsgId + " Integer, " + colRoomNumNewMsgs + " Integer)";
		// RoomId, not MemberId, is the primary key here. A second member for the same room breaks
		// the key, so insert returns -1 and adds no row.
		String CreateMembersTable		= "CREATE TABLE " + membersTable		+ " (" + colMemberRoomID+ " LONG PRIMARY KEY , " + colMemberID + " Integer, "  + colMemberName+ " TEXT, " + colMemberIsOnline + " TEXT, " + colMemberPicture + " TEXT)";
		// This column order fixes the indexes that GetMessagesByRoomIdFromMessagesTable reads: _id
		// 0, room 1, date 2, sender id 3, server id 4, user name 5, likes 6, dislikes 7, text 8,
		// status 9. Inserting or moving a column shifts all later indexes.
		String createNewsTable		= "CREATE TABLE " + messagesTable		+ " (" 
											+ colMessageID				+ " INTEGER PRIMARY KEY AUTOINCREMENT , " 
											+ colMessageRoomID			+ " LONG, " 
											+ colMessageDate			+ " INTEGER, " 
											+ colMessagesFbId			+ " INTEGER, " 
											+ colMessagesLastID			+ " INTEGER, "
											+ colMessagesSenderUserName	+ " TEXT, " 
											+ colMessagesLikes			+ " INTEGER, " 
											+ colMessagesDislikes		+ " INTEGER, " 
											+ colMessagesText			+ " TEXT, " 
											+ colMessagesStatus			+ " INTEGER)";
		// InviteDate is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so two invitations
		// with the same date cannot both be stored. getAllInvitations reads columns 0 to 5 in this
		// order.
		String createInvitesTable	= "CREATE TABLE " + inviteRoomsTable	+ " (" 
											+ colInviteDate					+ " INTEGER PRIMARY KEY, " 
											+ colInviteRoomName				+ " TEXT, "
											+ colInviteRoomType				+ " TEXT, " 
											+ colInviteRoomInvitorId		+ " TEXT, " 
											+ colInviteRoomInvitorName		+ " TEXT, "
											+ colInviteRoomID				+ " TEXT)";
		// The inner JOIN gives one row per room that has a member row; a room without one is
		// absent from the view and from every reader built on it. The view renames the room id to
		// _id, and its positions are _id 0, name 1, last id 2, new-message count 3, member id 4,
		// member name 5, online 6, picture 7.
		String CreateView			= "CREATE VIEW " + viewPrivateRooms + " AS SELECT " 
				+ privateRoomsTable	+ "." + colRoomID		+ " AS _id, " 
				+ privateRoomsTable	+ "." + colRoomName		+ ", " 
				+ privateRoomsTable	+ "." + colRoomLastMsgId+ ", " 
				+ privateRoomsTable	+ "." + colRoomNumNewMsgs+ ", " 
				+ membersTable		+ "." + colMemberID		+ ", " 
				+ membersTable		+ "." + colMemberName	+ ", " 
				+ membersTable		+ "." + colMemberIsOnline+ ", " 
				+ membersTable		+ "." + colMemberPicture
				+ " FROM " + privateRoomsTable 
				+ " JOIN " + membersTable	+ " ON " + privateRoomsTable + "."	+ colRoomID + " =" + membersTable + "." + colMemberRoomID;
		
		db.execSQL(CreatePrivateRoomTable);
		db.execSQL(CreateMembersTable);
		db.execSQL(createNewsTable);
		db.execSQL(createInvitesTable);
		db.execSQL(CreateView);
		
	}
	
	/**
	 * Any version change throws away every stored room, member, message and invite and rebuilds an
	 * empty schema; no rows are carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + privateRoomsTable);
		db.execSQL("DROP TABLE IF EXISTS " + membersTable);
		db.execSQL("DROP TABLE IF EXISTS " + messagesTable);
		db.execSQL("DROP TABLE IF EXISTS " + inviteRoomsTable);
		db.execSQL("DROP VIEW IF EXISTS " + viewPrivateRooms);
		
		// Create tables again
		onCreate(db);
	}
	
	
	//---------------------------------------------PrivateRoomsTable---------------------------------------------------------//
	
	
	// Adding new PrivateRoom to PrivateRoomTable
	public void AddPrivateRoomToPrivateRoomTable(PrivateRoom privateRoom)
	{
		// Writes all four room fields. A room id that is already stored breaks the primary key, so
		// insert returns -1 and the existing row stays unchanged.
		SQLiteDatabase db		= this.getWritableDatabase();
			
		ContentValues cv		= new ContentValues();
		cv.put(colRoomID			, privateRoom.getRoomId());
		cv.put(colRoomName			, privateRoom.getRoomName());
		cv.put(colRoomLastMsgId		, privateRoom.getLastId());
		cv.put(colRoomNumNewMsgs	,privateRoom.getNumOfnewMsgs());
			
		// Inserting Row
		db.insert(privateRoomsTable, colRoomID, cv);
		// Closing database connection
		db.close();
	}
	
	// Getting PrivateRoomCount
	public int getPrivateRoomCount()
	{
		// Counts rows by loading every row and taking the cursor size; an empty table gives 0.
		SQLiteDatabase db	= this.getWritableDatabase();
		Cursor cur			= db.rawQuery("Select * from " + privateRoomsTable, null);
		int x				= cur.getCount();
		cur.close();
		return x;
	}
	
	/**
	 * Returns an open cursor over all room rows without closing the database; the caller must
	 * close the cursor.
	 */
	public Cursor getAllPrivateRoomFromPrivateRoomTable()
	{
		SQLiteDatabase db	= this.getWritableDatabase();
		Cursor cur			= db.rawQuery("Select * from " + privateRoomsTable,null);
		// return private rooms list
		return cur;
	}
		
	
	/**
	 * Deletes only the room row. The room's member and message rows remain unless
	 * DeletePrivateRoomFromAllDb is used.
	 */
	public void DeletePrivateRoomFromPrivateRoomTable(PrivateRoom privateRoom)
	{
		SQLiteDatabase db		= this.getWritableDatabase();
		
	 	db.delete(privateRoomsTable, colRoomID + "=?",new String[] { String.valueOf(privateRoom.getRoomId()) });
		db.close();
	}

	 /**
	  * Rewrites every field of the row whose RoomID matches the room's id, including RoomID itself
	  * with the same value. Returns the number of rows changed, or 0 if the room is not stored.
	  */
	 public int UpdatePrivateRoom(PrivateRoom privateRoom)
	 {
		SQLiteDatabase db		= this.getWritableDatabase();
		 
		ContentValues cv= new ContentValues();
		
		cv.put(colRoomID		, privateRoom.getRoomId());
		cv.put(colRoomName		, privateRoom.getRoomName());
		cv.put(colRoomLastMsgId	,privateRoom.getLastId());
		cv.put(colRoomNumNewMsgs,privateRoom.getNumOfnewMsgs());
			
		
		// updating row
	 	return db.update(privateRoomsTable,cv, 
										colRoomID + "=?", 
										new String[] { String.valueOf(privateRoom.getRoomId()) });
	 }
	
	 /**
	  * Reads the room row, adds one to its count in memory and writes only the count back; for
	  * example, a stored count of 2 ends at 3. A room id with no row changes nothing.
	  */
	 public void increaseNumOfNewMsgsRoomsTable(long roomId)
	 {
           PrivateRoom currRoom = GetPrivateRoomByRoomIdFromPrivateRoomsTable(roomId);
           if(currRoom!=null){
                   currRoom.increaseNumOfNewMsgs(); //increase by one
                   SQLiteDatabase db = this.getReadableDatabase();
                   String[] params = new String[]{String.valueOf(roomId)};
                   ContentValues values = new ContentValues(1);
                   values.put(colRoomNumNewMsgs, currRoom.getNumOfnewMsgs());
                   db.update(privateRoomsTable, values, colRoomID + "= ?", params);
           }

   }
	 
	 /**
	  * Sets the count to 0 directly, without reading the row first. An unknown room id updates
	  * nothing.
	  */
	 public void resetNumOfNewMsgsRoomsTable(long roomId)
	 {
          
                  SQLiteDatabase db = this.getReadableDatabase();
                  String[] params = new String[]{String.valueOf(roomId)};
                  ContentValues values = new ContentValues(1);
                  values.put(colRoomNumNewMsgs, 0);
                  db.update(privateRoomsTable, values, colRoomID + "= ?", params);
          

  }

	
	 /**
	  * Reads the room row by position (id 0, name 1, last id 2, count 3) and returns null if no
	  * row matches. The room's member and messages are not loaded.
	  */
	 public PrivateRoom GetPrivateRoomByRoomIdFromPrivateRoomsTable(long roomIdParam)
	 {
		 PrivateRoom room;
		 long roomId;
		 String roomName;
		 int roomLastId;
			
		 int numOfNewMsgs;
		 
		 SQLiteDatabase db					= this.getReadableDatabase();
		 String[] params					= new String[]{String.valueOf(roomIdParam)};
		 Cursor cursor						= db.rawQuery("SELECT * FROM " + privateRoomsTable+ " WHERE " + colRoomID + "=?",params);
		 
		 if (cursor == null || cursor.getCount() == 0)
		 {
			 room = null;
		 }
		 
		 else
		 {
			 cursor.moveToFirst();
			 roomId					= cursor.getLong(0);
			 roomName				= cursor.getString(1);
			 roomLastId				= cursor.getInt(2);
			 numOfNewMsgs			= cursor.getInt(3);

			 // PrivateRoom takes the id as text, so the long becomes its decimal string; for
			 // example, 42 becomes "42".
			 room = new PrivateRoom(roomName, ""+roomId);
			 room.setLastId(roomLastId);
			 room.setNumOfnewMsgs(numOfNewMsgs);
			}
			if (cursor != null)
				cursor.close();
			return room;
	 }
	
	 //------------------------------------------------------MembersTable------------------------------------------------//
	 
	 
	 public void AddMemeberToMembersTable(String roomId,RoomMember roomMember)
	 {
		 // Uses the room id as the row key. The online flag is stored as "true" or "false" by
		 // string concatenation, and the picture column always gets the fixed text "PIC".
		 SQLiteDatabase db	= this.getWritableDatabase();
			
		 ContentValues cv	= new ContentValues();
		 cv.put(colMemberRoomID, roomId	);
		 cv.put(colMemberID, roomMember.getFbUserId()	);
		 cv.put(colMemberName, roomMember.getName());
		 cv.put(colMemberIsOnline, ""+roomMember.isOnline());
		 cv.put(colMemberPicture, "PIC");
			
		 // Inserting Row
		 db.insert(membersTable, colMemberRoomID, cv);

		 // Closing database connection
		 db.close();
	 } 
	 
	// Getting membersCount
	public int getMembersCountInMembersTable()
	{
		// Counts members by loading all rows; an empty table gives 0.
		SQLiteDatabase db	= this.getWritableDatabase();
		Cursor cur			= db.rawQuery("Select * from " + membersTable, null);
		int x				= cur.getCount();
		cur.close();
		return x;
	}
	
	
	/**
	 * Returns an open cursor over all member rows; the caller must close it.
	 */
	public Cursor getAllMembersInMembersTable()
	{
		SQLiteDatabase db	= this.getWritableDatabase();
		Cursor cur			= db.rawQuery("Select * from " + membersTable,null);
		// return Members list
		return cur;
	}	
	
	/**
	 * Matches on room id, so it removes the member row of that room, not a member chosen by member
	 * id.
	 */
	public void DeleteMemberFromMembersTable(String roomId)
	{
		SQLiteDatabase db	= this.getWritableDatabase();
		
	 	db.delete(membersTable,colMemberRoomID +"=?",new String[] { String.valueOf(roomId)});
	 	db.close();
	}

	
	 /**
	  * Matches on room id, so it overwrites whatever member the room holds. Returns 0 when the
	  * room has no member row.
	  */
	 public int UpdateMember(String roomId, RoomMember roomMember)
	 {
		SQLiteDatabase db	= this.getWritableDatabase();
		 
		ContentValues cv= new ContentValues();
		
		cv.put(colMemberRoomID, roomId	);
		cv.put(colMemberID, roomMember.getFbUserId()	);
		cv.put(colMemberName, roomMember.getName());
		cv.put(colMemberIsOnline, ""+roomMember.isOnline());
		cv.put(colMemberPicture, "PIC");
			
		// updating row
	 	return db.update(membersTable, cv, 
											colMemberRoomID + "=?", 
											new String[] { String.valueOf(roomId)});
	 }  
	 
	 
	 /**
	  * Reads member id (1), name (2) and online text (3) from the first matching row; the picture
	  * at 4 is read and discarded. It expects a member row to exist, because the reads follow
	  * moveToFirst without checking its result.
	  */
	 public RoomMember GetMemberByRoomId(long roomIdParam)
	 {
		 RoomMember roomMember;
		 int memberId;
		 String memberName;
		 String memberIsOnline;
		
		 SQLiteDatabase db	= this.getReadableDatabase();		
		 String[] params		= new String[]{String.valueOf(roomIdParam)};
		 Cursor cursor			= db.rawQuery("SELECT * FROM " + membersTable+ " WHERE " + colMemberRoomID + "=?",params);
		 try {
		 cursor.moveToFirst();
		 
		 memberId					= cursor.getInt(1);
		 memberName					= cursor.getString(2);
		 memberIsOnline				= cursor.getString(3);
		 cursor.getString(4);
		 } finally {
			 cursor.close();
		 }
		 
		 boolean isOnlineBool=false;
		 // Only the exact text "true" gives an online member; "false" or any other text gives
		 // offline.
		 if(memberIsOnline.equals("true"))
			 isOnlineBool=true;
		roomMember = new RoomMember(memberId+""	, memberName, isOnlineBool);
		return roomMember;
	 }

	/**
	 * Returns the room id of the first member row whose MemberId equals memberId, found by column
	 * name, or -1 when nothing matches. The finally block closes the cursor on both paths.
	 */
	public long GetPrivateRoomIdByMemerId(String memberId)
	 {
		SQLiteDatabase db	= this.getReadableDatabase();		
		String[] params		= new String[]{memberId};
		Cursor cursor			= db.rawQuery("SELECT * FROM " + membersTable+ " WHERE " + colMemberID + "=?",params);
		try {
		cursor.moveToFirst();
		if (cursor!=null && cursor.getCount()!=0){
			return cursor.getLong(cursor.getColumnIndex(colMemberRoomID));
		}
		return -1;
		} finally {
			cursor.close();
		}
	 }
	
	
	//---------------------------------------------MessagesTable---------------------------------------------------------//
	
	// Adding new Message to MessagesTable
	public  long AddMessageToMessageTable(MessageText msg){
		
		// Inserts one message with its likes, dislikes and status. Returns the new _id from
		// insert, or -1 if the insert fails. The message's server id goes into MessageLastID.
		SQLiteDatabase db	= this.getWritableDatabase();			
		
		ContentValues cv	= new ContentValues();
		cv.put(colMessageRoomID				, msg.getRoom_id());
		cv.put(colMessageDate				, msg.getMsg_added());
		cv.put(colMessagesFbId				, msg.getFromFbId());
		cv.put(colMessagesLastID			, msg.getServerId());
		cv.put(colMessagesSenderUserName	, msg.getUserName());
		cv.put(colMessagesText				, msg.getText());
		cv.put(colMessagesStatus			, msg.mMessageStatus);
		cv.put(colMessagesLikes				, msg.mLikes);
		cv.put(colMessagesDislikes			, msg.mDislikes);
										
		// Inserting Row
		long id	= db.insert(messagesTable	, colMessageID, cv);
	
		// Closing database connection
		db.close();
		
		return id;
	}

	
	/**
	 * Tests whether the message was already inserted into the database.
	 * Returns the rowId in the DB if one is found; -1 otherwise.
	 * 
	 * @param message the message whose room and serverId are looked up
	 * @return rowId in the database, if we have already inserted this message. -1 otherwise.
	 */
	public long containsMessageWithServerId(MessageText message){
		Cursor cur = null;
		
		String messageServerId = message.getServerId();
		long roomId = message.getRoom_id();
		
		try		
		{
			SQLiteDatabase db = this.getWritableDatabase();		
			String[] projection = {colMessageID};
			// Both room and server id must match, so the same server id in two rooms counts as two
			// different messages.
			String selection = "MessageRoomID = ? AND MessageLastID= ?";
			String[] selectionArgs = {String.valueOf(roomId), messageServerId};
			
			cur = db.query(messagesTable, projection, selection, selectionArgs, null, null, null);
			// A missing cursor or no matching row gives -1. An exception on the way is printed and
			// also ends in -1 through the final return.
			if(cur == null || cur.getCount() == 0)
				return -1;
			
			cur.moveToFirst();
			return cur.getLong(cur.getColumnIndex(colMessageID));
		}
		catch (Exception e) { e.printStackTrace(); }
		finally
		{
			if(cur != null)
				cur.close();
		}
		return -1;
	}
	
	
	/**
	 * Inserts each message as its own statement, with no transaction around the loop, and returns
	 * none of the new row ids. Unlike AddMessageToMessageTable, it writes no likes or dislikes. An
	 * empty vector only opens and closes the database.
	 */
	public void AddVectorOfMessagesToMessageTable(Vector<MessageText> msgVec)
	{
		SQLiteDatabase db		= this.getWritableDatabase();
		
		MessageText currentMsg;
		for(int i=0;i<msgVec.size();i++)
		{
			currentMsg		= msgVec.get(i);	
			ContentValues cv= new ContentValues();
			
			cv.put(colMessageRoomID				, currentMsg.getRoom_id());
			cv.put(colMessageDate				, currentMsg.getMsg_added());
			cv.put(colMessagesFbId				, currentMsg.getFromFbId());
			cv.put(colMessagesLastID			, currentMsg.getServerId());
			cv.put(colMessagesSenderUserName	, currentMsg.getUserName());
			cv.put(colMessagesText				, currentMsg.getText());
			cv.put(colMessagesStatus			, currentMsg.mMessageStatus);
		

		
			// Inserting Row
			db.insert(messagesTable, colMessageID, cv);
		
		}
		// Closing database connection
		db.close();

	}
	
	// Getting mesaegsCount
	public int getMessagesCountInMessagesTable()
	{
		// Counts all message rows by loading them; an empty table gives 0.
		SQLiteDatabase db	= this.getWritableDatabase();
		Cursor cur  		= db.rawQuery("Select * from " + messagesTable, null);
		
		int x				= cur.getCount();
		cur.close();
		return x;
	}

	
	/**
	 * Returns an open cursor over every message; the caller must close it.
	 */
	public Cursor getAllMessagessInMessagesTable()
	{
		SQLiteDatabase db	= this.getWritableDatabase();
		Cursor cur			= db.rawQuery("Select * from " + messagesTable,null);
		// return messages list
		return cur;
	}	
	
	/**
	 * Prints each message row through DatabaseUtils.dumpCursor, which writes to System.out. The
	 * finally block closes the cursor even if printing throws.
	 */
	public void dumpMessages(){
		Cursor res = getAllMessagessInMessagesTable();
		try{
			DatabaseUtils.dumpCursor(res);
		}finally{
			res.close();
		}		
	}
	
	/**
	 * Deletes every message of the room. roomId is bound as text against the MessageRoomID column.
	 */
	public void DeleteMMessageFromMessagesTable(String roomId)
	{
		SQLiteDatabase db	= this.getWritableDatabase();
		
	 	db.delete(messagesTable,colMessageRoomID + "=?",new String[] { String.valueOf(roomId) });
		db.close();
	}
	
	
	
	
		/**
		 * Walks the cursor from getMessagesForRoom and reads each column by index, so it depends
		 * on the Messages column order in onCreate: likes (6) and dislikes (7) come before text
		 * (8) and status (9). A room with no messages leaves the cursor after its last row at
		 * once, giving an empty vector.
		 */
		public Vector<MessageText> GetMessagesByRoomIdFromMessagesTable(String roomIdParam)
		 {
					Vector<MessageText> messagesVector;
					MessageText msgText;
					
					long roomId;
					long MessagesAdded;
					String MessagesSenderFbId;
					String MessagesLastID;
					String MessagesUserName;
					String MessagesText;
			
					Cursor cursor				= getMessagesForRoom(roomIdParam);		
					cursor.moveToFirst();
					
					messagesVector				= new Vector<MessageText>();
					while(!cursor.isAfterLast())
					{		
						 roomId					= cursor.getLong(1);
						 MessagesAdded			= cursor.getLong(2);
						 MessagesSenderFbId		= cursor.getString(3);
						 MessagesLastID			= cursor.getString(4);
						 MessagesUserName		= cursor.getString(5);
 						 MessagesText			= cursor.getString(8);

						 // The check sum is passed as 0; the stored likes, dislikes and status are
						 // read back.
						 msgText = new MessageText(MessagesSenderFbId,roomId,"p",MessagesAdded,MessagesLastID,MessagesUserName,MessagesText,0);
						 msgText.mLikes			= cursor.getInt(6);
						 msgText.mDislikes		= cursor.getInt(7);
						 msgText.mMessageStatus	= cursor.getInt(9);
	
						 messagesVector.add(msgText);
					
						 cursor.moveToNext();
					}
					cursor.close();
						 
				return messagesVector;
		 }
		
		
		/**
		 * Matches on the local _id, not the server id, and returns the number of rows changed.
		 */
		public int setMessageStatus(long messageId, int newMessageStatus)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String[] params = new String[]{String.valueOf(messageId)};
			ContentValues values = new ContentValues(1);
			values.put(colMessagesStatus, newMessageStatus);
			return db.update(messagesTable, values, colMessageID + "= ?", params);
		}
		
		/**
		 * Replaces only the text of the message whose _id equals messageId. Returns 0 if no row
		 * has that id.
		 */
		public int updateMessageBody(String messageId, String messageBody)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String[] params = new String[]{messageId};
			ContentValues values = new ContentValues(1);
			values.put(colMessagesText, messageBody);
			return db.update(messagesTable, values, colMessageID + "= ?", params);
		}
		
		/**
		 * Writes likes and dislikes together for one _id and returns the number of rows changed.
		 */
		public int updateMessageLikes(String messageId, int likes, int dislikes)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String[] params = new String[]{messageId};
			ContentValues values = new ContentValues(2);
			values.put(colMessagesLikes, likes);
			values.put(colMessagesDislikes, dislikes);
			return db.update(messagesTable, values, colMessageID + "= ?", params);
		}
		
		/**
		 * Returns the messages still pending send. The caller must close the cursor.
		 */
		public Cursor getPendingMessages(){
			SQLiteDatabase db = this.getReadableDatabase();
			// The status column is compared with the pending-send constant, passed as a string
			// argument. A null projection returns every column.
			String[] params = new String[]{String.valueOf(MessageStatus.IP_MESSAGE_TYPE_PENDING_SEND)};
			Cursor cursor = db.query(messagesTable, null, colMessagesStatus + " = ?", params, null, null, null);
			return cursor;
		}
		
		/**
		 * Returns an open cursor with all message columns for the room. The query has no ORDER BY,
		 * so rows come in whatever order SQLite returns them; the caller closes the cursor.
		 */
		public Cursor getMessagesForRoom(String roomId){
			SQLiteDatabase db = this.getReadableDatabase();
			String[] params = new String[]{roomId};
			Cursor cursor = db.rawQuery("SELECT * FROM " + messagesTable+ " WHERE " + colMessageRoomID + "=?",params);
			return cursor;
		}
		
		/**
		 * Returns null when no row has that _id or when MessageText cannot be built from the row.
		 * The cursor is closed in both cases.
		 */
		public MessageText getMessage(long messageId){
			MessageText msg = null;
			SQLiteDatabase db = this.getReadableDatabase();
			String[] params = new String[]{String.valueOf(messageId)};
			Cursor cursor = db.rawQuery("SELECT * FROM " + messagesTable+ " WHERE " + colMessageID + "=?",params);
			if(cursor != null && cursor.moveToFirst()){
				try
				{
					msg = new MessageText(cursor);
				}catch (Exception e) { 
					e.printStackTrace();
				}
			}
			if (cursor != null)
				cursor.close();
			return msg;
		}
		
		
		
			
		/**
		 * Builds one PrivateRoom per view row, each holding its single member; messages are not
		 * loaded. Rooms without a member row are not returned. Columns are read by view position:
		 * the new-message count is at 3 and the member fields are at 4 to 6.
		 */
		public Vector<PrivateRoom> getAllPrivateRoomsWithMembers()
		{
					
					Cursor cursor;
					Vector<PrivateRoom> PrivateRoomsVec;
					PrivateRoom privateRoom;
					RoomMember roomMember;
					
					long roomId;
					String roomName;
					int roomLastId;
					int memberID;
					String memberName;
					boolean isOnlineBool;
					int numOfNewMsg;
				
					SQLiteDatabase db	=  this.getWritableDatabase();
					cursor			= db.rawQuery("SELECT * FROM " + viewPrivateRooms,null);		
					cursor.moveToFirst();
					
					PrivateRoomsVec		= new Vector<PrivateRoom>();

					while(!cursor.isAfterLast())
					{		
						roomId			= cursor.getLong(0);
						roomName		= cursor.getString(1);
						roomLastId		= cursor.getInt(2);
						numOfNewMsg		= cursor.getInt(3);
						memberID		= cursor.getInt(4);
						memberName		= cursor.getString(5);
						// The online flag is the stored text, so only "true" yields true.
						isOnlineBool	= cursor.getString(6).equals("true");

						privateRoom		= new PrivateRoom(roomName, roomId+"");
						roomMember		= new RoomMember(memberID+"", memberName, isOnlineBool);
					
						privateRoom.setLastId(roomLastId);
				
						privateRoom.addMember(roomMember);
					
						privateRoom.setNumOfnewMsgs(numOfNewMsg);
						PrivateRoomsVec.add(privateRoom);
					
						cursor.moveToNext();
					}
					cursor.close();
					return PrivateRoomsVec;
		}
		
		
		
		/**
		 * Queries the view with its own projection, so the indexes follow the columns array rather
		 * than the view: member fields at 3 to 5 and the count at 6. Returns null when the room
		 * has no view row, which includes a room with no member.
		 */
		public PrivateRoom GetPrivateRoomByRoomId(String roomIdParam)
		 {
			PrivateRoom privateRoom;
			RoomMember roomMember;
			Cursor cursor;
			long roomId;
			String roomName;
			int roomLastId;
			int memberID;
			String memberName;
			boolean isOnlineBool;
			int numNewMsgs;
						
			SQLiteDatabase db					= this.getReadableDatabase();
			String[] columns						= new String[] {"_id",colRoomName,colRoomLastMsgId,colMemberID,colMemberName,colMemberIsOnline,colRoomNumNewMsgs};
			// _id is the room id renamed in the view, so roomIdParam is compared against RoomID.
			cursor							= db.query(viewPrivateRooms, columns,"_id=?",new String[]{roomIdParam}, null, null, null);
				
				if (cursor == null || cursor.getCount() == 0)
				{
					privateRoom = null;
				}
				
				else
				{
					cursor.moveToFirst();
					roomId					= cursor.getLong(0);
					roomName				= cursor.getString(1);
					roomLastId				= cursor.getInt(2);

					memberID				= cursor.getInt(3);
					memberName				= cursor.getString(4);
					isOnlineBool			= cursor.getString(5).equals("true");
					numNewMsgs				= cursor.getInt(6);
					
					privateRoom				= new PrivateRoom(roomName,roomId+"");
					roomMember				= new RoomMember(memberID+"",memberName,isOnlineBool);

					privateRoom.setLastId(roomLastId);
					privateRoom.addMember(roomMember);
					privateRoom.setNumOfnewMsgs(numNewMsgs);
				}
				if (cursor != null)
					cursor.close();
				return privateRoom;
		 }
		
		/**
		 * Combines the view lookup with one message query for the room. The room must have a view
		 * row, because the result of GetPrivateRoomByRoomId is used without a null check.
		 */
		public PrivateRoom GetPrivateRoomByRoomIdwithMembersAndMsgs(String roomIdParam)
		{
			PrivateRoom privateRoom;
			Vector<MessageText> msgMessageVector;
		
			privateRoom =	this.GetPrivateRoomByRoomId(roomIdParam);
		
			msgMessageVector = this.GetMessagesByRoomIdFromMessagesTable(roomIdParam);

			privateRoom.setMessagesVecotr(msgMessageVector);
			return privateRoom;
			
		}
		
		/**
		 * Writes the room, then one member, then all of its messages. Only the member under the
		 * first key of the keyset array is stored, since Members holds one member per room. With
		 * several members, Hashtable order decides which one that is. The room needs at least one
		 * member, because index 0 is read directly.
		 */
		public void AddNewPrivateRoomToAllTables(PrivateRoom privateRoom)
		{
		
			AddPrivateRoomToPrivateRoomTable(privateRoom);
		
			Hashtable<String,RoomMember> hashMember	= privateRoom.getMembers();
				
			Set<String> key							= hashMember.keySet();
			RoomMember roomMember					= hashMember.get(key.toArray()[0]);
			AddMemeberToMembersTable(privateRoom.getRoomId(), roomMember);
			AddVectorOfMessagesToMessageTable(privateRoom.getMessagesVecotr());
				
		}
		
		/**
		 * Works like getAllPrivateRoomsWithMembers, but also loads each room's messages with one
		 * extra query per room and reads the member id as text. When two rooms share a member id,
		 * the later view row replaces the earlier room in the map.
		 */
		public Hashtable<String ,PrivateRoom> getAllPrivateRoomsWithMembersAndMsgs()
		{
			
			Cursor cursor;
			Hashtable<String,PrivateRoom> roomsPrivateRoomsHash;
			PrivateRoom privateRoom;
			RoomMember roomMember;
				
			long roomId;
			String roomName;
			int roomLastId;
			String memberID;
			String memberName;
			boolean isOnlineBool;
			int numOfNewMsg;
				
			SQLiteDatabase db	= this.getWritableDatabase();
			cursor			= db.rawQuery("SELECT * FROM " + viewPrivateRooms,null);		
			cursor.moveToFirst();
				
			roomsPrivateRoomsHash = new Hashtable<String,PrivateRoom>();

			while(!cursor.isAfterLast())
			{		
				roomId			= cursor.getLong(0);
				roomName		= cursor.getString(1);
				roomLastId		= cursor.getInt(2);
				numOfNewMsg		= cursor.getInt(3);
				memberID		= cursor.getString(4);
				memberName		= cursor.getString(5);
				isOnlineBool	= cursor.getString(6).equals("true");

				privateRoom		= new PrivateRoom(roomName, roomId+"");
				roomMember		= new RoomMember(memberID, memberName, isOnlineBool);

				privateRoom.setLastId(roomLastId);
				privateRoom.addMember(roomMember);
				
				privateRoom.setMessagesVecotr(GetMessagesByRoomIdFromMessagesTable(roomId+""));
				privateRoom.setNumOfnewMsgs(numOfNewMsg);
				
				// rooms are keyed by the member's id
				roomsPrivateRoomsHash.put(memberID+"", privateRoom);
			
				cursor.moveToNext();
			}
			cursor.close();
			return roomsPrivateRoomsHash;
		}
		

		
		/**
		 * Deletes the room row, its member row and its messages, in that order. Each step is a
		 * separate call that opens and closes the database, and no transaction joins them.
		 */
		public void DeletePrivateRoomFromAllDb(PrivateRoom privateRoom)
		{
			
			DeletePrivateRoomFromPrivateRoomTable(privateRoom);
			DeleteMemberFromMembersTable(privateRoom.getRoomId());
			DeleteMMessageFromMessagesTable(privateRoom.getRoomId());
		}
		
		
		/**
		 * Loads every room from the view, messages included, just to get the room ids, then
		 * deletes each room across the three tables. Rooms absent from that map and all
		 * invitations are left in place.
		 */
		public void DeleteAllDB()
		{
			Collection<PrivateRoom> rooms;
			Hashtable<String,PrivateRoom> roomsHashPrivateRooms;
			
			roomsHashPrivateRooms	= this.getAllPrivateRoomsWithMembersAndMsgs();
			rooms					= roomsHashPrivateRooms.values();
				
			for(PrivateRoom currRoom:rooms)
				DeletePrivateRoomFromAllDb(currRoom);
		}
		
		//---------------------------------------------------------------invitesTable---------------------------------------------------------------//
		public void addInvitation(String roomId, String roomType, String roomName, String invitorId, String invitorName, String date )
		{
			// The date string is stored in the INTEGER PRIMARY KEY column, so it also becomes the
			// row key. An invite whose date is already stored is not inserted.
			SQLiteDatabase db		= this.getWritableDatabase();
		 
			ContentValues cv		= new ContentValues();
			
			cv.put(colInviteDate				, date);
			cv.put(colInviteRoomName			, roomName);
			cv.put(colInviteRoomType			, roomType);
			cv.put(colInviteRoomInvitorId		, invitorId);
			cv.put(colInviteRoomInvitorName		, invitorName);
			cv.put(colInviteRoomID				, roomId);
				
			// Inserting Row
		 	db.insert(inviteRoomsTable, colInviteDate, cv);
		 	
			// Closing database connection
			db.close();
		}
		
		/**
		 * Reads all invitations by column position and passes them to MessageAdminRoomInvite in a
		 * different order from the table: invitor id, room id, room name, room type, invitor name,
		 * date. An empty table gives an empty vector.
		 */
		public Vector<MessageAdminRoomInvite> getAllInvitations()
		{
					
			Cursor cursor;
			Vector<MessageAdminRoomInvite> invitationsVector;
				
			MessageAdminRoomInvite msgInviteee;
			
			Long date;
			String roomId;
			String roomName;
			String roomType;
			String invitorId;
			String invitorName;
			
			SQLiteDatabase db					=  this.getWritableDatabase();
			cursor							= db.rawQuery("SELECT * FROM " + inviteRoomsTable,null);		
			cursor.moveToFirst();
				
			invitationsVector					= new Vector<MessageAdminRoomInvite>();

			while(!cursor.isAfterLast())
			{		
				// InviteDate is column 0 because it is the first column created in onCreate.
				date		= cursor.getLong(0);
				roomName	= cursor.getString(1);
				roomType	= cursor.getString(2);
				invitorId	= cursor.getString(3);
				invitorName	= cursor.getString(4);
				roomId		= cursor.getString(5);
					
			

				msgInviteee = new MessageAdminRoomInvite(invitorId, roomId, roomName, roomType, invitorName, date);
			
				invitationsVector.add(msgInviteee);
			
				cursor.moveToNext();
			}
			cursor.close();
	
			return invitationsVector;
		}
		
		//------------------------------------------------------------------
		
		public void getNumberOfUnreadMessages(){
		}
		
		
	}
