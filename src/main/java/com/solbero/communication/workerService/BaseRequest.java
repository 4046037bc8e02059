/*
 * Base for work that crosses to the worker service as a Parcelable. It parcels only the extras
 * bundle; subclasses call super first and then write their own fields, and read them back in the
 * same order in their Parcel constructor.
 */
package com.solbero.communication.workerService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit of work that NetworkManager parcels to WorkerService, which runs onStart, doRequest and
 * onFinish on its worker thread. Subclasses parcel their own fields after these.
 */
public abstract class BaseRequest implements Parcelable {
	/**
	 * Not written by writeToParcel here, so a subclass that needs it after unparcelling must
	 * parcel it itself.
	 */
	protected int mRequestType;
	/**
	 * Travels with the request and comes back unchanged in its response.
	 */
	public Bundle mExtras = new Bundle();

	public BaseRequest() {
	}

	/**
	 * Reads the extras first, matching writeToParcel, so subclass fields that follow line up.
	 */
	public BaseRequest(Parcel parcel) {
		mExtras = parcel.readBundle();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(mExtras);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public abstract void onStart(Context context);

	public abstract void doRequest(Context context);

	public abstract Intent onFinish(Context context);
}
