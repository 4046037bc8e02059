/*
 * Supplies the rows of a list of private rooms. changeRooms copies a list into the adapter's own
 * vector, and getView shows each room's name, the thumbnail of one member, an online or offline
 * icon, a new-message badge and the last message with its date. The update methods find a room by
 * id, change it, notify the list and stop at the first match. Room ids are strings: status updates
 * and deletions compare them as strings, while message updates parse them with Long.parseLong to
 * compare with a message's numeric room id.
 */
package com.solbero.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbero.MessageText;
import com.solbero.PrivateRoom;
import com.solbero.R;
import com.solbero.RoomMember;
import com.solbero.ui.views.MessageListItem;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.koushikdutta.urlimageviewhelper.ChatinUrlImageViewHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class that represents private room list view adapter It holds a list of
 * private rooms every time we want to add/remove a private room we update the
 * Vector and pass it the adapter that on every change updates the list view.
 */
public class PrivateUsersAdapter extends BaseAdapter {
	/**
	 * Created by the first changeRooms call, and until then getCount reports zero rows.
	 */
	private Vector<PrivateRoom> privateRooms;

	@Override
	public int getCount() {
		return privateRooms == null ? 0 : privateRooms.size();
	}

	@Override
	public Object getItem(int position) {
		return privateRooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.private_users_fragment, null);
		}

		PrivateRoom pRoom = (PrivateRoom) getItem(position);

		TextView title = (TextView) convertView
				.findViewById(R.id.private_user_title_textview);

		ImageView img = (ImageView) convertView
				.findViewById(R.id.private_user_image);
		// Takes whichever member the values iterator of the members map yields first, so with
		// several members the thumbnail follows the map's iteration order.
		RoomMember member = (RoomMember) pRoom.getMembers().values()
				.iterator().next();

		if (member != null) {
			ChatinUrlImageViewHelper.setUrlDrawable(
					img,
					FacebookApiHelper
							.getProfileThumbnailUrlForFacebookId(String
									.valueOf(member.getFbUserId())), img
							.getDrawable());
		}

		ImageView onlineOfflineimg = (ImageView) convertView
				.findViewById(R.id.online_user_image);

		TextView lastSentence = (TextView) convertView
				.findViewById(R.id.private_user_last_sentence);

		TextView newMsgNum = (TextView) convertView
				.findViewById(R.id.new_msg_num);

		TextView dateView = (TextView) convertView.findViewById(R.id.date_text);

		// A count of 0 hides the badge, and any other count is shown as text; for example, 3 shows
		// "3".
		if (pRoom.getNumOfnewMsgs() == 0) {
			newMsgNum.setVisibility(View.GONE);
		} else {
			newMsgNum.setText("" + pRoom.getNumOfnewMsgs());
			newMsgNum.setVisibility(View.VISIBLE);
		}

		if (pRoom.isOnline()) {
			onlineOfflineimg.setImageResource(R.drawable.onlineicon);
		} else {
			onlineOfflineimg.setImageResource(R.drawable.offlineicon);
		}

		title.setText(pRoom.getRoomName());
		// A room without messages shows "..." and an empty date, which also clears text left over
		// from a recycled row.
		if (pRoom.getMessagesVecotr() == null || pRoom.getMessagesVecotr().isEmpty()) {
			lastSentence.setText("...");
			dateView.setText("");
		} else {
			// The last element of the room's message vector is shown as the last sentence, cast to
			// MessageText.
			MessageText msg = (MessageText) pRoom.getMessagesVecotr().lastElement();
			if (msg != null) {
				String mstText = msg.getText();
				lastSentence.setText(mstText);
				dateView.setText(MessageListItem.getDate(msg
						.getDate()));
			}
		}

		return convertView;
	}

	/**
	 * The incoming list's elements are copied into the adapter's vector, so later additions to or
	 * removals from the caller's list do not reach the adapter.
	 */
	public void changeRooms(List<PrivateRoom> rooms) {
		if (privateRooms == null) {
			privateRooms = new Vector<PrivateRoom>();
		}
		privateRooms.removeAllElements();
		privateRooms.addAll(rooms);
		notifyDataSetChanged();
	}

	/**
	 * Empties the vector but keeps it, and sends the change notice even when no vector exists yet.
	 */
	public void removeAll() {
		if (privateRooms != null) {
			privateRooms.removeAllElements();
		}
		notifyDataSetChanged();
	}

	/**
	 * Matches rooms by string equality of their ids and copies only the online flag from the given
	 * room onto the held one.
	 */
	public void setRoomOnlineOfflineStatus(PrivateRoom pRoom) {
		if (privateRooms != null && pRoom != null) {
			Iterator<PrivateRoom> iterator = privateRooms.iterator();
			while (iterator.hasNext()) {
				PrivateRoom currRoom = iterator.next();
				if (currRoom != null
						&& currRoom.getRoomId().equals(pRoom.getRoomId())) {
					currRoom.setOnline(pRoom.isOnline());
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public void updateLastMsg(MessageText msg) {
		if (msg != null && privateRooms != null) {
			Iterator<PrivateRoom> iterator = privateRooms.iterator();
			while (iterator.hasNext()) {
				PrivateRoom currRoom = iterator.next();
				// The held room's id string is parsed, for example "42" to 42, and compared with
				// the message's room id, and the message is appended so that getView shows it as
				// the last sentence.
				if (currRoom != null && Long.parseLong(currRoom.getRoomId()) == msg.getRoom_id()) {
					currRoom.addMessage(msg);					
					notifyDataSetChanged();
					break;
				}
			}

		}
	}
	
	public void updateNumOfNewMsgs(MessageText msg) {
		if (msg != null && privateRooms != null) {
			Iterator<PrivateRoom> iterator = privateRooms.iterator();
			while (iterator.hasNext()) {
				PrivateRoom currRoom = iterator.next();
				if (currRoom != null && Long.parseLong(currRoom.getRoomId()) == msg.getRoom_id()) {
					// Raises the held room's new-message count, which getView shows as the badge.
					currRoom.increaseNumOfNewMsgs();			
					notifyDataSetChanged();
					break;
				}
			}

		}
	}

	public void deleteRoom(PrivateRoom room) {
		// The break right after the removal keeps this for-each loop from advancing its iterator
		// over the changed vector, which would otherwise throw ConcurrentModificationException.
		for (PrivateRoom currRoom : privateRooms) {
		    if (currRoom.getRoomId().equals(room.getRoomId()))
		    {
		        privateRooms.remove(currRoom);
		        notifyDataSetChanged();
		        break;
		    }
		}
        
    
    }
}
