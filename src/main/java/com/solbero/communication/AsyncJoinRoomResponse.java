package com.solbero.communication;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.solbero.RegularRoom;
import com.solbero.ui.LoginActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Issues one GET to the first argument, then refreshes the writers of the room it names. The result is always
 * null; the body stays in responseFromServer.
 */
public final class AsyncJoinRoomResponse extends AsyncTask<String, Boolean, String>{
    
	private final HttpClient Client = new DefaultHttpClient();
    private String responseFromServer;
    private String joinedRoomId;
    private static final String LOG_TAG = "MyLogs";
    
    
	@Override
	protected String doInBackground(String... uri) {
        this.publishProgress(true);
        joinedRoomId = Uri.parse(uri[0]).getQueryParameter("roomid");
		try {        	
			HttpGet httpget = new HttpGet(uri[0]);       
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // A status of 300 or above throws here and cancels the task, so the refresh below is
            // skipped.
            responseFromServer = Client.execute(httpget, responseHandler);
		    } catch (ClientProtocolException e) {
		    	Log.d(LOG_TAG, e.getMessage());
		    	this.cancel(true);
		    
		    } catch (IOException e) {
                Log.d(LOG_TAG, e.getMessage());
		    	this.cancel(true);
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
        
        String roomId = joinedRoomId;
        
        // Only the joined room is refreshed, whatever the response holds. The check keeps get()
        // from returning null.
        if (!LoginActivity.publicRoomsHash.containsKey(roomId)) {
        	Log.d(LOG_TAG, "room id " + roomId + " doesn't exist");
        } else { 
        // The cast throws if that entry is not a RegularRoom.
        RegularRoom startedRoom = (RegularRoom)LoginActivity.publicRoomsHash.get(roomId);

        startedRoom.updateWriters();
        }
    }    
}
