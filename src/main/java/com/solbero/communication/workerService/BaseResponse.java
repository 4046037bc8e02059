/*
 * Result of a worker request that survives parcelling. Every field goes through writeToParcel and
 * the Parcel constructor, so it can be sent back to the code that made the request.
 */
package com.solbero.communication.workerService;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a worker request sends back: status code, body (or error message), request type and the
 * request's extras.
 */
public class BaseResponse implements Parcelable {
	public int mStatusCode;
	public int mRequestType;
	public Bundle mExtras;
	/**
	 * Protected so subclasses fill it directly; outside code reads it through getStatusMessage.
	 */
	protected String mStatusMessage;

	/**
	 * For subclasses that set the fields themselves, as HttpWorkerResponse does.
	 */
	public BaseResponse() {
	}

	/**
	 * Reads code, message, type and extras in the order writeToParcel writes them; changing one
	 * means changing both.
	 */
	public BaseResponse(Parcel parcel) {
		mStatusCode = parcel.readInt();
		mStatusMessage = parcel.readString();
		mRequestType = parcel.readInt();
		mExtras = parcel.readBundle();
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mStatusCode);
		dest.writeString(mStatusMessage);
		dest.writeInt(mRequestType);
		dest.writeBundle(mExtras);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
