/*
 * Runs the request on an AsyncTask worker thread and keeps the body in responseFromServer so that
 * onPostExecute can log it. A ClientProtocolException, which BasicResponseHandler also throws for
 * an HTTP status of 300 or above, is logged and cancels the task, and so is an IOException. In
 * either case the framework skips onPostExecute and calls onCancelled.
 */
package com.solbero.communication;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Performs a single GET on the first argument, so calling it with none throws. The result is
 * the body, also kept in responseFromServer; null when the request failed.
 */
public final class AsyncGetPeopleInRoomResponse extends AsyncTask<String, Boolean, String>{
    
	private final HttpClient Client = new DefaultHttpClient();
    private String responseFromServer;
    private static final String LOG_TAG = "MyLogs";
    
    
	@Override
	protected String doInBackground(String... uri) {
        // onProgressUpdate is empty, so this true flag and the false one sent from onPostExecute
        // have no visible effect here.
        this.publishProgress(true);
		try {        	
			HttpGet httpget = new HttpGet(uri[0]);       
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseFromServer = Client.execute(httpget, responseHandler);
		    } catch (ClientProtocolException e) {
		    	Log.d(LOG_TAG, e.getMessage());
		    	this.cancel(true);
		    
		    } catch (IOException e) {
                Log.d(LOG_TAG, e.getMessage());
		    	this.cancel(true);
		    }
	    return responseFromServer;
	}
	
	@Override
	protected void onProgressUpdate(Boolean... values) {
	}
	
	@Override
	protected void onPostExecute(String result) {
        this.publishProgress(false);
        
        Log.d(LOG_TAG, responseFromServer);
        
	}
}
