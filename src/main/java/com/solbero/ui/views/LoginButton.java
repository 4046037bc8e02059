/*
 * Button that runs the Facebook authorisation when clicked. init must run first: it supplies the
 * activity, request code and Facebook object and installs the click listener, so a click before
 * init does nothing. Success saves the session through SessionStore before the host is told. The
 * host is told of start, success and failure only when it is a LoginActivity.
 */
package com.solbero.ui.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solbero.ui.LoginActivity;
import com.solbero.utils.LogTag;
import com.solbero.utils.SessionStore;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Facebook sign-in button. A click authorises the app; the session is saved on success and the
 * LoginActivity hosting it hears how the sign-in went.
 */
public class LoginButton extends Button {
	private static final String TAG = "LoginButton";
	/**
	 * Publishing permissions asked for during authorisation.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_actions", "publish_checkins" };

	private Activity mActivity;
	/**
	 * Passed to authorize as the request code for the activity that authorisation starts.
	 */
	private int mActivityCode;
	private Facebook mFb;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, int activityCode, Facebook fb) {
		mActivity = activity;
		mActivityCode = activityCode;
		mFb = fb;
		setOnClickListener(new ButtonOnClickListener());
	}

	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mActivity instanceof LoginActivity) {
				((LoginActivity) mActivity).onFacebookLoginStart();
			}
			// The listener hears the outcome of this authorisation.
			mFb.authorize(mActivity, PERMISSIONS, mActivityCode, new LoginDialogListener());
		}
	}

	private class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Saved before the host is told, so the host can rely on the stored session when it
			// reacts.
			SessionStore.save(mFb, getContext());
			if (mActivity instanceof LoginActivity) {
				((LoginActivity) mActivity).onFacebookAuthSucc();
			}
		}

		@Override
		public void onFacebookError(FacebookError error) {
			LogTag.v(TAG, "facebook login error " + error);
			// All three failure kinds reach the host the same way, so the host cannot tell them
			// apart.
			authFailed();
		}

		@Override
		public void onError(DialogError error) {
			LogTag.v(TAG, "facebook login dialog error " + error);
			authFailed();
		}

		@Override
		public void onCancel() {
			LogTag.v(TAG, "facebook login canceled");
			authFailed();
		}

		private void authFailed() {
			if (mActivity instanceof LoginActivity) {
				((LoginActivity) mActivity).onFacebookAuthFailed();
			}
		}
	}
}
