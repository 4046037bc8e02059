/*
 * Hosts the chat fragment for one room and passes it the keyboard visibility changes that the root
 * layout reports. Context menu selections are forwarded as messages to whichever Handler was last
 * given to setHandler. When the activity finishes for good, it clears the current room in
 * RegularRoomsManager.
 */
package com.solbero.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.R;
import com.solbero.data.RegularRoomsManager;
import com.solbero.ui.fragments.ChatFragment;

public class ChatActivity extends SherlockFragmentActivity implements LinearLayoutThatDetectsSoftKeyboard.Listener
{
    private static final String TAG = "ChatActivity";

    public static final String ROOM_ID = "room_id";
    private ChatFragment mChatFragment;
    
    private Handler mHandler;
    
    // true if the keyboard is currently on
    boolean mKeyoardOn = false;
    
    int mViewHeight;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to come first.
        this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.chat_activity_layout);
        
        LinearLayoutThatDetectsSoftKeyboard root = (LinearLayoutThatDetectsSoftKeyboard) this.findViewById(R.id.chat_root_layout);
        
        // From here on, keyboard changes on the root layout arrive in onSoftKeyboardShown.
        root.setListener(this);
        
        Log.v(TAG, String.format("Room id %d", getIntent().getLongExtra(ROOM_ID, 0)));
        
        mChatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        
        View activityRootView = findViewById(R.id.chat_root_layout);

        mViewHeight = activityRootView.getHeight();
        

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // isFinishing is false when the activity is destroyed only to be recreated, so the
        // selected room is kept in that case.
        if (this.isFinishing())
        {
            RegularRoomsManager.getInstance().setCurrentSelectedRoom(null);
        }
    }

    protected void toggleKeyboard()
    {
    	// mKeyoardOn changes only here, not in onSoftKeyboardShown, so the fragment is told the
    	// opposite of what this flag last recorded.
    	if (mKeyoardOn)
    	{
    		mChatFragment.onKeyboardHidden();
    	}
    	else
    	{
    		mChatFragment.onKeyboardShown();
    	}
    	
    	mKeyoardOn = !mKeyoardOn;
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // No message is sent until setHandler has been called; msg.what carries the menu item id
        // to the handler's thread.
        if (mHandler != null)
        {
            Message msg = mHandler.obtainMessage();
            msg.what = item.getItemId();
            msg.sendToTarget();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    public void onSoftKeyboardShown(boolean visible) {
        if (visible) {
            mChatFragment.onKeyboardShown();
        } else {
            mChatFragment.onKeyboardHidden();
        }
    }

}
