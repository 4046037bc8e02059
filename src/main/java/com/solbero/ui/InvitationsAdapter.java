/*
 * Supplies the rows of a list of room invitations. A caller passes a vector to addInvitations,
 * which reverses it in place so that the last element received is shown first. getView then fills
 * each row with the inviter's name, the room name, a profile thumbnail and a formatted date. The
 * adapter keeps the caller's vector itself, so both the reversal and removeAll change the caller's
 * collection. Until a non-null vector arrives, getCount reports zero rows.
 */
package com.solbero.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbero.R;
import com.solbero.data.xml.MessageAdminRoomInvite;
import com.solbero.ui.views.MessageListItem;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.koushikdutta.urlimageviewhelper.ChatinUrlImageViewHelper;

import java.util.Collections;
import java.util.Vector;

/**
 * Adapter that shows chatin invitations in the list view
 */
public class InvitationsAdapter extends BaseAdapter {
	/**
	 * Null until the first non-null addInvitations call, and getCount treats that as zero rows.
	 */
	private Vector<MessageAdminRoomInvite> invitations;

	@Override
	public int getCount() {
		return invitations == null ? 0 : invitations.size();
	}

	@Override
	public Object getItem(int position) {
		return invitations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as it is, and its title, image and date views are looked
		// up and overwritten on every call, so no text from an earlier row stays visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.invitations_fragment, null);
		}

		// Initialize objects
		MessageAdminRoomInvite invitation = (MessageAdminRoomInvite) getItem(position);
		TextView title = (TextView) convertView
				.findViewById(R.id.invitor_title_textview);
		ImageView img = (ImageView) convertView
				.findViewById(R.id.invitor_image);
		TextView mDateView = (TextView) convertView
				.findViewById(R.id.date_invitor_textview);

		// Get properties values
		String invitorName = invitation.getInvitorName();
		String invitorId = invitation.getFromFbId();
		invitation.getRoomId();
		String roomName = invitation.getRoomName();
		invitation.getRoomType();
		Long date = invitation.getTimeStamp();

		// Set title
		String stringToShow = invitorName + " has invited you to join "
				+ roomName;
		// With inviter name X and room name Y, the title reads "X has invited you to join Y".
		title.setText(stringToShow);

		// Set the image from facebook url
		ChatinUrlImageViewHelper.setUrlDrawable(
				img,
				FacebookApiHelper
						.getProfileThumbnailUrlForFacebookId(String
								.valueOf(invitorId)), img.getDrawable());

		// Set date
		String lasmod = MessageListItem.getDate(date);
		// MessageListItem.getDate turns the invitation's timestamp into the text placed in the
		// date view.
		mDateView.setText(lasmod);

		return convertView;
	}

	/**
	 * Replace the adapter's invitations with the given ones, newest first
	 * 
	 * @param invitationsVec
	 */
	public void addInvitations(Vector<MessageAdminRoomInvite> invitationsVec) {
		// A null vector is ignored, so the current rows stay and no change notice is sent.
		if (invitationsVec != null) {
			invitations = invitationsVec;
			// The reversal works in place on the caller's vector and puts its last element in row
			// 0; for example, [a, b, c] becomes [c, b, a].
			Collections.reverse(invitations);
			notifyDataSetChanged();
		}
	}

	/**
	 * Empty the adapter of invitations
	 */
	public void removeAll() {
		// The held vector is emptied rather than dropped, so the caller's vector from
		// addInvitations is cleared too, and the change notice goes out even when nothing was
		// held.
		if (invitations != null) {
			invitations.removeAllElements();
		}
		notifyDataSetChanged();
	}
}
