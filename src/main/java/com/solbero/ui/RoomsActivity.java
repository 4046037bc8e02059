/*
 * Screen that lists rooms in a ListView through RoomAdapter. New room lists arrive through the
 * RoomsManagerListener callback and are handed to the adapter on the UI thread. A Handler subclass
 * gives a second way in, taking a Vector of rooms in msg.obj.
 */
package com.solbero.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.solbero.R;
import com.solbero.Room;
import com.solbero.data.RoomsManagerListener;

import java.util.List;
import java.util.Vector;

public class RoomsActivity extends FragmentActivity implements RoomsManagerListener{
	
	private ListView mListView;
	private RoomAdapter mListViewAdapter;

	/**
	 * Created with the activity, so it uses the looper of the main thread.
	 */
	private Handler mHandler = new RoomsRequestHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rooms_screen);
		bindViews();
	}

	private void bindViews(){
		
		mListView= (ListView) findViewById(R.id.rooms_listview);
		mListViewAdapter=new RoomAdapter(getApplicationContext());
		mListView.setAdapter(mListViewAdapter);
		
	}

	@Override
	public void onNewRooms(final List<Room> rooms) {
		// Posting with runOnUiThread means the adapter is changed on the UI thread, whatever
		// thread makes the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListViewAdapter.addPlaces(rooms);
				
			}
		});
	}
	
	private class RoomsRequestHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Messages with a null obj are ignored; any other obj must be a Vector of rooms or the
			// cast throws.
			if (msg.obj != null){
				mListViewAdapter.addPlaces((Vector<Room>)msg.obj);
				mListViewAdapter.notifyDataSetChanged();
			}
		}
	}



	@Override
	public void onRoomsError(String errorMsg) {
		//TODO: show error msg
		
	}

}
