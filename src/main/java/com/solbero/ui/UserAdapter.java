/*
 * Adapter for room members that shows each member's Facebook thumbnail and a selection indicator.
 * Selection is kept as row positions in a vector given by setSelectedUsers. That method must be
 * called before the first getView, or contains() meets a null vector. addUsers appends to the
 * current list, and removeAll clears it.
 */
package com.solbero.ui;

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
import java.util.Vector;

public class UserAdapter extends BaseAdapter{	
	
	private Vector<RoomMember> mUser;
	private Vector<Integer> mSelectedPositions;

	
	public UserAdapter(){
		
	}
	
	@Override
	public int getCount() {
		
		return mUser == null ? 0 : mUser.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mUser.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.user_layout, null);
		}
		// After this the view's id equals its current row position.
		convertView.setId(position);
		
		RoomMember user = (RoomMember) getItem(position);
			
		ImageView img = (ImageView) convertView.findViewById(R.id.user_image);
		// The layout's placeholder is the fallback, so a reused row never shows the previous member.
		ChatinUrlImageViewHelper.setUrlDrawable(img, FacebookApiHelper.getProfileThumbnailUrlForFacebookId(String.valueOf(user.getFbUserId())), img.getResources().getDrawable(R.drawable.compose));
		
		ImageView checkedIndication = (ImageView) convertView.findViewById(R.id.selection_indicator);
		
		// update selection indication
		if (mSelectedPositions.contains(position)) {
			checkedIndication.setVisibility(View.VISIBLE);
		} else {
			checkedIndication.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public void addUsers(List<RoomMember> users){
		
		if(mUser==null){
			mUser=new Vector<RoomMember>();
		}

		// Appends rather than replaces, so adding the same users twice shows them twice unless
		// removeAll runs first.
		mUser.addAll(users);		
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		if(mUser!=null){
			// Does not notify the list; the change shows on the next notifyDataSetChanged, such as
			// the one in addUsers.
			mUser.removeAllElements();
		}
	}
	
	public void setSelectedUsers(Vector<Integer> selectedUsers) {
		mSelectedPositions = selectedUsers;
	}
	
	
}
