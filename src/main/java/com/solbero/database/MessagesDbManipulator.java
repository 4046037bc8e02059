/*
 * Keeps chat messages in one SQLite table, keyed by an id the caller supplies. A caller creates
 * the object with a Context and calls open() to get a writable database. Writes go through
 * insertOrUpdateMessage, which asks containsMessage whether the id exists and then updates or
 * inserts. Query methods return Cursors that the caller must close; containsMessage and dump close
 * their own.
 */
package com.solbero.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessagesDbManipulator {

    /**
     * Each *_COLUMN_INDEX follows the column order of DATABASE_CREATE (_id 0, date 1, body 2,
     * position 3, sender id 4, sender name 5, status 6), so it holds only for cursors that select
     * every column in that order.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ROWID_TYPE = "long";
    public static final int KEY_ROWID_COLUMN_INDEX = 0;
    public static final String KEY_BODY = "body";
    public static final String KEY_BODY_TYPE = "text";
    public static final int KEY_BODY_COLUMN_INDEX = 2;
    public static final String KEY_DATE = "date";
    public static final String KEY_DATE_TYPE = "long";
    public static final int KEY_DATE_COLUMN_INDEX = 1;
    public static final String KEY_POSITION = "position";
    public static final String KEY_POS_TYPE = "text";
    public static final int KEY_POSITION_COLUMN_INDEX = 3;
    public static final String KEY_SENDER_FB_ID = "sender_fb_id";
    public static final String KEY_SENDER_FB_ID_TYPE = "long";
    public static final int KEY_SENDER_FB_ID_COLUMN_INDEX = 4;
    public static final String KEY_SENDER_FB_NAME = "sender_fb_name";
    public static final String KEY_SENDER_FB_NAME_TYPE = "text";
    public static final int KEY_SENDER_FB_NAME_COLUMN_INDEX = 5;
    public static final String KEY_MESSAGES_STATUS = "message_status";
    public static final String KEY_MESSAGES_STATUS_TYPE = "int";
    public static final int KEY_MESSAGE_STATUS_INDEX = 6;

    private static final String TAG = "MessagesManipulator";

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE = "create table" +
            " messages(_id " + KEY_ROWID_TYPE + " primary key ," +
            KEY_DATE + " " + KEY_DATE_TYPE + " not null," +
            KEY_BODY + " " + KEY_BODY_TYPE + " not null," +
            KEY_POSITION + " " + KEY_POS_TYPE + " not null," +
            KEY_SENDER_FB_ID + " " + KEY_SENDER_FB_ID_TYPE + " not null," +
            KEY_SENDER_FB_NAME + " " + KEY_SENDER_FB_NAME_TYPE + "," +
            KEY_MESSAGES_STATUS + " " + KEY_MESSAGES_STATUS_TYPE + ");";

    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "messages";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Any version change drops the table and recreates it empty, so every stored message
            // is lost.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
	}
	
	public MessagesDbManipulator(Context ctx)
	{
		mCtx = ctx;
	}
	
	public MessagesDbManipulator open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mCtx);
		// The first call runs onCreate to build the table, and the call throws if the database
		// cannot be opened for writing; returning this lets open() chain onto the constructor.
		mDb = mDbHelper.getWritableDatabase();
		
		return this;
	}

    public void close() {
		// Calling close() before open() does nothing, because the helper is still null.
		if(mDbHelper != null)
		{
			mDbHelper.close();
		}
	}

    public long insertOrUpdateMessage(long id, long date, String body, String position,
			long fbSenderId, String senderName, int messageStatus) {

        // Capacity 6 is only a sizing hint; the insert path adds _id as a seventh value.
        ContentValues initialValues = new ContentValues(6);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_BODY, body);
        initialValues.put(KEY_POSITION, position);
        initialValues.put(KEY_SENDER_FB_ID, fbSenderId);
        initialValues.put(KEY_SENDER_FB_NAME, senderName);
        initialValues.put(KEY_MESSAGES_STATUS, messageStatus);

        // The return value depends on the branch: an update gives the number of changed rows (1
        // for an existing id), while an insert gives the new row id, or -1 if the insert failed.
        if (containsMessage(id)) {
            return mDb.update(DATABASE_TABLE, initialValues, KEY_ROWID + "="
					+ id, null);
        }
        else {
            initialValues.put(KEY_ROWID, id);
            return mDb.insert(DATABASE_TABLE, null, initialValues);
        }
	}

    public boolean deleteMessageEntry(long rowId) {

        // True when at least one row had this id and was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchAllMessagesIds() {

        return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID }, null,
                null, null, null, null);
	}

    public boolean containsMessage(long id) {
        Cursor messCursor = getMessasge(id);
        boolean answer = false;
        // getMessasge has already moved to the first row, so calling moveToFirst again only
        // reports whether the result holds any row.
        if (messCursor != null && messCursor.moveToFirst()) {
            answer = true;
		}
        messCursor.close();
		return answer;
	}

    public Cursor getMessasge(long rowId) {
		// mDb must already be set by an earlier open(); if that database has since been closed,
		// open() builds a new helper and reopens it.
		if(!mDb.isOpen())
		{
			open();
		}

        // This is a distinct query over _id and body only, so in this cursor body sits at index 1,
        // not at KEY_BODY_COLUMN_INDEX.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
                KEY_BODY }, KEY_ROWID + "=" + rowId, null, null, null, null,
				null);
		if (mCursor != null) {
			// The cursor comes back on its first row, or past the end when no row matches; the
			// caller owns it and must close it.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public void dump()
	{
		 Cursor toDump = mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
		 
		 DatabaseUtils.dumpCursor(toDump);
		 
		 toDump.close();
	}
}
