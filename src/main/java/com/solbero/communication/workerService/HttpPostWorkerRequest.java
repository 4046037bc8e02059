package com.solbero.communication.workerService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solbero.utils.LogTag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Worker request that POSTs mParams as a form to mUrl and reports the status code and body, or the
 * exception message, back in an HttpWorkerResponse. Building one sends nothing.
 */
public class HttpPostWorkerRequest extends BaseRequest{
	private static final String TAG = "HttpPostWorkerRequest";
	String mUrl;
	Bundle mParams;
	/**
	 * Stays -1 if execute throws before any status line arrives, so the response is then routed to
	 * onError.
	 */
	private int mStatusCode = -1;
	private String mMessage;

	public HttpPostWorkerRequest(Parcel parcel) {
		super(parcel);
		// Same order as writeToParcel: superclass fields, URL, request type, then the form.
		mUrl = parcel.readString();
		mRequestType = parcel.readInt();
		mParams = parcel.readBundle();
	}

	public HttpPostWorkerRequest(String url, int requestType, Bundle params) {
		super();
		mRequestType = requestType;
		mUrl = url;
		mParams = params;
		mExtras = new Bundle();
	}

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
		super.writeToParcel(dest, flags);
		dest.writeString(mUrl);
		dest.writeInt(mRequestType);
		dest.writeBundle(mParams);
	}

	@Override
	public void onStart(Context context) {

	}

	@Override
	public void doRequest(Context context) {
		HttpClient client = new DefaultHttpClient();
		try {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			if (mParams != null) {
				for (String key : mParams.keySet()) {
					form.add(new BasicNameValuePair(key, mParams.getString(key)));
				}
			}
			HttpPost httppost = new HttpPost(mUrl);
			httppost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			LogTag.v(TAG, "sending request " + mUrl + " " + form);
			HttpResponse response = client.execute(httppost);
			mStatusCode = response.getStatusLine().getStatusCode();
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			mMessage = sb.toString();
			Log.v(TAG, "http response = " + mMessage + " with status = " + mStatusCode);
		} catch (ClientProtocolException e) {
			// A failed request or body read is no success, whatever status came before it.
			mStatusCode = -1;
			mMessage = e.getMessage();
			Log.e(TAG, "" + e.getMessage());
		} catch (IOException e) {
			mStatusCode = -1;
			mMessage = e.getMessage();
			Log.e(TAG, "" + e.getMessage());
		} finally {
			// closes the connection, and with it the response stream, on every path
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public Intent onFinish(Context context) {
		// The caller's extras travel back unchanged with the response.
		HttpWorkerResponse response = new HttpWorkerResponse(mStatusCode, mMessage, mRequestType, mExtras);
		Intent intent = new Intent();
		intent.putExtra(NetworkManager.RESPONSE_EXTRA, response);
		return intent;
	}
}
