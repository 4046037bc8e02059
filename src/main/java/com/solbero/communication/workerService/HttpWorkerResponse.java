/*
 * Concrete response for HTTP work: one constructor fills all fields from the request's outcome,
 * the other restores them from a parcel through BaseResponse. The extras bundle is stored as
 * given, not copied.
 */
package com.solbero.communication.workerService;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class HttpWorkerResponse extends BaseResponse {

	/**
	 * The message holds the response body, or the exception message when the call failed.
	 */
	public HttpWorkerResponse(int statusCode, String message, int requestType, Bundle extras) {
		mStatusCode = statusCode;
		mStatusMessage = message;
		mRequestType = requestType;
		mExtras = extras;
	}

	public HttpWorkerResponse(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Lets the receiver rebuild the response from its parcel.
	 */
	public static final Parcelable.Creator<HttpWorkerResponse> CREATOR = new Parcelable.Creator<HttpWorkerResponse>() {
		@Override
		public HttpWorkerResponse createFromParcel(Parcel in) {
			return new HttpWorkerResponse(in);
		}

		@Override
		public HttpWorkerResponse[] newArray(int size) {
			return new HttpWorkerResponse[size];
		}
	};
}
