/*
 * Chat screen for one private room. The room comes from the manager's current selection and its id
 * from the activity intent. The fragment registers itself as that room's listener and message
 * listener, and the list is backed by a cursor of stored messages for the id. New messages arrive
 * either as a broadcast filtered by room id or through onRefreshMessageList, and both reload the
 * cursor on the UI thread. Sending goes through the message manager and then appends to the room's
 * own message list. Analytics sessions open in onStart and close in onStop.
 */
package com.solbero.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.solbero.MessageText;
import com.solbero.PrivateRoomManager;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.IPMessageManager;
import com.solbero.data.MessageManager;
import com.solbero.data.RoomListener;
import com.solbero.ui.PrivateChatActivity;
import com.solbero.ui.widget.MessagesListAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrivateChatFragment extends SherlockFragment implements
		MessageManager.MessagesListener, View.OnClickListener, RoomListener,
		NetworkManager.CommunicationsListener {

	private ListView mMessageList;
	private MessagesListAdapter mMessagesAdapter;
	private EditText mTextEditor;
	private ImageButton mSendButton;
	private NewMessagesReciever mReciever;
	private long mRoomId;
	private Room mRoom;

	private class NewMessagesReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();
			long encRoomId = extras
					.getLong(IPMessageManager.NEW_PRIVATE_MESSAGE_ROOM_ID);
			// Broadcasts for every private room arrive here; only one whose room id extra matches
			// this screen triggers a reload. Passing null is fine because onRefreshMessageList
			// rereads the cursor instead of using the list.
			if (mRoomId == encRoomId) {
				onRefreshMessageList(null);
			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defaults to 0 when the extra is missing; the id keys both the message cursor and the
		// broadcast filter.
		mRoomId = getActivity().getIntent().getLongExtra(PrivateChatActivity.ROOM_ID, 0);
		mRoom = PrivateRoomManager
				.getInstance(getActivity().getApplicationContext())
				.getCurrentSelectedRoom();
		// The room must already be the manager's current selection, which the private users list
		// sets before starting this activity.
		mRoom.mListener = this;
		mRoom.mMessageListener = this;

		View v = inflater.inflate(R.layout.private_chat_fragment, container, false);
		bindViews(v);
		mReciever = new NewMessagesReciever();
		// Called directly as a success, so the send button is enabled and the title set without
		// waiting for a room reply; bindViews must run first because the callback uses
		// mSendButton.
		onRoomEntered(true, null);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				IPMessageManager.NEW_PRIVATE_MESSAGE_INTENT_ACTION);
		// Registered here and removed in onPause, so only a visible screen reacts; the two calls
		// must stay paired, since unregistering a receiver that is not registered throws.
		getActivity().registerReceiver(mReciever, filter);
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(mReciever);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void bindViews(View view) {
		mMessageList = (ListView) view
				.findViewById(R.id.private_chat_message_list);

		mMessagesAdapter = new MessagesListAdapter(getActivity(),
				MessageManager.sharedInstance(getActivity()).getMessages(
						mRoomId), true);
		mMessagesAdapter.setPrivateChat(true);
		mMessageList.setAdapter(mMessagesAdapter);
		// Always-scroll transcript mode keeps the newest message in view as rows are added.
		mMessageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		mSendButton = (ImageButton) view
				.findViewById(R.id.private_send_button);
		mSendButton.setOnClickListener(this);

		mTextEditor = (EditText) view
				.findViewById(R.id.private_message_editor);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getSherlockActivity().getSupportActionBar().setTitle(
				R.string.private_chats);
	}

	@Override
	public void onRefreshMessageList(ArrayList<MessageText> messages) {

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A fresh cursor is queried on every refresh and swapped into the adapter with
					// changeCursor.
					Cursor cur = MessageManager.sharedInstance(getActivity())
							.getMessages(mRoomId);
					mMessagesAdapter.changeCursor(cur);
					// Scrolling to getCount() targets the end of the list.
					mMessageList.smoothScrollToPosition(mMessagesAdapter
							.getCount());
				}
			});
		}

	}

	@Override
	public void onResponseReceived(BaseResponse response) {

	}

	@Override
	public void onError(BaseResponse response) {

	}

	@Override
	public void onRooms(List<Room> rooms) {

	}

	@Override
	public void onClick(View v) {
		String toSend = mTextEditor.getText().toString();
		// Only zero-length text is skipped; text made of spaces is still sent.
		if (!TextUtils.isEmpty(toSend)) {
			MessageText msg = IPMessageManager.getInstance(getContext())
					.sendMessage(mRoomId, toSend, mRoom.getRoomType(), mRoom);
			// The returned message is added to the room's in-memory list and the room asked to
			// refresh; the editor is cleared only after the send call returns.
			mRoom.getMessagesVecotr().add(msg);
			mRoom.refreshMessages();
			mMessageList
					.smoothScrollToPosition(mMessagesAdapter.getCount());
			mTextEditor.setText("");

		}
	}

	@Override
	public void onRoomError(String message) {

	}

	@Override
	public void onRoomEntered(boolean isSuccesfull,
			ArrayList<MessageText> messges) {
		final boolean isSucc = isSuccesfull;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failed entry leaves the send button as it is, but the title is still set to
				// the room name.
				if (isSucc) {
					mSendButton.setEnabled(true);
				}

				getSherlockActivity().getSupportActionBar().setTitle(
						mRoom.getRoomName());

			}
		});

	}

	@Override
	public void onRoomExited(boolean isSuccesfull) {

	}

	@Override
	public void onMessagesChanged() {

	}

	@Override
	public void onMembersChanged() {

	}

	@Override
	public void onRoomFollowed() {

	}

	@Override
	public void onRoomUnFollwed() {

	}

	@Override
	public void onRoomSubscribed(boolean isSubscribed) {

	}

	/**
	 * Application context, which outlives this fragment's activity.
	 */
	private Context getContext() {
		return getActivity().getApplicationContext();
	}

	// FLURRY

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

		flurryJoinedPrivateRoom();

	}

	@Override
	public void onStop() {
		super.onStop();

		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(getActivity());

	}

	public void flurryJoinedPrivateRoom() {

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Room Id", String.valueOf(mRoomId));
		// String.valueOf turns a null room name into the text "null" instead of failing.
		parameters.put("Room Name", String.valueOf(mRoom.getRoomName()));

		FlurryAgent.onEvent("Joined private Room", parameters);
	}

	public void flurryMessageSent() {

		HashMap<String, String> parameters = new HashMap<String, String>();
		// Thread length is the adapter's current row count.
		parameters.put("Thread length",
				String.valueOf(mMessagesAdapter.getCount()));

		FlurryAgent.onEvent("Private message sent", parameters);
	}

}
