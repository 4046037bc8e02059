/*
 * Adapts a cursor of chat messages to list rows. newView picks a sent or received row layout by
 * comparing the row's MessageFbId column with the current user's id. bindView wraps the row in a
 * MessageText and binds it to the MessageListItem. getItemViewType repeats that comparison, giving
 * 0 or 1, so the list only reuses a recycled row for a row with the same layout.
 */
package com.solbero.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbero.MessageText;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.UserMe;
import com.solbero.ui.views.MessageListItem;

public class MessagesListAdapter extends CursorAdapter {
	
	private Room mRoom;
	private boolean mPrivateChat;

	public MessagesListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageText msg = new MessageText(cursor);
		
		((MessageListItem) view).bind(msg, true);
		// The bound MessageText stays on the view as its tag and is replaced on every rebind.
		view.setTag(msg);
	}

	@Override
	public View newView(Context mContext, Cursor cursor, ViewGroup parent) {

		LayoutInflater inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Here take care if it is my own message or not
		long senderId = cursor.getLong(cursor
				.getColumnIndex("MessageFbId"));
		View item;
		if (senderId == UserMe.getFbUserIdLong()) {
			item = inflator.inflate(R.layout.message_list_item_send, null);
		} else {
			item = inflator.inflate(R.layout.message_list_item_recv, null);
		}

		return item;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values, 0 and 1, that getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItemViewType((Cursor)getItem(position));
	}
	
	private int getItemViewType(Cursor cursor) {
		long senderId = cursor.getLong(cursor
				.getColumnIndex("MessageFbId"));

		// 0 marks the current user's own message and 1 anyone else's; Long.parseLong throws
		// NumberFormatException if the stored id is not numeric.
		return senderId == Long.parseLong(UserMe.getFbUserId()) ? 0 : 1;
	}

	public long getSenderId(int position) {
		// CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
		// column read that follows is for that row.
		Cursor cursor = (Cursor) getItem(position);
		return getSenderIdByCursor(cursor);
	}

	private long getSenderIdByCursor(Cursor cursor) {
		return cursor.getLong(cursor
				.getColumnIndex("MessageFbId"));
	}

	public void setRoom(Room room) {
		mRoom = room;
	}

	public void setPrivateChat(boolean privateChat) {
		mPrivateChat = privateChat;
	}
}
