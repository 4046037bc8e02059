package com.solbero.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solbero.GCMIntentService;
import com.solbero.LocationManagerHelper;
import com.solbero.R;
import com.solbero.UserMe;
import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.utils.LogTag;
import com.solbero.utils.facebook.FacebookApiHelper;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;

/**
 * Represents a login manager that enables a user to perform login process and
 * inaparentally communicate with server to obtain information.
 * 
 */
public class LoginManager implements NetworkManager.CommunicationsListener, GCMIntentService.GCMRegListener {
	public static final String LOCATION_UPDATE_INTENT_ACTION = "location_update_intent_action";
	private static final String IS_REGISTERED = "is_registered";
	private static final String TAG = "LoginManager";
	private static LoginManager mSharedInstance;
	private static final String GCM_PROJECT_ID = "YOUR_GCM_SENDER_ID";
	private boolean mIsLoggeIn;
	private static final String GCM_REGISTERED_TO_CHATIN = "gcm_registered_to_chatin";

	/**
	 * Synchronized on the class lock, so only the first call creates the instance. Later calls
	 * keep the first context and ignore their argument.
	 */
	public static synchronized void initWithContext(Context context) {
		if (mSharedInstance == null)
			mSharedInstance = new LoginManager(context);
	}

	private Context mContext;
	private LoginListener mListener;

	/**
	 * GCM registration starts only when no registration id is stored yet. On a device that already
	 * has an id, onGcmRegistrationEnded is not called, and the token reaches the server from
	 * onLoginComplete instead.
	 */
	private LoginManager(Context context) {
		this.mContext = context;
		// register to GCM only if no registration id exists yet
		if (TextUtils.isEmpty(GCMRegistrar.getRegistrationId(mContext)))
			gcmRegister();
	}

	/**
	 * Returns null until initWithContext or getInstance(Context) has run once.
	 */
	public static LoginManager getInstance() {
		return mSharedInstance;
	}

	public static LoginManager getInstance(Context context) {

		LoginManager manager;
		if (mSharedInstance != null)
			manager = mSharedInstance;
		else {
			// The lock is the same class monitor that initWithContext holds. Two callers racing
			// past the null check therefore still end up with a single instance.
			synchronized (LoginManager.class) {
				initWithContext(context);
				manager = mSharedInstance;
			}
		}
		return manager;
	}

	/**
	 * The listener is told first; the location update and token upload are then sent
	 * asynchronously.
	 */
	private void onLoginComplete() {
		mIsLoggeIn = true;
		// set listener that login ended
		if (mListener != null) {
			mListener.onLoginEnded();
		}

		if (LocationManagerHelper.getInstance().hasValidLocation()) {
			Server.upateUserLocation(mContext, UserMe.getFbUserId(),
					LocationManagerHelper.getLongitude(),
					LocationManagerHelper.getLatitude(), getInstance());
		}

		// if gcm already registered and didnt register to chatin yet - do it
		boolean isGcmRegistered = TextUtils.isEmpty(GCMRegistrar
				.getRegistrationId(mContext)) == false;
		// The token is sent only when GCM has an id and the server has not confirmed it yet. The
		// confirming preference is set in case SEND_DEVICE_TOKEN, so a failed upload is tried
		// again on the next login.
		if (!SettingsManager.getSharedInstance().getPrefBoolean(
				GCM_REGISTERED_TO_CHATIN, false) && isGcmRegistered) {
			LogTag.v(TAG,
					"facebook login ended, registering GCM token to chatin");
			Server.DeviceToken(UserMe.getFbUserId(), "android",
					GCMRegistrar.getRegistrationId(mContext), this, mContext);
		}

	}

	/**
	 * Called after the user logged in to facebook. Registers the user to the
	 * Chatin service if not registered yet.
	 */
	public void onFbLoggedIn() {
		// Precondition: both the name and the Facebook id must be non-empty, otherwise this
		// throws.
		if (TextUtils.isEmpty(UserMe.getName())
				|| TextUtils.isEmpty(UserMe.getFbUserId())) {
			throw new IllegalStateException(
					"Trying to login with invalid or empty username");

		}

		String userName = UserMe.getName();
		// Splits on whitespace. "Ann Lee Smith" gives first "Ann" and last "Lee", and later tokens
		// are dropped. A single word leaves the last name empty.
		StringTokenizer st = new StringTokenizer(UserMe.getName());
		String userFirstName = "";
		String userLastName = "";
		if(st.hasMoreElements()){
			userFirstName = st.nextToken();
		}
		if(st.hasMoreElements()){		
			userLastName = st.nextToken();
		}
		LogTag.v(TAG, "Starting Chatin Login");
		 // Runs only once per install, because the response handler stores IS_REGISTERED.
		 if (!isRegistered()) {
		 flurryRegister(userName, UserMe.getFbUserId());
		 // register to chatin to obtain contacts and private talks
		 Server.registerServerAsync(userName, "1234", UserMe.getFbUserId(),
				 "12345", userFirstName, userLastName, this, mContext);
		 }

	}

	private void flurryRegister(String userName, String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("User Name", userName);
		params.put("User Id", userId);
		params.put("Date ", getDate());
		FlurryAgent.onEvent("Registration ", params);
	}

	private String getDate() {
		Calendar cal = Calendar.getInstance();
		// Date.toString() formats the time in the default time zone.
		return cal.getTime().toString();
		
	}

	/**
	 * Saves in shared preferences that the user is registered to chatin.
	 */
	public void setChatinRegistered() {
		SettingsManager.getSharedInstance().setPrefBoolean(IS_REGISTERED, true);
	}

	/**
	 * Checks if we have registered to chatin server earlier.
	 * 
	 * @return a boolean indicating if the user has been registered to chatin
	 *         service.
	 */
	public boolean isRegistered() {
		return SettingsManager.getSharedInstance().getPrefBoolean(IS_REGISTERED, false);
	}

	/**
	 * Checks if a server status message says that the user already exists.
	 * 
	 * @param message
	 *            Status message to check.
	 * @return A boolean indicating whatever is the user registered or not.
	 */
	private boolean isUserRegistered(String message) {
		// Substring match, case-sensitive. A null message throws NullPointerException.
		return message.contains("user exists");
	}

	/**
	 * Checks if a request (command) has ended succesfully
	 * 
	 * @param message
	 *            Message to parse in order to check if fail or succ.
	 * @return boolean indicating of the request succedded.
	 */
	private boolean isRequestSuccesfull(String message) {
		// Any message without "fail" counts as success, including an empty one.
		boolean isSuccesful = true;
		if (message.contains("fail"))
			isSuccesful = false;
		return isSuccesful;
	}

	/**
	 * Returns false when a registration was just requested. The id then arrives later through
	 * onGcmRegistrationEnded.
	 */
	private boolean gcmRegister() {
		boolean isRegistered = true;
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(mContext);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(mContext);

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(mContext);

		if (TextUtils.isEmpty(regId)) {
			isRegistered = false;
			// The static listener is set before register() so the asynchronous callback reaches
			// this instance.
			GCMIntentService.listener = this;
			GCMRegistrar.register(mContext, GCM_PROJECT_ID);

		} else {
			Log.v("LoginManager", "Already registered");
			

		}
		return isRegistered;
	}

	/**
	 * Handles a response from server and acts accordignly.
	 * 
	 * @param response
	 * 
	 */
	@Override
	public void onResponseReceived(BaseResponse response) throws FacebookError,
			JSONException {
		switch (response.mRequestType) {
		case RequestType.REGISTER_SERVER:
		case RequestType.LOGIN_SERVER:
			LogTag.v(TAG, "registration or login to chatin succ");
			// "user exists" counts as success, so an already registered account still completes
			// the login.
			if (isRequestSuccesfull( response.getStatusMessage())
					|| isUserRegistered( response.getStatusMessage())) {
				setChatinRegistered();
				Toast.makeText(mContext, mContext.getString(R.string.reg_succ),
						Toast.LENGTH_LONG).show();
				onLoginComplete();
			} else {
				if (mListener != null)
					mListener.onLoginFailed();
			}
			break;
		// Falls through to default, which only breaks. Once the flag is stored, onLoginComplete
		// stops re-sending the token; a failed upload leaves it unset.
		case RequestType.SEND_DEVICE_TOKEN:
			if (isRequestSuccesfull(response.getStatusMessage()))
				SettingsManager.getSharedInstance().setPrefBoolean(GCM_REGISTERED_TO_CHATIN, true);
		default:
			break;
		}

	}

	@Override
	public void onError(BaseResponse message) {
		// a failed register or login request ends the login as failed
		if ((message.mRequestType == RequestType.REGISTER_SERVER || message.mRequestType == RequestType.LOGIN_SERVER) && mListener != null)
			mListener.onLoginFailed();
	}

	@Override
	public void onGcmRegistrationEnded(String regId) {
		LogTag.v(TAG,"gcm accuired = "+GCMRegistrar.getRegistrationId(mContext));
		// Without a valid Facebook session there is no user id yet. The token is then sent by
		// onLoginComplete after login.
		if(FacebookApiHelper.facebook.isSessionValid()) {
			Server.DeviceToken(UserMe.getFbUserId(), "android", GCMRegistrar.getRegistrationId(mContext), this, mContext);
		}

	}

	@Override
	public void onRegistrationError() {
		mListener.onLoginFailed();

	}

	public void onLocationAccuired() {
		// Skipped until the Facebook id is known. The broadcast goes out right after the request
		// is queued, not after the server replies.
		if (TextUtils.isEmpty(UserMe.getFbUserId()) == false) {
			Server.upateUserLocation(mContext, UserMe.getFbUserId(),
					LocationManagerHelper.getLongitude(),
					LocationManagerHelper.getLatitude(), getInstance());
			Intent intent = new Intent(LOCATION_UPDATE_INTENT_ACTION);
			mContext.sendBroadcast(intent);
		}

	}

	public LoginListener getListener() {
		return mListener;
	}

	public void setListener(LoginListener mListener) {
		this.mListener = mListener;
		// A listener set after login has ended gets onLoginEnded immediately instead of waiting
		// for a callback.
		if(mIsLoggeIn == true && mListener != null)
		{
			mListener.onLoginEnded();
		}
	}

}
