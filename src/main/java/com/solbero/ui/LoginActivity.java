/*
 * Drives sign-in for the app. A user who is already registered goes straight to FragmentTabsPager.
 * Anyone else sees intro pages and a Facebook login button, and once a Facebook session exists,
 * the user's id and name are fetched if UserMe lacks them, after which LoginManager is told
 * onFbLoggedIn. Results come back through Facebook dialog callbacks, NetworkManager responses and
 * errors, and LoginManager's onLoginEnded and onLoginFailed. Most view changes made in network
 * callbacks are posted with runOnUiThread, and the ViewFlipper moves to its next child on Facebook
 * success and on each failure path.
 */
package com.solbero.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solbero.PrivateRoom;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.UserFb;
import com.solbero.UserMe;
import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.IPMessageManager;
import com.solbero.data.LoginListener;
import com.solbero.data.LoginManager;
import com.solbero.data.SettingsManager;
import com.solbero.ui.views.LoginButton;
import com.solbero.utils.LogTag;
import com.solbero.utils.Prefs;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SherlockFragmentActivity implements Facebook.DialogListener, NetworkManager.CommunicationsListener, LoginListener {
    

    /**
     * These public static tables belong to the process rather than to one instance of this
     * activity, and nothing in this class fills them.
     */
    public static Hashtable<String, Room> publicRoomsHash = new Hashtable<String, Room>();
    public static Hashtable<String, PrivateRoom> privateRoomsHash = new Hashtable<String, PrivateRoom>();

    private static final String REGISTRATION_COMPLETED = "registration_completed";
    private static final String TAG = "LOGIN";
    private static final int SETTINGS = 1;
    private static final String FB_DEBUG_ID = "YOUR_FB_DEBUG_ID";

    private ViewFlipper mViewFlipper;
    private LoginButton mFbLogin;
    private boolean mIsFacebookLoggedIn;
    private SharedPreferences mPrefs;
    
    private ViewPager mPager;
    private LoginPageFragmentAdapter mAdapter;
    private CirclePageIndicator mIndicator;

    // for pogress dialog
    private ProgressDialog mDialog;
    long startTime;
    String FILENAME = "AndroidSSO_data";

    private String regId = "";

    /**
     * onConfigurationChanged sets this flag, and onCreate checks it before starting the Facebook
     * user info check.
     */
    private boolean mIsRotated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // If Chatin was registered skips all the login activity
        if (LoginManager.getInstance().isRegistered()) {
            // The main screen is started and this activity finished before super.onCreate runs,
            // but super.onCreate must still be called before returning, because Android throws if
            // an activity's onCreate skips it.
            gotoMainScreen();
            // Starts an asynchronous fetch of messages for the registered user.
            IPMessageManager.getInstance(getApplicationContext())
                    .fetchMessagesAsync();
            // Close the activity
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);
        // startTime feeds the elapsed-seconds log lines, which use integer division, so 1500 ms is
        // logged as 1.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.login_flipper_layout);
        // The action bar stays hidden on the intro pages and is shown only when the flipper moves
        // past them.
        getSupportActionBar().hide();
        mFbLogin = (LoginButton) findViewById(R.id.fb_login_button);
        mFbLogin.init(this, 0, FacebookApiHelper.facebook);
        mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        mIsFacebookLoggedIn = FacebookApiHelper.facebook.isSessionValid();
        
        mAdapter = new LoginPageFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);        
        mPager.setAdapter(mAdapter);        
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
        // Registers this activity for onLoginEnded and onLoginFailed, and onDestroy clears the
        // listener so LoginManager does not keep calling a destroyed activity.
        LoginManager.getInstance().setListener(this);

        LogTag.v(TAG, "starting Login: fb login = " + mIsFacebookLoggedIn);

        // When a Facebook session is already valid, the flipper skips the intro child and the user
        // info check starts at once.
        if (FacebookApiHelper.facebook.isSessionValid()) {
            mViewFlipper.showNext();
            getSupportActionBar().show();
            if (!mIsRotated) {
                LogTag.v(TAG, "on create loaded after " + (System.currentTimeMillis() - startTime) / 1000);
                onFacebookLoggedIn();
            }
        } else {
            LogTag.v(TAG, "on create loaded after " + (System.currentTimeMillis() - startTime) / 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog opened by onFacebookLoginStart so it is not left showing
        // over a paused activity.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().setListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsRotated = true;
    }

    private void onFacebookLoggedIn() {
        mIsFacebookLoggedIn = true;
        LogTag.v(TAG, "starting Login: fb login = " + mIsFacebookLoggedIn);

        validateFacebookInfo();
    }

    private void validateFacebookInfo() {

        LogTag.v(TAG, "Facebook authorized. verifying user info");
        // UserMe.isValid chooses the path. Without user data, a Facebook request is sent and its
        // answer returns through onResponseReceived; with user data, LoginManager continues
        // directly.
        if (!UserMe.isValid()) {
            LogTag.v(TAG, "User fb data not found. fetching from facebook");
            FacebookApiHelper.getFacebookUserInfo(getApplicationContext(), this);
        } else {
            LogTag.v(TAG, "Facebook user info verified!!!");
            // Proceeding with Chatin Login
            LoginManager.getInstance().onFbLoggedIn();

        }

    }

    private void chatinRegister() {
        // Refuses to send a registration without a name and a Facebook id and throws
        // IllegalStateException instead, a check that chatinLogin repeats.
        if (TextUtils.isEmpty(UserMe.getName()) || TextUtils.isEmpty(UserMe.getFbUserId())) {
            throw new IllegalStateException("Trying to login with invalid or empty username");
        }
        LogTag.v(TAG, "Starting Chatin registration");
        
        String userName = UserMe.getName();
        // The name is split on whitespace, the first token becoming firstName and the second
        // lastName, with any further tokens dropped; for example, "A B C" gives A and B, and a
        // single word leaves lastName empty.
        StringTokenizer nameTokenizer = new StringTokenizer(UserMe.getName());
        String firstName = "";
        String lastName = "";
        if (nameTokenizer.hasMoreElements()) {
            firstName = nameTokenizer.nextToken();      
        }
        if (nameTokenizer.hasMoreElements()) {
            lastName = nameTokenizer.nextToken();
        }
                
        // The outcome returns through onResponseReceived or through onError with
        // RequestType.REGISTER_SERVER.
        Server.registerServerAsync(userName, "1234", UserMe.getFbUserId(), "12345", firstName, lastName, this, getApplicationContext());
    }

    private void chatinLogin() {
        if (TextUtils.isEmpty(UserMe.getName()) || TextUtils.isEmpty(UserMe.getFbUserId())) {
            throw new IllegalStateException("Trying to login with invalid or empty username");
        }
        LogTag.v(TAG, "Starting Chatin Login");
        // A failed login comes back to onError as RequestType.LOGIN_SERVER, which then tries
        // chatinRegister.
        Server.loginServerAsync(UserMe.getName(), "1234", UserMe.getFbUserId(), regId, this, getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook object has to receive the result of its sign-on activity to finish
        // authorizing, and only a RESULT_OK result is then treated as logged in.
        FacebookApiHelper.facebook.authorizeCallback(requestCode, resultCode, data);
        // a cancelled or failed authorization leaves the login page as it is
        if (resultCode == RESULT_OK)
            onFacebookLoggedIn();
    }

    private void gotoMainScreen() {
        Intent intent = new Intent(this,
                FragmentTabsPager.class);
        // Copies the launching intent's extras, so FragmentTabsPager receives whatever this
        // activity was started with.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();

    }

    @Override
    public void onComplete(Bundle values) {
        // Function to handle complete event
        // Edit Preferences and update facebook acess_token
        mPrefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("access_token", FacebookApiHelper.facebook.getAccessToken());
        editor.putLong("access_expires", FacebookApiHelper.facebook.getAccessExpires());
        editor.commit();

        onFacebookLoggedIn();
    }

    @Override
    public void onFacebookError(FacebookError error) {
        LogTag.v(TAG, "failed login with facebook error " + error);
    }

    @Override
    // Function to handle error
    public void onError(DialogError e) {
        LogTag.v(TAG, "failed login with error " + e);
    }

    @Override
    // Function to handle cancel event
    public void onCancel() {
        LogTag.v(TAG, "login canceled");
    }

    @Override
    public void onResponseReceived(final BaseResponse response) {
        // Only GET_USER_INFO_FB responses are acted on, and any other request type is ignored.
        switch (response.mRequestType) {

            // facebook current user info request
            case RequestType.GET_USER_INFO_FB:
                LogTag.v(TAG, "got user fb login data after " + (System.currentTimeMillis() - startTime) / 1000);
                // JSON parsing and the flipper change are posted to the UI thread, because view
                // changes must happen there.
                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        handleResponseGetUserInfoFb(response.getStatusMessage(), response.mRequestType);
                    }
                    
                });
                break;
        }
    }

    private void handleResponseGetUserInfoFb(String response, int requestType)
    {
        String fbId;
        String fbName;
        // Either parse failure shows the flipper's next child and returns before anything is saved
        // or LoginManager is told.
        try {
            JSONObject json = Util.parseJson(response);
            fbId = json.getString("id");
            fbName = json.getString("name");
        } catch (FacebookError e) {
            e.printStackTrace();
            mViewFlipper.showNext();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            mViewFlipper.showNext();
            return;
        }

        // The id and name are saved to settings before UserMe is initialised and LoginManager is
        // told the Facebook login is complete.
        SettingsManager.getSharedInstance().setPrefString(Prefs.PREF_FB_USERID, fbId);
        SettingsManager.getSharedInstance().setPrefString(Prefs.PREF_FB_USERNANE, fbName);

        final UserFb user = new UserFb(fbName, fbId);

        UserMe.getInstance().Init(user.getId(), user.getName());
        LoginManager.getInstance().onFbLoggedIn();
        
    }

    @Override
    public void onError(final BaseResponse response) {
        switch (response.mRequestType) {

            // chatin registration request
            case RequestType.REGISTER_SERVER:
                LogTag.e(TAG, "registration error!!!");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewFlipper.showNext();
                    }
                });
                break;

            // chatin login request
            case RequestType.LOGIN_SERVER:
                LogTag.e(TAG, "login to chatin failed");
                // After a failed login, registration is attempted on the callback's own thread. If
                // UserMe lacks a name or id, chatinRegister throws there, and the flipper change
                // is posted separately without waiting for registration.
                chatinRegister();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewFlipper.showNext();
                    }
                });
                break;
        }
    }
    
    public void onFacebookLoginStart() {
        mDialog = ProgressDialog.show(LoginActivity.this, null,
                getString(R.string.loading));
    }
    
    /**
     * Repeats the valid-session steps from onCreate: move to the next flipper child, show the
     * action bar and check the user info.
     */
    public void onFacebookAuthSucc() {
        mViewFlipper.showNext();
        getSupportActionBar().show();
        validateFacebookInfo();
    }
    
    public void onFacebookAuthFailed() {
        Toast.makeText(getApplicationContext(), R.string.error_fb_login, Toast.LENGTH_SHORT).show();
        
    }
    
    @Override
    public void onLoginEnded() {
        // Starts FragmentTabsPager and finishes this activity.
        gotoMainScreen();
    }

    @Override
    public void onLoginFailed() {
        // The flipper change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mViewFlipper.showNext();
            }
        });
    }


}
