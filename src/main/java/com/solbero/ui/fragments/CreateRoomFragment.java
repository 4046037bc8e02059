/*
 * Collects a room name and optional description, asks the shared RegularRoomsManager to create the
 * room, and reacts to the result through its own RoomsManagerListener callbacks. On success it may
 * post the room to Facebook, logs an analytics event, sets a result code on its activity, finishes
 * it and opens the chat screen for the first returned room. The mPostToFacebook flag, toggled by
 * the second button, is read by both the Facebook post and the analytics event. A Flurry session
 * is opened in onStart and closed in onStop.
 */
package com.solbero.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.RoomCategory;
import com.solbero.data.RoomsManagerListener;
import com.solbero.ui.ChatActivity;
import com.solbero.ui.views.HorizontalListView;
import com.solbero.utils.LogTag;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;

public class CreateRoomFragment extends SherlockFragment implements View.OnClickListener, RoomsManagerListener {

	private final static String MyLogs = "MyLogs";
	private Button mCreateButton;
	private Button mFbButton;
	private EditText  mRoomsNameTextEditor;
	private EditText  mRoomDescriptionTextEdit;
	private HorizontalListView mCategoriesListView;
	/**
	 * Starts on; each tap of the Facebook button flips it and swaps the button image to match.
	 */
	private boolean mPostToFacebook = true;
	
	private int[] categories = new int[] { R.drawable.category_social,
										   R.drawable.category_bar,
										   R.drawable.category_custom,
										   R.drawable.category_hotel,
										   R.drawable.category_local_business,
										   R.drawable.category_resturant,
										   R.drawable.category_class,
										   };
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().getSupportActionBar().setTitle(R.string.create_room);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.create_room_fragment, container, false);
		
		bindViews(v);
		
		return v;
	}
	
	
	/**
	 * Must run on the freshly inflated view from onCreateView, because onClick later reads both
	 * text fields bound here.
	 */
	private void bindViews(View view) {
		mCreateButton = (Button) view.findViewById(R.id.ok_button);
		mCreateButton.setOnClickListener(this);
		
		
		mFbButton = (Button) view.findViewById(R.id.fb_share_button);
		mFbButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPostToFacebook = !mPostToFacebook;
				mFbButton.setBackgroundResource(mPostToFacebook?
						R.drawable.fb_on : R.drawable.fb_off);
				
			}
		});
		
		mRoomsNameTextEditor = (EditText) view.findViewById(R.id.room_name);
		mRoomDescriptionTextEdit = (EditText)view.findViewById(R.id.room_description);
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View view) {	
		
		String roomsName =   mRoomsNameTextEditor.getText().toString();
		String roomDescription = mRoomDescriptionTextEdit.getText().toString();
		
		// An empty name stops here with a toast, so no create request is sent.
		if (TextUtils.isEmpty(roomsName)) {
			Toast.makeText(getSherlockActivity(), getString(R.string.enter_room_name), Toast.LENGTH_SHORT).show();
		}
		else { 
			
			if (TextUtils.isEmpty(roomDescription)) roomDescription = "";
			
			LogTag.v(MyLogs, "roomsName = " + roomsName +  " description = " + roomDescription);
			
			// The category is fixed to Social here. The reply comes later through onNewRooms or
			// onRoomsError on this fragment.
			RegularRoomsManager.getInstance().CreateNewRoom(roomsName, RoomCategory.Social, roomDescription, "YES",
														this.getActivity().getApplicationContext(), this);
			// Only drops the input method's composing region; the typed name stays in the field.
			mRoomsNameTextEditor.clearComposingText();
		}
		
		
		
	}

	@Override
	public void onNewRooms(List<Room> rooms) {
		// A reply that arrives after the fragment left its activity is ignored. Only element 0 of
		// the list is used, so an empty list would throw.
		if (getSherlockActivity()!=null) {
			if (mPostToFacebook) postRoomOnFB(rooms.get(0));
				
			flurryCreatedRoom(rooms.get(0));
			
			Toast.makeText(this.getSherlockActivity(), getString(R.string.room_created_succ), Toast.LENGTH_SHORT).show();	
			// This result value is what FollowedRoomsFragment.onActivityResult compares against to
			// refetch its list.
			getActivity().setResult(FollowedRoomsFragment.REQUEST_CODE_FOLLOWED_ROOMS_FRAGMENT);
			getSherlockActivity().finish();
			// Runs after finish(); getActivity() is still set here because finish only asks for
			// the activity to end.
			gotoRoomScreen(rooms.get(0));
		}
		
	}
	
	private void gotoRoomScreen(Room room) {		
		RegularRoomsManager.getInstance().setCurrentSelectedRoom(room);
		Intent intent = new Intent();
		intent.setClass( getActivity(), ChatActivity.class); 
		// The room id is a string. If it is not numeric, Long.parseLong throws
		// NumberFormatException.
		intent.putExtra(ChatActivity.ROOM_ID, Long.parseLong(room.getRoomId())); 
		getActivity().startActivity(intent);
	}
	
	private void postRoomOnFB(Room createdRoom) {
		FacebookApiHelper.postCreatedRoomAction(createdRoom.getRoomId(), createdRoom.getRoomType());	
	}

	@Override
	public void onRoomsError(String errCode) {
		if (getSherlockActivity()!=null) 
			Toast.makeText(this.getSherlockActivity(), getString(R.string.error_create_room), Toast.LENGTH_SHORT).show();
	}
	
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");

		FlurryAgent.onPageView();
	}
	
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(getActivity());
	}
	
	/**
	 * String.valueOf turns each field, including a null one, into text, so a missing field is
	 * logged as "null" rather than failing.
	 */
	public void flurryCreatedRoom(Room room) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("Room Id", String.valueOf(room.getRoomId()));
		params.put("Room Name", String.valueOf(room.getRoomName()));
		params.put("Room Category", String.valueOf(room.getCategory()));
		params.put("Room Type", String.valueOf(room.getRoomType()));
		params.put("Post on facebook", String.valueOf(mPostToFacebook));
		FlurryAgent.onEvent("Create Room", params);
	}
}
