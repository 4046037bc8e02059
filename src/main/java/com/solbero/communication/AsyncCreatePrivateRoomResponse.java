/*
 * Sends one HTTP GET to the first argument on a background thread and logs the server's reply. The
 * reply is kept in responseFromServer and read back in onPostExecute, because the task result is
 * always null. A failure logs the exception message and cancels the task. The client's connection
 * manager is shut down in every case, so each instance serves exactly one request.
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

public final class AsyncCreatePrivateRoomResponse extends AsyncTask<String, Boolean, String>{
    
	private final HttpClient Client = new DefaultHttpClient();
    private String responseFromServer;
    private static final String LOG_TAG = "MyLogs";
    
    
	@Override
	protected String doInBackground(String... uri) {
        this.publishProgress(true);
		try {        	
			// Needs at least one argument; a call with none fails on the array access.
			HttpGet httpget = new HttpGet(uri[0]);       
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
            responseFromServer = Client.execute(httpget, responseHandler);
		    } catch (ClientProtocolException e) {
		    	Log.d(LOG_TAG, e.getMessage());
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
