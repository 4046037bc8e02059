/*
 * Main screen, with four action bar tabs bound to a ViewPager through TabsAdapter so that swiping
 * and tapping a tab stay in step. The selected index in mSelectedFragmet decides which buttons
 * onCreateOptionsMenu builds and which page fragment receives menu clicks other than settings.
 * Extras from a notification can open a private chat or a public room at startup and choose the
 * starting tab. A child activity's SHOULD_REFRESH_RESULT_CODE makes both room-list pages refresh.
 * When the activity finishes, it logs out, closes the crash session and stops message polling.
 */
package com.solbero.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.solbero.PrivateRoomManager;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.UserMe;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.IPMessageManager;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.SettingsManager;
import com.solbero.preferences.FragmentPreferences;
import com.solbero.ui.fragments.FollowedRoomsFragment;
import com.solbero.ui.fragments.InvitationsFragment;
import com.solbero.ui.fragments.PrivateUsersFragment;
import com.solbero.ui.fragments.RoomsFragment;
import com.solbero.utils.LogTag;
import com.solbero.utils.NotificationFactory;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class FragmentTabsPager extends SherlockFragmentActivity implements NetworkManager.CommunicationsListener, MenuItem.OnMenuItemClickListener
{
    protected static final String TAG = "FragmentTabsPager";

    /**
     * Tab indexes equal pager positions, and those come from the order of the addTab calls in
     * onCreate; reordering those calls means changing these values.
     */
    private static final int FOLLOWED_ROOMS_TAB_INDEX = 0;
    private static final int ROOMS_TAB_INDEX = 1;
    private static final int PRIVATE_TALKS_INDEX = 2;
    private static final int INVITATIONS_INDEX = 3;

    
    private Handler mHandler;
    
    /**
     * Menu item ids passed to menu.add. onMenuItemClick handles SETTINGS itself and hands every
     * other id to the current page's fragment, which compares it against these same values.
     */
    public static final int REFRESH_FOLLOWED_ROOMS = 1;
    public static final int FEEDBACK = 2;
    public static final int CREATE_ROOM = 3;
    public static final int REFRESH_NEARBY_ROOMS = 4;
    public static final int MAP = 5;
    /**
     * Request code used when opening ChatActivity from a notification; onActivityResult checks
     * only the result code, not this value.
     */
    public static final int REQUEST_CODE_ROOMS_FRAGMENT = 5;
    public static final int SETTINGS = 6;
    
    /**
     * Index of the current tab, written only by the adapter's selection callback; it stays 0
     * (followed rooms) until that callback first runs.
     */
    private int mSelectedFragmet;

    /**
     * Result code a child activity sets so that onActivityResult refreshes the followed and nearby
     * room lists.
     */
    public static final int SHOULD_REFRESH_RESULT_CODE = 6;
    
    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// This runs before super.onCreate and the layout, so the activity for a notification's
    	// chat or room starts first; this activity still builds its tabs below.
    	handleIntentExtras(getIntent());
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragment_tabs_pager);

        final ActionBar bar = getSupportActionBar();
        
        bar.setTitle(R.string.app_name);

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        
        // The adapter reports each selected position here; invalidateOptionsMenu makes
        // onCreateOptionsMenu run again so the action buttons match the new tab.
        mTabsAdapter = new TabsAdapter(this, mViewPager, new TabSelectorListener() {
            
            @Override
            public void onTabSelected(int position)
            {
                LogTag.v(TAG, "SELECTED PAGE = " + position);
            	mSelectedFragmet = position;
                
            	invalidateOptionsMenu();
            }
        });
        
        // The order of these calls fixes each tab's position as 0, 1, 2 and 3, matching the index
        // constants.
        mTabsAdapter.addTab(bar.newTab().setText(R.string.followed_rooms), FollowedRoomsFragment.class, null);
        mTabsAdapter.addTab(bar.newTab().setText(R.string.rooms), RoomsFragment.class, null);
        mTabsAdapter.addTab(bar.newTab().setText(R.string.private_chats), PrivateUsersFragment.class, null);
        mTabsAdapter.addTab(bar.newTab().setText(R.string.Invitations), InvitationsFragment.class, null);
        
    	// Starts on the rooms tab. Selecting a tab calls TabsAdapter.onTabSelected, which moves
    	// the pager and updates mSelectedFragmet; selectTab may then switch to a tab named in the
    	// launching intent.
    	getSupportActionBar().setSelectedNavigationItem(ROOMS_TAB_INDEX);
    	
        selectTab(getIntent());
        
        SettingsManager.initWithContext(getApplicationContext());
    }
    
    private void handleIntentExtras(Intent intent) {
        // A private chat id wins when both ids are present, and a missing or empty extra counts as
        // absent. For example, if both PRIVATE_MSG_FB_ID and PUBLIC_ROOM_ID are set, only the
        // private chat opens.
        if (intent != null && intent.getExtras() != null) {
            String privateChatFbId = intent.getExtras().getString(NotificationFactory.PRIVATE_MSG_FB_ID);
            String privateRoomId = intent.getExtras().getString(NotificationFactory.PUBLIC_ROOM_ID);
            if (!TextUtils.isEmpty(privateChatFbId)) {
                startPrivateChat(privateChatFbId);
            } else if (!TextUtils.isEmpty(privateRoomId)) {
                gotoPublicRoom(privateRoomId);
            }
        }
    }

    private void gotoPublicRoom(String privateRoomId) {
        // The extra must hold a decimal number; otherwise parseLong throws NumberFormatException
        // out of onCreate.
        long roomId = Long.parseLong(privateRoomId);
        
        Room room = RegularRoomsManager.getInstance().getRoomById(roomId);
        
        // A room id that RegularRoomsManager does not know opens nothing.
        if (room != null) {
            // The room becomes current before ChatActivity starts, and ChatActivity sets it back
            // to null when it finishes.
            RegularRoomsManager.getInstance().setCurrentSelectedRoom(room);
            
            Intent intent = new Intent();
            intent.setClass(this, ChatActivity.class);
            intent.putExtra(ChatActivity.ROOM_ID, roomId);
            // Started for a result, so a SHOULD_REFRESH_RESULT_CODE reply reaches
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_ROOMS_FRAGMENT);
        }
    }

    private void startPrivateChat(String privateChatFbId) {
        PrivateRoomManager manager = PrivateRoomManager.getInstance(getApplicationContext());
        long roomId = manager.isPrivateTalkExists(privateChatFbId);
        
        // A result of -1 counts as no existing talk, and then no activity starts.
        if (roomId != -1) {
            // getPrivateRoom takes the id as a string, so the long is turned into its decimal
            // text.
            manager.setCurrentSelectedRoom(manager.getPrivateRoom("" + roomId));
            
            Intent intent = new Intent();
            intent.setClass(this, PrivateChatActivity.class);
            intent.putExtra(PrivateChatActivity.ROOM_ID, roomId);
            // Unlike the public room path, this one is not started for a result, so it never
            // triggers a refresh.
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item = null;

        // The followed rooms tab gets refresh and feedback as always-visible buttons, the rooms
        // tab gets create and refresh shown if there is space, and the private chat and
        // invitations tabs add nothing before settings.
        switch (mSelectedFragmet)
        {
            case FOLLOWED_ROOMS_TAB_INDEX:
             
                item = menu.add(0, REFRESH_FOLLOWED_ROOMS, 0, getResources().getString(R.string.refresh));
                
                item.setOnMenuItemClickListener(this)
                    .setIcon(R.drawable.ic_action_refresh)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                
                item = menu.add(0, FEEDBACK, 0, getResources().getString(R.string.feedback));
                
                item.setOnMenuItemClickListener(this)
                    .setIcon(android.R.drawable.ic_dialog_email)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
                
            case ROOMS_TAB_INDEX:
                
            	item = menu.add(0, CREATE_ROOM, 0, getResources().getString(R.string.create_room));
            	item.setOnMenuItemClickListener(this).setIcon(R.drawable.ic_action_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            	
                item = menu.add(0, REFRESH_NEARBY_ROOMS, 0, getResources().getString(R.string.refresh));
                
                item.setOnMenuItemClickListener(this)
                    .setIcon(R.drawable.ic_action_refresh)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                
                break;
                
            case PRIVATE_TALKS_INDEX:

            	break;
            	
            case INVITATIONS_INDEX:
                
            	break;
            	
            default :

                break;
        }
        
        // Settings is added for every tab, after any tab-specific items.
        item = menu.add(0, SETTINGS, 0, getResources().getString(R.string.settings));
        
        item.setOnMenuItemClickListener(this)
            .setIcon(R.drawable.ic_action_settings)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        
        
        return true;
    }

    
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
    	// Settings is handled here and never forwarded; any other item goes to the fragment on the
    	// current page, and returning true marks the click as handled either way.
    	if (item.getItemId() == SETTINGS){
                    
             Intent intent = new Intent(this, FragmentPreferences.class);
             startActivity(intent);
    	}
    	else{
	        // This is null until the pager has created the fragment for that position, and in that
	        // case the click is dropped.
	        Fragment fragment = pagerFragment(mSelectedFragmet);
	
	        if (fragment != null)
	        {
	            if (fragment instanceof MenuItem.OnMenuItemClickListener)
	            {
	                MenuItem.OnMenuItemClickListener cross = (MenuItem.OnMenuItemClickListener) fragment;
	                cross.onMenuItemClick(item);
	            }
	        }
    	}
        return true;
    }

    /**
     * The pager's own fragment at this position: FragmentPagerAdapter tags its fragments as
     * "android:switcher:<pager id>:<position>".
     */
    private Fragment pagerFragment(int position)
    {
        // For position 1 the tag is "android:switcher:" plus the pager id plus ":1", so the lookup
        // succeeds only after FragmentPagerAdapter has created that page.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the result code is checked, so any child activity can trigger this. The fragments
        // at the followed-rooms and rooms positions must implement RoomsRefreshListener or the
        // cast throws ClassCastException; a page not yet created is skipped.
        if (resultCode == SHOULD_REFRESH_RESULT_CODE) {

        	Fragment frag = pagerFragment(FOLLOWED_ROOMS_TAB_INDEX);
        	
        	if (frag != null) {
                RoomsRefreshListener listener = (RoomsRefreshListener)frag;
            	listener.onRoomNeedRefresh();
        	}
        	
        	frag = pagerFragment(ROOMS_TAB_INDEX);
        	
        	if (frag != null) {
                RoomsRefreshListener listener = (RoomsRefreshListener)frag;
            	listener.onRoomNeedRefresh();
        	}
        }
    }

    /**
     * This activity is the listener passed to logoutServerAsync in onDestroy, and both of its
     * results are ignored.
     */
    @Override
    public void onResponseReceived(BaseResponse response)
    {
    }

    @Override
    public void onError(BaseResponse response)
    {
    }
    
    private void selectTab(Intent intent)
    {
    	// A missing extra gives null; calling equals on each constant copes with null without an
    	// exception and falls through to the rooms tab. For example, KEY_INVITATIONS selects index
    	// 3.
    	String selectedTab = intent.getStringExtra(NotificationFactory.KEY_MESSAGE_TYPE);
    	
    	if (NotificationFactory.KEY_PRIVATE_CHAT.equals(selectedTab))
    	{
    		getSupportActionBar().setSelectedNavigationItem(PRIVATE_TALKS_INDEX);
    	}
        else if (NotificationFactory.KEY_INVITATIONS.equals(selectedTab))
        {
            getSupportActionBar().setSelectedNavigationItem(INVITATIONS_INDEX);
        }
        else if (NotificationFactory.KEY_FOLLOWED_ROOMS.equals(selectedTab)) {
            getSupportActionBar().setSelectedNavigationItem(FOLLOWED_ROOMS_TAB_INDEX);
    	}        
        else
    	{
    		getSupportActionBar().setSelectedNavigationItem(ROOMS_TAB_INDEX);
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // For an intent delivered to the running activity, only the tab choice is applied; the
        // chat and room extras are read only in onCreate.
        selectTab(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Each session started here is ended in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        FlurryAgent.onPageView();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only on a real exit, not on a destroy that comes before recreation, is the user logged
        // out on the server, the crash session closed and polling stopped.
        if (this.isFinishing())
        {
            Server.logoutServerAsync(UserMe.getName(), "1234", UserMe.getFbUserId(), this, this.getApplicationContext());

            BugSenseHandler.closeSession(this);
            
            IPMessageManager.getInstance(this.getApplicationContext()).stopPolling();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Connects a ViewPager with the action bar tabs, keeping the selected
     * page and the selected tab in sync.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
            implements ActionBar.TabListener, ViewPager.OnPageChangeListener
    {
        private final Context mContext;
        private final ActionBar mActionBar;
        private final ViewPager mViewPager;
        /**
         * Index i in this list is both the pager position and the tab position, because tabs are
         * added to both in the same order.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<>();
        private TabSelectorListener mListener;

        /**
         * Each TabInfo is also stored as its tab's tag; onTabSelected finds a tab's position by
         * comparing tags to these objects by identity.
         */
        static final class TabInfo
        {
            private final Class<?> fragmentClass;
            private final Bundle args;

            TabInfo(Class<?> _fragmentClass, Bundle _args)
            {
                fragmentClass = _fragmentClass;
                args = _args;
            }
        }

        /**
         * Makes itself the pager's adapter and its page change listener, replacing any listener
         * already set on the pager.
         */
        public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager, TabSelectorListener listener)
        {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mActionBar = activity.getSupportActionBar();
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
            mListener = listener;
        }

        public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle args)
        {
            TabInfo info = new TabInfo(fragmentClass, args);

            // setTag and mTabs.add come before mActionBar.addTab, so if the bar selects the tab as
            // it is added, onTabSelected can already find its position.
            tab.setTag(info);
            tab.setTabListener(this);

            mTabs.add(info);

            mActionBar.addTab(tab);

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            TabInfo info = mTabs.get(position);
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // it builds a new instance from the class name and args, which are null for every tab
            // here.
            return Fragment.instantiate(mContext, info.fragmentClass.getName(), info.args);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // A swipe selects the matching tab, which calls onTabSelected; that points the pager
            // at the page it already shows and updates the activity's selected index. Analytics
            // events for tabs are sent from here, on page changes.
            mActionBar.setSelectedNavigationItem(position);
            
            flurryTabSelected(position);
        }

        private void flurryTabSelected(int position)
        {
            
            switch (position)
            {
                case FOLLOWED_ROOMS_TAB_INDEX:
                    
                    flurryGetFollowedRooms();
                    break;
                    
                case ROOMS_TAB_INDEX:
                    
                    flurryGetToNearByRooms();
                    break;
                
                case PRIVATE_TALKS_INDEX:
                    
                    flurryGetToPrivateUsersdRooms();
                    break;
                    
                case INVITATIONS_INDEX:
                    
                    flurryGetToInvitations();
                    break;
                
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
        {
        	Object tag = tab.getTag();
        	
            // Tags are distinct TabInfo objects, so at most one index matches.
            for (int i = 0; i < mTabs.size(); i++) 
            {
                if (mTabs.get(i) == tag) 
                {
                    mViewPager.setCurrentItem(i);
                    
                    mListener.onTabSelected(i);
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
        {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
        {
        }
    }
    
    /**
     * Each of these logs one fixed event name to Flurry; flurryTabSelected calls the one that
     * matches the page.
     */
    public static void flurryGetFollowedRooms()
    {
        FlurryAgent.onEvent("Get to Followed rooms tab");
    }
    
    public static void flurryGetToNearByRooms()
    {
        FlurryAgent.onEvent("Get to nearby rooms");
    }
    
    public static void flurryGetToPrivateUsersdRooms()
    {
        FlurryAgent.onEvent("Get to private users tab");
    }
    
    
    public static void flurryGetToInvitations()
    {
        FlurryAgent.onEvent("Get to invitations tab");
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Same forwarding as in ChatActivity: with no handler no message is sent, and msg.what
        // carries the clicked item's id.
        if (mHandler != null)
        {
            Message msg = mHandler.obtainMessage();
            msg.what = item.getItemId();
            msg.sendToTarget();
        }

        return super.onContextItemSelected(item);
    }

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }
    
    /**
     * Lets TabsAdapter report the selected tab's index back to this activity.
     */
    private interface TabSelectorListener
    {
    	public void onTabSelected(int position);
    }
    
    /**
     * Implemented by the fragments at the followed-rooms and rooms positions; onActivityResult
     * calls it when a refresh result arrives.
     */
    public interface RoomsRefreshListener
    {
    	public void onRoomNeedRefresh();
    }
}
