/*
 * List adapter that turns a vector of rooms into rows with name, category, member count and room
 * image, plus the last message and its writer's photo when there is one. addPlaces replaces the
 * whole contents and removeAll empties them; both notify the list. Rows are recycled, so every
 * getView call resets the last-message views, either filling them or hiding them, and a reused row
 * never shows the previous room's message.
 */
package com.solbero.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbero.MessageText;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.UserMe;
import com.solbero.communication.Server;
import com.solbero.ui.views.MessageListItem;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.koushikdutta.urlimageviewhelper.ChatinUrlImageViewHelper;

import java.util.List;
import java.util.Vector;

public class RoomAdapter extends BaseAdapter {	
	/**
	 * The first %s takes the user's Facebook id and the second takes the image id.
	 */
	private static final String ROOM_IMAGE_URL_PATTERN = Server.BASE_IP_ADRESS + "/Download?cmd=download&fid=%s&down_id=%s";
	
	/**
	 * Null until the first addPlaces call; getCount treats null as an empty list.
	 */
	private Vector<Room> mPlaces;
	private Drawable mDefaultUserImage;
	private Drawable mDefaultRoomImage;
	
	public RoomAdapter(Context context) {
		// These drawables are passed to the image helper as the defaults for user and room images.
		mDefaultUserImage = context.getResources().getDrawable(R.drawable.compose);
		mDefaultRoomImage = context.getResources().getDrawable(R.drawable.room_icon);
	}
	
	@Override
	public int getCount() {
		
		return mPlaces == null ? 0 : mPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		// The list only asks for positions below getCount, so the vector is non-null here.
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rooms apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflates only when no recycled row is given; otherwise the old row is rebound.
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.room_layout, null);
		}
		
		Room room = (Room) getItem(position);
		
		TextView title = (TextView) convertView.findViewById(R.id.room_title_textview);
		TextView category = (TextView) convertView.findViewById(R.id.room_description_textview);	
		ImageView img = (ImageView) convertView.findViewById(R.id.room_image);
		TextView numOfPeople = (TextView) convertView.findViewById(R.id.number_of_participants_textview);
		
		title.setText(room.getRoomName());			
		category.setText(room.getCategory().toString());
		numOfPeople.setText(String.valueOf(room.getMemberCount()));
		
		// Get room image
		ChatinUrlImageViewHelper.setUrlDrawable(img, getRoomImageUrl(room, room.getRoomImage()), mDefaultRoomImage);
		
		if (room.getLastMessage() != null) {
			bindViewWithMessage(convertView, room.getLastMessage());
		} else {
			// A room with no last message still needs its recycled message views reset.
			hideMessageViews(convertView);
		}
		
		return convertView;
	}
	
	private void hideMessageViews(View convertView) {
		
		TextView lastMessageDate = (TextView) convertView.findViewById(R.id.last_message_date);
		TextView lastWriterName = (TextView) convertView.findViewById(R.id.last_writer_username);
		TextView lastMessage = (TextView) convertView.findViewById(R.id.last_message_snippet_textview);
		ImageView userImage = (ImageView) convertView.findViewById(R.id.last_writer_image);
		// Shows the default snippet in place of message text.
		lastMessage.setText(R.string.room_list_item_default_message_snippet);
		lastWriterName.setText("");
		// The date is hidden here; bindViewWithMessage makes it visible again.
		lastMessageDate.setVisibility(View.GONE);
		userImage.setImageResource(R.drawable.compose);
	}

	private void bindViewWithMessage(View convertView, MessageText message) {
		
		TextView lastMessageDate = (TextView) convertView.findViewById(R.id.last_message_date);
		TextView lastWriterName = (TextView) convertView.findViewById(R.id.last_writer_username);
		TextView lastMessage = (TextView) convertView.findViewById(R.id.last_message_snippet_textview);
		ImageView userImage = (ImageView) convertView.findViewById(R.id.last_writer_image);
		
		lastMessage.setText(message.getText());
		lastMessageDate.setText(String.valueOf(MessageListItem.getDate(message.getDate())));
		// An empty or null name shows a single space.
		lastWriterName.setText(TextUtils.isEmpty(message.getUserName()) ? " " : message.getUserName());
		lastWriterName.setVisibility(View.VISIBLE);
		lastMessageDate.setVisibility(View.VISIBLE);
		
		ChatinUrlImageViewHelper.setUrlDrawable(userImage, FacebookApiHelper.getProfileThumbnailUrlForFacebookId(message.getFromFbId()), mDefaultUserImage);
	}

	public void addPlaces(List<Room> places){
		
		if(mPlaces==null){
			mPlaces=new Vector<Room>();
		}
		// Clears before adding, so repeated calls replace the rows instead of piling them up; a
		// null list throws in addAll.
		mPlaces.removeAllElements();
		mPlaces.addAll(places);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		if (mPlaces != null) {
			mPlaces.removeAllElements();
		}
		// Notifies even when nothing was ever added.
		notifyDataSetChanged();
	}
	
	public static String getRoomImageUrl(Room room, String imageId) {

		return "f".equals(room.getRoomType()) ? 
				String.format("https://graph.facebook.com/%s/picture?type=square", room.getRoomId()) :
				String.format(ROOM_IMAGE_URL_PATTERN, UserMe.getFbUserId(), imageId);			
	}
}
