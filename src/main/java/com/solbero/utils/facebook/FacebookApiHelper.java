/*
 * Wraps the Facebook SDK for the app. A lazily created singleton restores the saved session into
 * one shared static Facebook object and builds the async runner that the static request methods
 * use. Nearby-place searches run either blocking, returning rooms built by
 * parseResponseNearByPlaces, or asynchronously, where RequestNearByPlacesAsync parses the reply
 * and hands the rooms to FacebookRoomsManager. Other helpers post custom room actions, fetch the
 * current user's id and name, and download pictures or format picture addresses. getInstance must
 * run before any async call, because the runner is created only in Init.
 */
package com.solbero.utils.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.solbero.FacebookRoom;
import com.solbero.PlaceFb;
import com.solbero.UserFb;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.FacebookRoomsManager;
import com.solbero.utils.SessionStore;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApiHelper
{
	private static final String	FB_PRODUCTION_ID			= "YOUR_FACEBOOK_APP_ID";
	private static final String	FB_DEBUG_ID					= "YOUR_FACEBOOK_DEBUG_APP_ID";
	
	public static final String LOG_TAG					= "FACEBOOK";
	public static final String FACEBOOK_PLACE_IMAGE_URL_PATTERN	= "https://graph.facebook.com/%s/picture?type=square";
	private static String 	pictureUrl 					= "https://graph.facebook.com/%s/picture?type=normal";
	private static String 	thumbnailUrl 				= "https://graph.facebook.com/%s/picture?type=normal";

	
	/**
	 * Set by the first getInstance call and then kept for the life of the process.
	 */
	private static FacebookApiHelper instance 			= null;	
	/**
	 * Single SDK session shared by every static method; Init loads the stored session into it, so
	 * a request made before getInstance carries no restored login.
	 */
	public static Facebook facebook 					= new Facebook(FB_PRODUCTION_ID);
	
	/**
	 * Null until Init runs; the async search, the user-info request and both post actions
	 * dereference it, so getInstance must be called first.
	 */
	private static AsyncFacebookRunner mAsyncRunner;
	private static final int SETTINGS					= 1;
	
	private static UserFb userFbTry		= null;
	
	public static FacebookApiHelper getInstance(Context context)
	{
		// Init runs only on the first call, so a later call with another Context returns the
		// existing helper without restoring the session again.
		if ( instance == null )
		{
			instance = new FacebookApiHelper();
			instance.Init(context);
		}
		return instance;
	}

	protected FacebookApiHelper()
	{
		// do nothing
	}
	
	/**
	 * Restores the stored Facebook session and creates the async runner.
	 * @param context
	 */
	public void Init(Context context)
	{
        // Loads the stored session into the shared Facebook object; calling Init again restores it
        // again and replaces the runner.
        SessionStore.restore(facebook, context);
        mAsyncRunner = new AsyncFacebookRunner(facebook);
	}
	
	public static Vector<FacebookRoom> getFacebookNearByPlaces(String latitude,String longitude)
	{
		// Blocking place search: sends a Graph search request, then turns the JSON reply into
		// rooms. A network error is logged and leaves response empty, which then fails to parse,
		// so the method returns null rather than an empty vector, and callers must check for null.
		Vector<FacebookRoom> nearbyPlaces   = null;
		
		Bundle params = new Bundle();
		// Places only, centred on "latitude,longitude" (for example "32.1,34.8"), within a
		// distance of 500, and at most 10 results.
		params.putString("type", "place");
		params.putString("center", latitude + "," + longitude);
		params.putString("distance", "500");
		params.putString("limit", "10");
		
		String response = "";
		try
		{
			response 		= facebook.request("search", params);
			Log.d(LOG_TAG , response);
		}
		catch(MalformedURLException e)
		{
			Log.d(LOG_TAG , "MalformedURLException");
			e.printStackTrace();
		}			
		catch(IOException e)
		{
			Log.d(LOG_TAG , "IOException");
			e.printStackTrace();
		}		
		
		
		try
		{
			nearbyPlaces = parseResponseNearByPlaces(response);
		}
		catch (JSONException e)
		{
			Log.d(LOG_TAG , "getFacebookNearByPlaces JSONException");
			e.printStackTrace();
			Log.d(LOG_TAG , "ERROR getFacebookNearByPlaces RETURN NULL!!!! ");
		}
		
		return nearbyPlaces;
	}
	
	
	/**
	 * Same search as getFacebookNearByPlaces, but the method returns at once. The reply goes to
	 * RequestNearByPlacesAsync, so callers read the results from FacebookRoomsManager, not from a
	 * return value.
	 */
	public static void getFacebookNearByPlacesAsync(String latitude,String longitude)
	{
		Bundle params = new Bundle();
		params.putString("type", "place");
		params.putString("center", latitude + "," + longitude);
		params.putString("distance", "500");
		params.putString("limit", "10");
		
		mAsyncRunner.request("search", params , new RequestNearByPlacesAsync());
	}
	

	public static void CheckIn(PlaceFb placToCheckIn , String msgToPost)
	{
	    // If putting a coordinate fails, the error is printed and that key is simply absent, so
	    // the coordinates JSON may hold one coordinate or neither.
	    JSONObject location = new JSONObject();
        try
        {
            location.put("latitude", new Double(placToCheckIn.getLatitude()));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            location.put("longitude", new Double(placToCheckIn.getLongitude()));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
		
        Bundle params = new Bundle();
        params.putString("place", placToCheckIn.getPlaceId() );
        params.putString("message", msgToPost);
        params.putString("coordinates", location.toString());
	}

	public static void postCheckinRegularRoom(String msgToPost,String roomName)
	{
        Bundle params = new Bundle();
        // For msgToPost "hello" and roomName "Lobby" the text becomes "ChatIN! hello - at Lobby".
        String message = "ChatIN! " +  msgToPost + " - at " + roomName;
        params.putString("message", message);
	}
	
	public static void getFacebookUserInfoAsync()
	{
		  // Requests the "me" object; RequestUserInfoAsync only logs the parsed id and name and
		  // stores nothing.
		  mAsyncRunner.request("me", new RequestUserInfoAsync());
	}
	
	public static void postCreatedRoomAction(String mRoomId, String roomType)
	{
		Bundle params = new Bundle();
		// The room is passed as an address ending in the room id with the type as context; id "42"
		// and type "place" give ".../room/42?context=place&cb=1".
		String url = "http://rooms.example/room/" + mRoomId + "?context=" + roomType + "&cb=1";
		params.putString("room", url);

		// Sent as a POST to the user's custom create action. The listener only logs the reply or
		// error, and the trailing null is the state handed back to it.
		mAsyncRunner.request("me/chatinapp:create", params, "post", new RequestPostNewRoomAsync(), null);		
	}

	public static void postCheckinAction(long mRoomId, String roomType)
	{
		Bundle params = new Bundle();
		// Same address scheme as postCreatedRoomAction, but the id is a long, so 42L becomes
		// ".../room/42?...".
		String url = "http://rooms.example/room/" + mRoomId + "?context=" + roomType + "&cb=1";
		params.putString("room", url);

		// Posts the checkin action instead of create and reuses the same logging listener.
		mAsyncRunner.request("me/chatinapp:checkin", params, "post", new RequestPostNewRoomAsync(), null);		
	}

	
	/**
	 * Logs the raw reply on success and a fixed message on each failure; it keeps no state and
	 * never retries.
	 */
	public static class postRegularCheckInListener implements AsyncFacebookRunner.RequestListener 
	{
		@Override
		public void onComplete(String response, Object state)
		{		
			Log.d(LOG_TAG , response);
		}

		@Override
		public void onIOException(IOException e, Object state)
		{	
			Log.d(LOG_TAG , "postRegularCheckInListener onIOException");
		
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state)
		{	
			Log.d(LOG_TAG , "postRegularCheckInListener onFileNotFoundException");
			
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onMalformedURLException");
			
		}

		@Override
		public void onFacebookError(FacebookError e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onMalformedURLException");
			
		}	
	}
	
	
	/**
	 * Inherits the parent's logging callbacks unchanged, so its log lines carry the parent's class
	 * name.
	 */
	public static class RequestPostNewRoomAsync extends postRegularCheckInListener {}

	public static class AppRequestsListener implements Facebook.DialogListener
	{
		public void onComplete(Bundle values)
		{

		}

		public void onFacebookError(FacebookError e)
		{

		}

		public void onError(DialogError e)
		{

		}

		public void onCancel()
		{

		}        	
    }	


	/**
	 * Downloads the normal-size profile picture on the calling thread and blocks until it is read.
	 * Returns null if the stream cannot be opened. Drawable.createFromStream can also return null
	 * for data it cannot decode. A failure to close the stream is printed but does not stop the
	 * drawable from being returned.
	 */
	public static Drawable getProfilePictureForFacebookId(String facebookId)
	{
		InputStream inputStream = null;
		try
		{		  
			inputStream = new URL("https://graph.facebook.com/" + facebookId + "/picture?type=normal").openStream();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		Drawable fbDrawable = Drawable.createFromStream(inputStream, "facebook-pictures");
		try
		{
			inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return fbDrawable;
	}
	

	public static String getProfilePictureUrlForFacebookId(String facebookId)
	{
		// The id replaces %s in pictureUrl; no request is made, only the address is built.
		return String.format(pictureUrl, facebookId);
	}
	public static String getProfileThumbnailUrlForFacebookId(String facebookId)
	{
		// Same formatting as above, using the thumbnailUrl pattern.
		return String.format(thumbnailUrl, facebookId);
	}
	
	/**
	 * Same blocking download and null handling as getProfilePictureForFacebookId, but fetches the
	 * square place picture.
	 */
	public static Drawable getPlacePictureForFacebookId(String facebookPlaceId)
	{
		InputStream inputStream = null;
		try
		{		  
			inputStream = new URL("https://graph.facebook.com/" + facebookPlaceId + "/picture?type=square").openStream();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		Drawable fbDrawable = Drawable.createFromStream(inputStream, "facebook-pictures");
		try
		{
			inputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return fbDrawable;
	}

	
	// Main parsing method of a facebook response
	public static Vector<FacebookRoom> parseResponseNearByPlaces(String response) throws JSONException
	{
		// Expects a top-level object with a "data" array. Each entry must carry name, id, category
		// and a location with latitude and longitude. Any missing key throws JSONException and
		// discards the whole result, so no partial list is returned. Coordinates are read with
		// getString, which also turns numeric JSON values into text.
		Vector<PlaceFb> placesVector = new Vector<PlaceFb>();		
		
		// Throws JSONException on an empty or non-JSON response; this is how the blocking search
		// ends up returning null after a network error.
		JSONObject json				= new JSONObject(response);
		JSONArray jDataArray 		= json.getJSONArray("data");

		Vector<FacebookRoom> fbRooms = new Vector<FacebookRoom>(); 
		
		for(int i = 0 ; i < jDataArray.length();i++)
		{
			String name				= jDataArray.getJSONObject(i).getString("name");
			String placeID 			= jDataArray.getJSONObject(i).getString("id");
			String longitudeResponse= jDataArray.getJSONObject(i).getJSONObject("location").getString("longitude");
			String latitudeResponse = jDataArray.getJSONObject(i).getJSONObject("location").getString("latitude");
			String category			= jDataArray.getJSONObject(i).getString("category");
			
			PlaceFb place = new PlaceFb(name,placeID,longitudeResponse,latitudeResponse,category);
			placesVector.add(place);
		}
		
		// The second pass wraps each place as a FacebookRoom in the same order. Three entries in
		// data give three rooms, and an empty data array gives an empty vector, not null.
		for(PlaceFb place : placesVector)
		{
			fbRooms.add( new FacebookRoom(place) );
		}
		
		return fbRooms;
	}
	
	/**
	 * Parses the "me" reply and logs a UserFb built from it; nothing is stored or returned.
	 */
	public static class RequestUserInfoAsync implements AsyncFacebookRunner.RequestListener
	{
		@Override
		public void onComplete(String response, Object state)
		{
			JSONObject jsonResponse = null;
			try
			{
				jsonResponse = Util.parseJson(response);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (FacebookError e)
			{
				e.printStackTrace();
			}
			// A parse failure leaves jsonResponse null, so the callback stops without logging a
			// user.
			if (jsonResponse == null)
			{
				return;
			}
			
			// id and name are read separately, so a missing field does not lose the other one; the
			// missing one stays null inside the logged UserFb.
			String fbUserId = null;
			try
			{
				fbUserId = jsonResponse.getString("id");
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();			
			}
			
			String fbName = null;
			try
			{
				fbName = jsonResponse.getString("name");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			Log.d(LOG_TAG , new UserFb(fbName,fbUserId).toString());		
		}

		@Override
		public void onIOException(IOException e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onIOException");		
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onFileNotFoundException");		
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onMalformedURLException");		
		}

		@Override
		public void onFacebookError(FacebookError e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onMalformedURLException");
		}	
	}	
	// Used by Asynch only!!!
	public static class RequestNearByPlacesAsync implements AsyncFacebookRunner.RequestListener 
	{
		@Override
		public void onComplete(String response, Object state)
		{
			Log.d(LOG_TAG , response);
			// On success the parsed rooms are handed to FacebookRoomsManager.setPlaces. On a JSON
			// error setPlaces is not called, so the manager is left untouched.
			Vector<FacebookRoom> facebookRooms = null;
			try
			{
				facebookRooms = parseResponseNearByPlaces(response);
				Log.d(LOG_TAG , facebookRooms.size()+"");
				
				FacebookRoomsManager.getInstance().setPlaces(facebookRooms);
				
			} 
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onIOException");		
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onFileNotFoundException");		
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onMalformedURLException");		
		}

		@Override
		public void onFacebookError(FacebookError e, Object state)
		{
			Log.d(LOG_TAG , "postRegularCheckInListener onMalformedURLException");
		}	
	}	
	
	/**
	 * Unlike the other listeners this is an inner, non-static class, so creating one needs an
	 * existing FacebookApiHelper instance, such as the one from getInstance.
	 */
	public class placesCheckInListener implements AsyncFacebookRunner.RequestListener 
	{
		@Override
		public void onComplete(String response, Object state)
		{		
			Log.d(LOG_TAG , response);
		}

		@Override
		public void onIOException(IOException e, Object state)
		{	
			Log.d(LOG_TAG , "placesCheckInListener onIOException");
		
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state)
		{	
			Log.d(LOG_TAG , "placesCheckInListener onFileNotFoundException");
			
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state)
		{
			Log.d(LOG_TAG , "placesCheckInListener onMalformedURLException");
			
		}

		@Override
		public void onFacebookError(FacebookError e, Object state)
		{
			Log.d(LOG_TAG , "placesCheckInListener onMalformedURLException");
			
		}	
	}

		
	public static void getFacebookUserInfo(Context applicationContext, NetworkManager.CommunicationsListener listener)
	{
		// Goes through the app's own Server rather than the SDK; the result is delivered to the
		// given listener, not returned.
		Log.d(LOG_TAG , "getFacebookUserInfoAndLogin");
		Server.getUserInfoFacebook(applicationContext, listener);
	}
}
