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
 * Issues one GET to the first argument, so at least one URL is required, and the task runs once.
 * The return is the body, also kept in responseFromServer; null when the request failed.
 */
public final class AsyncGetMsgResponse extends AsyncTask<String, Boolean, String>{
    
	private final HttpClient Client = new DefaultHttpClient();
    private String responseFromServer;
    private static final String LOG_TAG = "MyLogs";
    
    
	@Override
	protected String doInBackground(String... uri) {
        this.publishProgress(true);
		try {        	
			HttpGet httpget = new HttpGet(uri[0]);       
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Statuses of 300 or above throw from BasicResponseHandler and cancel the task.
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
	
	/**
	 * Runs only when no exception cancelled the task.
	 */
	@Override
	protected void onPostExecute(String result) {
        this.publishProgress(false);    
        Log.d(LOG_TAG, responseFromServer);
        
	}
}
