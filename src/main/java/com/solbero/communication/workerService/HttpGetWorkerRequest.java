/*
 * Fetches a URL with HTTP GET inside the worker service and hands back the status code and body.
 * The parcel constructor and writeToParcel must agree on order: base state, then URL, then request
 * type. doRequest builds the GET and passes it to send, which stores the status and body in
 * fields. onFinish then wraps those fields in an HttpWorkerResponse under
 * NetworkManager.RESPONSE_EXTRA, where NetworkManager routes a 200 to onResponseReceived and
 * anything else to onError.
 */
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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetWorkerRequest extends BaseRequest{
	private static final String TAG = "HttpGetWorkerRequest";
	String mUrl;
	/**
	 * Stays -1 until send reads a status line, so a request that never got one is reported with -1
	 * and goes to onError.
	 */
	private int mStatusCode = -1;
    private String mMessage;
	
	/**
	 * Reads in the same order writeToParcel writes; changing one side alone misreads every later
	 * field.
	 */
	public HttpGetWorkerRequest(Parcel parcel) {
		super(parcel);
		mUrl = parcel.readString();
		mRequestType = parcel.readInt();
	}
	
	public HttpGetWorkerRequest(String mUrl, int requestType) {
		super();
		this.mRequestType = requestType;
		this.mUrl = mUrl;
		// Extras start empty and are passed unchanged into the response, so values a caller puts
		// here come back with the result.
		this.mExtras = new Bundle();
	}
	
	/**
	 * Android uses this to rebuild the request when WorkerService calls getParcelableExtra.
	 */
	public static final Parcelable.Creator<HttpGetWorkerRequest> CREATOR = new Parcelable.Creator<HttpGetWorkerRequest>() {
		@Override
		public HttpGetWorkerRequest createFromParcel(Parcel in) {
			return new HttpGetWorkerRequest(in);
		}
		
		@Override
		public HttpGetWorkerRequest[] newArray(int size) {
			return new HttpGetWorkerRequest[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mUrl);
		dest.writeInt(mRequestType);
	}

	/**
	 * No setup is needed; all work happens in doRequest.
	 */
	@Override
	public void onStart(Context context) {

	}

	@Override
	public void doRequest(Context context) {
	    HttpGet httpget = new HttpGet(mUrl);
	    LogTag.v(TAG, "sending request " + mUrl);
	    send(httpget);
	}

	/**
	 * Executes the request on a client of its own and keeps the status and body for onFinish; a
	 * failed execute or body read keeps the exception message with status -1.
	 */
	protected void send(HttpUriRequest request) {
	    HttpClient client = new DefaultHttpClient();
	    try{
	        HttpResponse response = client.execute(request);
	        mStatusCode = response.getStatusLine().getStatusCode();
	        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        // Every line gets the platform separator appended, so a body "a\nb" is stored as
	        // "a\nb\n" even without a final newline.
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
		// The request type lets NetworkManager pick the listener registered for it.
		HttpWorkerResponse response = new HttpWorkerResponse(mStatusCode, mMessage, mRequestType, mExtras);
		Intent intent = new Intent();
		intent.putExtra(NetworkManager.RESPONSE_EXTRA, response);
		return intent;
	}
}
