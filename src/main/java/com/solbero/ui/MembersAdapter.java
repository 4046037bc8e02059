/*
 * Adapter holding room members in a growing list and drawing each as a row with a profile
 * thumbnail and name. Rows are recycled, and the thumbnail URL comes from the member's Facebook
 * id. Callers only append through addUsers, which refreshes any attached list.
 */
package com.solbero.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbero.R;
import com.solbero.RoomMember;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.koushikdutta.urlimageviewhelper.ChatinUrlImageViewHelper;

import java.util.List;
import java.util.Vector;

/**
 * Room members, one row each with picture and name. Shared by the checkiners, followers, likers
 * and raters lists.
 */
class MembersAdapter extends BaseAdapter {

	/**
	 * Grows only; nothing here removes or replaces members.
	 */
	private Vector<RoomMember> mUsers = new Vector<RoomMember>();

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so every row field must be set again below.
		if (convertView == null) {
			// attachToRoot is false because the list itself attaches the row.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkiners_fragment, parent, false);
		}
		RoomMember user = mUsers.get(position);

		ImageView img = (ImageView) convertView.findViewById(R.id.checkiner_image);
		// Setting the URL on a reused image view replaces whatever the row showed before.
		ChatinUrlImageViewHelper.setUrlDrawable(img, FacebookApiHelper.getProfileThumbnailUrlForFacebookId(user.getFbUserId()));
		((TextView) convertView.findViewById(R.id.checkiner_title_textview)).setText(user.getName());

		return convertView;
	}

	public void addUsers(List<RoomMember> users) {
		// Appends the batch, as UserAdapter does.
		mUsers.addAll(users);
		// Lets an attached list redraw with the new rows.
		notifyDataSetChanged();
	}
}
