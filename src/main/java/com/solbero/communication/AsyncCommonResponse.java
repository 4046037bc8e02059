/*
 * Runs one HTTP GET on a background thread and logs the response body afterwards. doInBackground
 * stores the body in responseFromServer, and onPostExecute reads it from there. On a protocol or
 * I/O failure it logs the message and cancels the task, so onCancelled runs instead of
 * onPostExecute. The task result is always null.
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

public final class AsyncCommonResponse extends AsyncTask<String, Boolean, String>{

    
	private final HttpClient Client = new DefaultHttpClient();
    private String responseFromServer;
    private static final String LOG_TAG = "MyLogs";
    
        
	@Override
	protected String doInBackground(String... uri) {
        this.publishProgress(true);
		try {        	
			HttpGet httpget = new HttpGet(uri[0]);       
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseFromServer = Client.execute(httpget, responseHandler);
		    } catch (ClientProtocolException e) {
		    	Log.d(LOG_TAG, e.getMessage());
		    	// Cancelling from inside doInBackground means onPostExecute is skipped, so it
		    	// never logs a body that was never assigned.
		    	this.cancel(true);
		    
		    } catch (IOException e) {
                Log.d(LOG_TAG, e.getMessage());
		    	this.cancel(true);
		    } finally {
		    	// the client serves this one request
		    	Client.getConnectionManager().shutdown();
		    }
	    return null;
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
