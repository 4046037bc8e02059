/*
 * Runs one public chat room on screen. It joins the room on the server, shows the room's messages
 * and members, and sends typed text as new messages. The Room comes from RegularRoomsManager's
 * current selection. The fragment registers as that room's listener and message listener, so
 * server callbacks (entered, members changed, list refresh, follow and subscribe results) arrive
 * here, often off the UI thread, and are posted back with runOnUiThread. OpenView runs from
 * onActivityCreated and again on each later onStart; onDestroyView detaches the listeners and
 * leaves the room only when the activity is finishing. Tapping a member or a message's sender
 * opens a private chat, creating the private room on the server first when none exists yet.
 */
package com.solbero.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solbero.MessageText;
import com.solbero.PrivateRoom;
import com.solbero.PrivateRoomManager;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.UserMe;
import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.IPMessageManager;
import com.solbero.data.MessageManager;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.RoomListener;
import com.solbero.data.xml.CreatePrivateRoomXmlParser;
import com.solbero.ui.ChatActivity;
import com.solbero.ui.NearByPeopleActivity;
import com.solbero.ui.PrivateChatActivity;
import com.solbero.ui.RoomInfoActivity;
import com.solbero.ui.views.HorizontalListView;
import com.solbero.ui.widget.MessagesListAdapter;
import com.solbero.utils.LogTag;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * One object acts as the receiver for room, message, network, click, menu and context-menu events,
 * so all of those callbacks share the fields below.
 */
public class ChatFragment extends SherlockFragment 
							implements MessageManager.MessagesListener, View.OnClickListener, RoomListener ,NetworkManager.CommunicationsListener,AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
	private static final String TAG = "ChatFragment";
	/**
	 * Options-menu item ids. onCreateOptionsMenu adds only SUBSCRIBE and CHECKIN, and SUBSCRIBE is
	 * also the result code that OpenView sets on the activity.
	 */
	private static final int ROOM_INFO = 1;
	private static final int FOLLOW = 2;
	private static final int UNFOLLOW = 3;
	private static final int CHECKIN = 4;
	private static final int INVITE = 5;
	private static final int SUBSCRIBE = 6;
	/**
	 * Context-menu item ids for rating a message; they are also the msg.what values that mHandler
	 * forwards to handleContextMenuSelection.
	 */
	private static final int MENU_LIKE = 0;
	private static final int MENU_DISLIKE = 1;
	private static final int MENU_UNLIKE = 2;
	private static final int MENU_UNDISLIKE = 3;

	/**
	 * Read from the launching intent, 0 when the extra is absent; used for sending, invites, room
	 * info and analytics.
	 */
	private long mRoomId;
	
	private ListView mMessageList;
	private MessagesListAdapter mMessagesAdapter;
	
	private EditText mTextEditor;
	
	private ImageButton mSendButton;
	
	private Room mRoom;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by onActivityCreated so that the first onStart skips OpenView; that onStart clears it,
	 * so every later onStart runs OpenView.
	 */
	private boolean isOnCreatedCalled;
	
	//People gallery views
	private HorizontalListView mPeopleGallery;
	private PeopleGalleryAdapter mPeopleGalleryAdapter;
	
	/**
	 * Handed to ChatActivity in OpenView; each message's what field is treated as a context-menu
	 * item id. The no-argument constructor binds it to the looper of the thread that creates the
	 * fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleContextMenuSelection(msg.what);
		}
	};
	
	
	private int mOriginalHeight;
	private boolean hasFocus = true;
	/**
	 * Rebuilt from the pressed row every time a context menu is created, then read when a rating
	 * item is chosen.
	 */
	private MessageText mSelectedMessage = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		mRoomId = getActivity().getIntent().getLongExtra(ChatActivity.ROOM_ID, 0);
		mRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
		isOnCreatedCalled  = true;
		// Opens the room here; isOnCreatedCalled stops the onStart that follows from opening it a
		// second time.
		OpenView();
	}

	private void OpenView() {
		// Both listeners must be set before the join request, because the server reply comes back
		// through onRoomEntered on this fragment.
		mRoom.mListener = this;
		mRoom.mMessageListener=this;
		getSherlockActivity().getSupportActionBar().setTitle(R.string.entering_room);
		// The joined flag is set before the server call. An already joined room goes straight to
		// onRoomEntered with an empty list, so title, members and menu are set up without
		// duplicating messages.
		if (!mRoom.isJoined()){
			mRoom.setIsJoined(true);
			mRoom.joinRoomServer(getContext()); 
		}else{
			onRoomEntered(true, new ArrayList<MessageText>());
		}
		final ChatActivity chat = (ChatActivity)getActivity();
		chat.setHandler(mHandler);
		IPMessageManager.getInstance(getContext()).setListener(mRoom);
		IPMessageManager.getInstance(getContext()).setRoomListener(mRoom);
		// Replays the messages the room already holds, passing a copy rather than the room's own
		// Vector.
		if(mRoom.getMessagesVecotr()!=null&&!mRoom.getMessagesVecotr().isEmpty())
			onRefreshMessageList(new ArrayList<MessageText>(mRoom.getMessagesVecotr()));
		
		getActivity().setResult(SUBSCRIBE);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.chat_fragment, container, false);
		bindViews(v);
		return v;
	}
	
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Until the room is joined, only the indeterminate progress spinner shows and no items are
		// added; onRoomEntered invalidates the menu so this runs again with items.
		if (mRoom == null || !mRoom.isJoined()){
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			return;
		}
			
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		// The icon mirrors the current subscription state; onRoomSubscribed invalidates the menu
		// so it is redrawn after a toggle.
		menu.add(Menu.NONE, SUBSCRIBE, Menu.NONE, getResources().getString(R.string.notifications)).setOnMenuItemClickListener(this)
			.setIcon(mRoom.isSubscribed() ? R.drawable.ic_action_notification_on : R.drawable.ic_action_notification_off)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, CHECKIN, Menu.NONE, getResources().getString(R.string.checkin)).setOnMenuItemClickListener(this).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// A view teardown while the activity keeps running (for example on a configuration change)
		// keeps the room joined; only a finishing activity leaves it.
		if(mRoom.isJoined())
			if(getActivity().isFinishing())//leave the room only when the activity is finishing
				mRoom.leaveRoomServer(getContext(),null);
		// Cleared so later room callbacks no longer reach this fragment's released views.
		mRoom.mMessageListener = null;
		mRoom.mListener = null;
	}

	private void bindViews(View view) {
		//People gallery
		mPeopleGallery = (HorizontalListView) view.findViewById(R.id.chat_people_gallery);
		mPeopleGalleryAdapter = new PeopleGalleryAdapter();
		mPeopleGallery.setAdapter(mPeopleGalleryAdapter);
		mPeopleGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Position 0 of the gallery is the invite entry; every other position holds a
				// RoomMember.
				if (position == 0)
					gotoInviteScreen();
				else {
					final RoomMember member = (RoomMember) adapter.getItemAtPosition(position);
					LogTag.v(TAG, "clicked user " + member.getName());
					// The member's id string is parsed to a long, so a non-numeric id throws
					// NumberFormatException here.
					MoveToPrivateRoom(Long.valueOf(member.getFbUserId()));
				}
			}

		});
		
		//Messages list
		mMessageList = (ListView)view.findViewById(R.id.chat_message_list);
		// 2 is ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL, so the list follows newly added rows.
		mMessageList.setTranscriptMode(2);
		// Starts from an empty cursor; onRefreshMessageList replaces it with real rows.
		final MatrixCursor messagesCursor = MessageManager.sharedInstance(getActivity()).createEmptyPublicChatCursor();
		mMessagesAdapter = new MessagesListAdapter(getActivity(), messagesCursor,true);
		mMessageList.setAdapter(mMessagesAdapter);
		mMessageList.setOnItemClickListener(this);
		mMessageList.setOnCreateContextMenuListener(this);
		
		mSendButton = (ImageButton)view.findViewById(R.id.send_button);
		mSendButton.setOnClickListener(this);
		
		
		mTextEditor = (EditText)view.findViewById(R.id.message_editor);
		// Focus on the editor hides the members gallery and losing focus shows it again, the same
		// toggle that onKeyboardShown and onKeyboardHidden apply.
		mTextEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					hideMembersGallery();
				else
					showMembersGallery();
			}
		});
		
		
	}
		
	
	private void gotoInviteScreen() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), NearByPeopleActivity.class);
		intent.putExtra(NearByPeopleActivity.ROOM_ID, mRoomId);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onRefreshMessageList(final ArrayList<MessageText> message) {
			// Returns without doing anything once the fragment is detached, since there is no
			// activity to post to.
			if(getActivity()==null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				final ArrayList<MessageText> finalMessages = message;
				@Override
				public void run() {
					// Rebuilds the entire cursor from the list it was given, so the list shows
					// exactly that batch of messages.
					final MatrixCursor cursor = MessageManager.sharedInstance(getContext()).createEmptyPublicChatCursor();
					for(MessageText msg:finalMessages)
						cursor.addRow(msg.toColumns());
					mMessagesAdapter.changeCursor(cursor);
					mMessagesAdapter.notifyDataSetChanged();
                    mMessageList.post(new Runnable(){
                    	@Override
                    	public void run() {
                    		// Posted so it runs after the list has laid out the new rows. position
                    		// is the row count, one past the last index. Example: with 20 rows and
                    		// rows 5 to 12 visible, 20 >= 12 takes the second branch: a one-pixel
                    		// nudge down, then a smooth scroll to the end.
                    		int position = mMessageList.getCount();
                    		if (position<=mMessageList.getFirstVisiblePosition()) {
                    			mMessageList.smoothScrollBy(-1, 1);
                    		    mMessageList.smoothScrollToPosition(position);
                    		} else if (position>=mMessageList.getLastVisiblePosition()) {
                    		    mMessageList.smoothScrollBy(1, 1);
                    		    mMessageList.smoothScrollToPosition(position);
                    		}
                    	}	
                    });
				}
			});
	}

	@Override
	public void onRoomExited(boolean isSuccesfull) {
		
	}

	@Override
	public void onClick(View v) {
			// Only the send button uses this listener, and empty text is ignored.
			final String toSend = mTextEditor.getText().toString();
			if(!TextUtils.isEmpty(toSend)){
				MessageText msg = IPMessageManager.getInstance(getContext()).sendMessage(mRoomId, toSend,mRoom.getRoomType(),mRoom);
				flurryMessageSent();
				// The returned message is appended to the room's Vector before refreshMessages is
				// called; the editor is cleared only after a send.
				mRoom.getMessagesVecotr().add(msg);
				mRoom.refreshMessages();
				mTextEditor.setText("");
			}
	}
	
		 
		
	public void handleContextMenuSelection(int itemId) {
		// Does nothing if no context menu has selected a message or the id is not a rating item.
		// Counts change locally at once, before the matching server call.
		if(mSelectedMessage!=null){
			switch (itemId) {
					case MENU_LIKE:
						mSelectedMessage.mLikes += 1;
						LikeMsgServer(mSelectedMessage);
						break;
					case MENU_DISLIKE:
						mSelectedMessage.mDislikes += 1;
						DisLikeMsgServer(mSelectedMessage);
						break;
					case MENU_UNDISLIKE:
						mSelectedMessage.mDislikes += -1;
						UnDisLikeMsgServer(mSelectedMessage);
						break;
					case MENU_UNLIKE:
						mSelectedMessage.mLikes += -1;
						UnLikeMsgServer(mSelectedMessage);
						break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		 // Builds a fresh MessageText from the cursor row that was long-pressed.
		 Cursor cur = (Cursor) mMessagesAdapter.getItem(info.position);
		 mSelectedMessage =  new MessageText(cur);
		 // The user's own messages get no rating items, but mSelectedMessage is still replaced.
		 if(mSelectedMessage.fbSenderId!=Long.valueOf(UserMe.getFbUserId()))
			 createMenuWithMessage(mSelectedMessage, menu);
	}
	
	private void createMenuWithMessage(MessageText message,ContextMenu menu) {
		// Example: 0 likes and 0 dislikes offers Like and Dislike; 2 dislikes offers only Cancel
		// Dislike, even when likes are also positive; 1 like with 0 dislikes offers Cancel Like. A
		// negative count with the other at zero adds no items.
		if(message.mDislikes==0&&message.mLikes==0){
			menu.add(0, MENU_LIKE, 0, "Like").setIcon(R.drawable.thumb_up_green);
			menu.add(0, MENU_DISLIKE, 0, "Dislike").setIcon(R.drawable.thumb_down_red);
		}
		else if(message.mDislikes>0){
			menu.add(0, MENU_UNDISLIKE, 0, "Cancel Dislike").setIcon(R.drawable.thumb_down_black);
		}
		else if(message.mLikes>0)
		{
			menu.add(0, MENU_UNLIKE, 0, "Cancel Like").setIcon(R.drawable.thumb_up_black);
		}
	}

	
	
	@Override
	public void onRoomEntered(final boolean isSuccesfull,final ArrayList<MessageText> messages) {
		// Messages are stored in the room before switching to the UI thread, so the Vector holds
		// them even if the join failed.
		mRoom.getMessagesVecotr().addAll(messages);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isSuccesfull){
					mSendButton.setEnabled(true);
					getSherlockActivity().getSupportActionBar().setTitle(mRoom.getRoomName());
					updateMembers(mRoom.getMembers());
					getSherlockActivity().invalidateOptionsMenu();	
					// Only this batch is pushed to the list; when OpenView calls with an empty
					// list, it replays the stored messages itself.
					if(messages!=null&&!messages.isEmpty())
						onRefreshMessageList(messages);
				}else{
					Toast.makeText(getContext(), "Error entering room...", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void updateMembers(Hashtable<String, RoomMember> members) {
		// The gallery order follows the Hashtable's iteration order, not the order in which
		// members joined.
		final Vector<RoomMember> mmembers = new Vector<RoomMember>(members.values());
		mPeopleGalleryAdapter.setMembers(mmembers);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		
		// Tapping a message opens a private chat with its sender.
		long senderId = mMessagesAdapter.getSenderId(position);
		LogTag.v(TAG, "sender id = " + senderId);
		MoveToPrivateRoom(senderId);
	}
	
	private void MoveToPrivateRoom(long senderId){
		
		// Ids are compared as strings; tapping one's own entry only logs.
		if(UserMe.getFbUserId().equals(""+senderId)){
			Log.d(TAG,"click on myself =: "+senderId);
			return;
		}
		else
		{
			// A return of -1 means no private room exists with this user. In that case one is
			// created on the server, and the reply arrives in onResponseReceived case
			// CREATE_PRIVATE_ROOM.
			long roomId = PrivateRoomManager.getInstance(getContext()).isPrivateTalkExists(""+senderId);
			if(roomId != -1){
				// The existing room is looked up by its id string and made the current selection
				// before its screen opens.
				PrivateRoom room = PrivateRoomManager.getInstance(getContext()).getPrivateRoom(""+roomId) ;
				PrivateRoomManager.getInstance(getContext()).setCurrentSelectedRoom(room);
				Log.d(TAG,"private room exists: " + room);
				gotoPrivateRoomScreen(roomId);
			}
			else{
				//start progress dialog
				CreatePrivateRoomServer(senderId, getContext(), this);
			}
		}
	}
	
	public void CreatePrivateRoomServer(long personTochatWithId,Context context,RoomListener lis)
	{         
		   // Shows the progress dialog and starts the asynchronous request with this fragment as
		   // receiver; the reply arrives in onResponseReceived.
		   LogTag.v(TAG, "call to server - creating private room");
		   ShowProgressBar();
		   Server.CreatePrivateRoomServerAsync(UserMe.getFbUserId(), ""+personTochatWithId,this, context);
		  
	}
	
	private void ShowProgressBar()
	{		
		
		// A new dialog is built on every call and replaces the field, so StopProgressBar dismisses
		// whichever dialog was created last.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.starting));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		StartProgressBar();

	}
	
	
	public void StartProgressBar()
	{		
		// Posted to the UI thread because it can be reached from network callbacks.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.show();
				
			}
		});
	
	}
    public void StopProgressBar()	
   {		
			
			// Posted to the UI thread because onResponseReceived calls it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					
				}
			});
		
   }
    	
	public void LikeMsgServer(MessageText msg)
	{	
		LogTag.v(TAG, "call to server - LikeMsgServer Msg");				
		// Sends the user's id, the message's server id and its room id as strings, together with
		// the room type and the room.
		Server.likeMsg(UserMe.getFbUserId(), ""+msg.getServerId(), ""+msg.getRoom_id(), mRoom.getRoomType(), mRoom, getContext());
	}
		
	public void UnLikeMsgServer(MessageText msg)
	{
		LogTag.v(TAG, "call to server - LikeMsgServer Msg");			
		Server.UnLikeMsg(UserMe.getFbUserId(), ""+msg.getServerId(), ""+msg.getRoom_id(), mRoom.getRoomType(), mRoom, getContext());
	}

	
	public void DisLikeMsgServer(MessageText msg)
	{	
		LogTag.v(TAG, "call to server - LikeMsgServer Msg");				
		Server.DisLikeMsg(UserMe.getFbUserId(), ""+msg.getServerId(), ""+msg.getRoom_id() , mRoom.getRoomType(), mRoom, getContext());
	}
	
	public void UnDisLikeMsgServer(MessageText msg)
	{	
		LogTag.v(TAG, "call to server - UnDisLikeMsgServer Msg");				
		Server.UnDisLikeMsg(UserMe.getFbUserId(), ""+msg.getServerId(), ""+msg.getRoom_id() , mRoom.getRoomType(), mRoom, getContext());
	}
	
	
	private void gotoPrivateRoomScreen(long roomId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PrivateChatActivity.class);
		intent.putExtra(PrivateChatActivity.ROOM_ID, roomId);
		getActivity().startActivity(intent);
	}

	@Override
	public void onResponseReceived(BaseResponse response) {
		// Only two request types are handled; all others are ignored.
		switch(response.mRequestType){
			case RequestType.GET_PEOPLE_IN_ROOM:
				LogTag.v(TAG, "people in room " + response.getStatusMessage());
				break;
			case RequestType.CREATE_PRIVATE_ROOM:
				LogTag.v(TAG, "CREATE_PRIVATE_ROOM " + response.getStatusMessage());
				String responseString = response.getStatusMessage();
				
				// The parse runs before the status check. On a failed status the handler dismisses
				// the progress dialog and breaks without opening a room.
				CreatePrivateRoomXmlParser parserCreatePrivateRoom = new CreatePrivateRoomXmlParser(responseString.getBytes());
				PrivateRoom privateRoom = parserCreatePrivateRoom.parse();
				
				if (!parserCreatePrivateRoom.getResponseStatus()) {
					LogTag.v(TAG, "parserCreatePrivateRoom request failed!!");
					StopProgressBar();
					break;
				}
				LogTag.v(TAG, "Private room " + privateRoom.toString());
				// The new room is registered, made the current selection and logged for analytics,
				// and the dialog is dismissed before the screen opens. The room id string is
				// parsed to a long.
				PrivateRoomManager.getInstance(getContext()).addPrivateRoom(privateRoom);
				LogTag.v(TAG, "hash Private room " + PrivateRoomManager.getInstance(getContext()).getAllPrivateRooms());
				PrivateRoomManager.getInstance(getContext()).setCurrentSelectedRoom(privateRoom);
				flurryCreatePrivateRoom(privateRoom);
				StopProgressBar();
				gotoPrivateRoomScreen(Long.valueOf(privateRoom.getRoomId()));
				
				break;
				
		}
	}

	@Override
	public void onError(BaseResponse response) {
	
	}

	@Override
	public void onRooms(List<Room> mrooms) {
		
	}

	@Override
	public void onRoomError(String message) {
		// Finishing the activity leads to onDestroyView with isFinishing true, which leaves the
		// room if it is marked joined.
		Toast.makeText(getActivity(), R.string.error_entering_room, Toast.LENGTH_SHORT).show();
		getActivity().finish();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns false for every item, handled or not.
		switch (item.getItemId()) {
		case ROOM_INFO:
			goToRoomInfoView();
			break;
		case INVITE:
			gotoInviteScreen();
			break;
		case FOLLOW:
			followRoom();
			break;
		case UNFOLLOW:			
			unfollowRoom();			
			break;
		case CHECKIN:
			checkin();
			break;
		case SUBSCRIBE:
			// Toggles from the current state; the result arrives in onRoomSubscribed, which
			// redraws the icon.
			if(mRoom.isSubscribed())
				mRoom.UnSubscribe(getContext(), this);
			else
				mRoom.Subscribe(getContext(), this);
			break;
		default:
			break;
		}
		return false;
	}
	
	private void checkin() {
		// Checks in on the server, then asks at once whether to post on Facebook, without waiting
		// for the server reply.
		mRoom.CheckIn("",getActivity().getApplicationContext(), this);
		checkinOnFacebookDialog();
	}

	public void checkinOnFacebookDialog()
	{	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	       
			public void onClick(DialogInterface dialog, int which) {
	        	// Only the positive button posts; both buttons log the choice to analytics.
	        	Boolean isPost = false;
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:	        		
	            	isPost = true;
	            	FacebookApiHelper.postCheckinAction(mRoomId,mRoom.getRoomType());
	                break;	            
	            case DialogInterface.BUTTON_NEGATIVE:	        		
	            	isPost = false;
	            	break;
	            	}
	            flurryCheckinRoom(isPost);
	        	}
	    };
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    builder.setMessage(R.string.post_on_fb).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
	}


	private void unfollowRoom() {
		// Marks the room unfollowed locally before the server answers; followRoom instead waits
		// for onRoomFollowed to set the flag.
		mRoom.unFollowRoomServer(getActivity().getApplicationContext(), this);
		mRoom.setIsFollowed(false);
		getSherlockActivity().invalidateOptionsMenu();
		flurryUnFollowRoom();
	}

	private void followRoom() {
		mRoom.followRoomServer(getActivity().getApplicationContext(), this);
		flurryFollowRoom();
	}

	@Override
	public void onRoomFollowed() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "Room followed", Toast.LENGTH_SHORT).show();
				mRoom.setIsFollowed(true);
				getSherlockActivity().invalidateOptionsMenu();
			}
		});
	}

	@Override
	public void onRoomUnFollwed() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "Room unfollowed", Toast.LENGTH_SHORT).show();
				mRoom.setIsFollowed(false);
				getSherlockActivity().invalidateOptionsMenu();
			}
		});
	}
	
	private void goToRoomInfoView() {
		LogTag.v(TAG, "goToRoomInfoView");
		// Makes this Room the current selection before the info screen starts.
		RegularRoomsManager.getInstance().setCurrentSelectedRoom(mRoom);
		Intent intent = new Intent();
		intent.setClass(getActivity(), RoomInfoActivity.class);
		intent.putExtra(RoomInfoActivity.ROOM_ID, mRoomId);
		getActivity().startActivity(intent);
	}

	@Override
	public void onMessagesChanged() {
		
	}

	@Override
	public void onMembersChanged() {
		// Rereads the member table on the UI thread, because the callback can arrive on another
		// thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateMembers(mRoom.getMembers());
			}
		});
	}
	
	private Context getContext() {
		// Returns the application context; throws NullPointerException once the fragment is
		// detached, since getActivity() is null then.
		return getActivity().getApplicationContext();
	}
	
	
	protected void showMembersGallery() {
		mPeopleGallery.setVisibility(View.VISIBLE);
	}

	protected void hideMembersGallery() {
		mPeopleGallery.setVisibility(View.GONE);
	}
	
	/**
	 * Called from outside the fragment; applies the same gallery toggle as losing focus on the
	 * editor.
	 */
	public void onKeyboardHidden(){
		LogTag.v(TAG, "Keyboard shown! hidding gallery");
		showMembersGallery();
	}
	
	public void onKeyboardShown(){
		LogTag.v(TAG, "Keyboard shown! hidding gallery");
		hideMembersGallery();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// After the first start, each onStart reruns OpenView. With the room already joined, that
		// takes the onRoomEntered path and replays the stored messages.
		if(!isOnCreatedCalled)
			OpenView();
		else
			isOnCreatedCalled=false;
		
		// Opens an analytics session that onStop ends, and logs a joined-room event on every
		// start.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		
		flurryJoinedRoom();
	}
	 @Override
	    public void onStop() {
	        super.onStop();
	        if(getActivity()!=null){
	        }
	        // Closes the analytics session opened in onStart.
	        FlurryAgent.onEndSession(getActivity());
	    }
	 
	 	public void flurryMessageSent(){
	 		// Each value goes through String.valueOf, so a null name or category is sent as the
	 		// text "null".
	 		HashMap<String, String> parameters = new HashMap<String, String>();        
	         // Add parameters
	         parameters.put("Room Id", String.valueOf(mRoomId));
	         parameters.put("Room Name", String.valueOf(mRoom.getRoomName()));
	         parameters.put("Room Category", String.valueOf(mRoom.getCategory()));
	         parameters.put("Room Type", String.valueOf(mRoom.getRoomType()));
	         
	         FlurryAgent.onEvent("Public message sent", parameters);
	    }
	 
	 	public void flurryJoinedRoom(){
	 		HashMap<String, String> parameters = new HashMap<String, String>();        
	         // Add parameters
	         parameters.put("Room Id", String.valueOf(mRoomId));
	         parameters.put("Room Name", String.valueOf(mRoom.getRoomName()));
	         parameters.put("Room Category", String.valueOf(mRoom.getCategory()));
	         parameters.put("Room Type", String.valueOf(mRoom.getRoomType()));
	         
	         FlurryAgent.onEvent("Joined Room", parameters);
	    }
	 	public void flurryCheckinRoom(Boolean isPostOnFb){
	 		HashMap<String, String> parameters = new HashMap<String, String>();        
	         // Add parameters
	         parameters.put("Room Id", String.valueOf(mRoom.getRoomId()));
	         parameters.put("Room Name", String.valueOf(mRoom.getRoomName()));
	         parameters.put("Room Category", String.valueOf(mRoom.getCategory()));
	         parameters.put("Room Type", String.valueOf(mRoom.getRoomType()));
	         parameters.put("Post on facebook", String.valueOf(isPostOnFb));
	         
	         FlurryAgent.onEvent("Checkin Room", parameters);
	    }
	 
	 	public void flurryFollowRoom(){
		 	HashMap<String, String> parameters = new HashMap<String, String>();        
		 	// Add parameters
			 parameters.put("Room Id", String.valueOf(mRoom.getRoomId()));
		 	parameters.put("Room Name", String.valueOf(mRoom.getRoomName()));
		 	parameters.put("Room Category", String.valueOf(mRoom.getCategory()));
		 	parameters.put("Room Type", String.valueOf(mRoom.getRoomType()));
		 	FlurryAgent.onEvent("follow Room", parameters);
		}
	 	
	 	public void flurryUnFollowRoom(){
		 	HashMap<String, String> parameters = new HashMap<String, String>();        
		 	// Add parameters
			parameters.put("Room Id", String.valueOf(mRoom.getRoomId()));
		 	parameters.put("Room Name", String.valueOf(mRoom.getRoomName()));
		 	parameters.put("Room Category", String.valueOf(mRoom.getCategory()));
		 	parameters.put("Room Type", String.valueOf(mRoom.getRoomType()));
		 	FlurryAgent.onEvent("unfollow Room", parameters);
		}
	 	
	 	private void flurryCreatePrivateRoom(PrivateRoom privateRoom){
		 	HashMap<String, String> parameters = new HashMap<String, String>();        
		 	// Add parameters
			parameters.put("Room Id", String.valueOf(privateRoom.getRoomId()));
		 	FlurryAgent.onEvent("Create private Room", parameters);
		}

		@Override
		public void onRoomSubscribed(final boolean isSubscribed) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The icon is redrawn from mRoom.isSubscribed(), while the toast text follows
					// the flag passed in.
					getSherlockActivity().invalidateOptionsMenu();
					Toast.makeText(getActivity(), isSubscribed ? getString(R.string.notifications_on) : getString(R.string.notifications_off) , Toast.LENGTH_SHORT).show();
				}
			});
			
		}
		
		
}
