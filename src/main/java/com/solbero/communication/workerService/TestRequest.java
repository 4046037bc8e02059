/*
 * Exercises the worker flow without network use: it logs on start, sleeps half a second in
 * doRequest, logs on finish and returns an empty intent with no response extra.
 */
package com.solbero.communication.workerService;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class TestRequest extends BaseRequest{
	protected static String TAG = "TEST_REQUEST";
	
	
	/**
	 * Adds no fields of its own, so it reads only what BaseRequest wrote.
	 */
	public TestRequest(Parcel parcel) {
		super(parcel);
	}
	
	public TestRequest() {
		
	}
	
	public static final Parcelable.Creator<TestRequest> CREATOR = new Parcelable.Creator<TestRequest>() {
		@Override
		public TestRequest createFromParcel(Parcel in) {
			return new TestRequest(in);
		}
		
		@Override
		public TestRequest[] newArray(int size) {
			return new TestRequest[size];
		}
	};

	@Override
	public void doRequest(Context context) {
		// An interruption is only logged; the request still runs on to onFinish.
		try {
			// sleep for a while to simulate work
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Context context) {
		Log.v(TAG, "Starting test request");
	}

	@Override
	public Intent onFinish(Context context) {
		Log.v(TAG, "Ending test request");
		return new Intent();
	}
}
