/*
 * Carries a form across to the worker service and, when doRequest runs there, turns it into a
 * URL-encoded UTF-8 POST body. The form is parcelled after the GET request's fields, and the
 * inherited send does the network call and produces the response.
 */
package com.solbero.communication.workerService;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.solbero.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Worker request that POSTs mParams as a form to mUrl; sending and the HttpWorkerResponse with the
 * status code and body, or the exception message, are HttpGetWorkerRequest's. Building one sends
 * nothing.
 */
public class HttpPostWorkerRequest extends HttpGetWorkerRequest {
	private static final String TAG = "HttpPostWorkerRequest";
	/**
	 * Each key becomes one form field; values are read as strings, so a key whose value is not a
	 * String becomes a field with a null value.
	 */
	Bundle mParams;

	public HttpPostWorkerRequest(Parcel parcel) {
		// Same order as writeToParcel: the GET request's fields, then the form.
		super(parcel);
		mParams = parcel.readBundle();
	}

	public HttpPostWorkerRequest(String url, int requestType, Bundle params) {
		super(url, requestType);
		mParams = params;
	}

	/**
	 * Needed so the parcelled request can be rebuilt by class on the service side.
	 */
	public static final Parcelable.Creator<HttpPostWorkerRequest> CREATOR = new Parcelable.Creator<HttpPostWorkerRequest>() {
		@Override
		public HttpPostWorkerRequest createFromParcel(Parcel in) {
			return new HttpPostWorkerRequest(in);
		}

		@Override
		public HttpPostWorkerRequest[] newArray(int size) {
			return new HttpPostWorkerRequest[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Super first, so the parcel holds the GET fields before the form, as the Parcel
		// constructor expects.
		super.writeToParcel(dest, flags);
		dest.writeBundle(mParams);
	}

	@Override
	public void doRequest(Context context) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// A null bundle still sends a POST, with an empty body.
		if (mParams != null) {
			for (String key : mParams.keySet()) {
				// For example, a bundle holding a=1 and b="x y" yields the body a=1&b=x+y; field
				// order follows the bundle's key set.
				form.add(new BasicNameValuePair(key, mParams.getString(key)));
			}
		}
		HttpPost httppost = new HttpPost(mUrl);
		httppost.setEntity(new UrlEncodedFormEntity(form, Consts.UTF_8));
		// The log line includes every form value.
		LogTag.v(TAG, "sending request " + mUrl + " " + form);
		// Inherited from HttpGetWorkerRequest, which performs the call and builds the response.
		send(httppost);
	}
}
