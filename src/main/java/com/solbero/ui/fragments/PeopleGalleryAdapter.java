/*
 * Adapter for a strip of member photos headed by one fixed invite tile. Position 0 is always the
 * invite slot, and positions from 1 onward map to the member list shifted by one. setMembers swaps
 * in a new list and triggers a redraw.
 */
package com.solbero.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbero.R;
import com.solbero.RoomMember;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.koushikdutta.urlimageviewhelper.ChatinUrlImageViewHelper;

import java.util.List;

public class PeopleGalleryAdapter extends BaseAdapter {

	private static final int ITEM_WIDTH = 136;
	private static final int ITEM_HEIGHT = 136;

	private List<RoomMember> mMembers;

	@Override
	public int getCount() {
		// Counts the invite tile too: 3 members give 4, and a null list still gives 1.
		return mMembers != null ? mMembers.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 yields a new empty RoomMember on each call; position 2 returns
		// mMembers.get(1).
		return position == 0 ? new RoomMember() : mMembers.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.room_user_layout, null);
		}

		ImageView contactPhotoView = (ImageView) convertView
				.findViewById(R.id.user_image);
		// A recycled view may still show a member photo, so the invite image is set again for
		// position 0.
		if (position != 0) {
			RoomMember member = (RoomMember) getItem(position);
			String photoUrl = FacebookApiHelper
					.getProfileThumbnailUrlForFacebookId(String.valueOf(member
							.getFbUserId()));
			ChatinUrlImageViewHelper.setUrlDrawable(contactPhotoView, photoUrl);
		} else {
			contactPhotoView.setImageResource(R.drawable.invite_button);
		}

		return convertView;
	}

	public void setMembers(List<RoomMember> members) {
		mMembers = members;
		notifyDataSetChanged();
	}
}
