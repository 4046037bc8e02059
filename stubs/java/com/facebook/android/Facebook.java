// Stand-in for the old Facebook Android SDK (com.facebook.android.Facebook): signs in one local account
// at once and answers the few Graph requests the app makes ("me", a place search, Open Graph posts)
// locally. The account comes from the system properties stub.facebook.id / stub.facebook.name, the
// places from the JSON file named by stub.facebook.places (default stubs/places.json).
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	private static final String TAG = "Facebook";
	private static final long SESSION_SECONDS = 60L * 24 * 60 * 60;
	private static final double EARTH_RADIUS_METRES = 6371000;
	private static final AtomicLong sNextPostId = new AtomicLong(System.currentTimeMillis());

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	public static interface DialogListener
	{
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	/**
	 * Signs the local account in at once: no dialog, no permissions asked.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		// Token and a 60-day expiry are made up locally; the SDK receives both from Facebook's
		// sign-in.
		setAccessToken(mAppId + "|" + UUID.randomUUID());
		setAccessExpires(System.currentTimeMillis() + SESSION_SECONDS * 1000);
		Log.d(TAG, "signed in " + getAccountId() + " (" + getAccountName() + ")");
		Bundle values = new Bundle();
		values.putString(TOKEN, mAccessToken);
		values.putString(EXPIRES, String.valueOf(SESSION_SECONDS));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// authorize never leaves the app, so no result comes back here
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	public String request(String graphPath) throws MalformedURLException, IOException
	{
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params) throws MalformedURLException, IOException
	{
		return request(graphPath, params, "GET");
	}

	/**
	 * Answers as the Graph API would, in JSON; an unknown request or a missing session gives an
	 * "error" object.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException, IOException
	{
		try
		{
			if (!isSessionValid())
			{
				return error("OAuthException", "An active access token must be used");
			}
			if ("POST".equalsIgnoreCase(httpMethod))
			{
				// Nothing is published, unlike the SDK, which posts to the Graph API; the id only
				// counts up from the start time in milliseconds.
				Log.d(TAG, "post " + graphPath + " " + params);
				return new JSONObject().put("id", String.valueOf(sNextPostId.incrementAndGet())).toString();
			}
			if ("me".equals(graphPath))
			{
				return new JSONObject().put("id", getAccountId()).put("name", getAccountName()).toString();
			}
			if ("search".equals(graphPath) && "place".equals(params.getString("type")))
			{
				return searchPlaces(params);
			}
			return error("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
		}
		catch (JSONException e)
		{
			throw new IOException("Bad JSON: " + e.getMessage(), e);
		}
	}

	private static String getAccountId()
	{
		return System.getProperty("stub.facebook.id", "100001");
	}

	private static String getAccountName()
	{
		return System.getProperty("stub.facebook.name", "Alex Local");
	}

	private static String error(String type, String message) throws JSONException
	{
		JSONObject error = new JSONObject().put("type", type).put("message", message);
		return new JSONObject().put("error", error).toString();
	}

	/**
	 * The places file's places within "distance" metres of "center" ("lat,lng"), nearest first, at
	 * most "limit" of them.
	 */
	private static String searchPlaces(Bundle params) throws JSONException, IOException
	{
		double lat;
		double lng;
		double distance;
		int limit;
		try
		{
			String[] center = params.getString("center").split(",");
			lat = Double.parseDouble(center[0].trim());
			lng = Double.parseDouble(center[1].trim());
			distance = params.containsKey("distance") ? Double.parseDouble(params.getString("distance")) : Double.MAX_VALUE;
			limit = params.containsKey("limit") ? Integer.parseInt(params.getString("limit")) : Integer.MAX_VALUE;
		}
		catch (RuntimeException e)
		{
			return error("OAuthException", "Invalid search parameters: " + params);
		}

		// Places come from this local file, not the Graph API search; a missing file throws
		// FileNotFoundException, which AsyncFacebookRunner hands to onFileNotFoundException.
		File file = new File(System.getProperty("stub.facebook.places", "stubs/places.json"));
		if (!file.isFile())
		{
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// kept nearest first: each place goes in before the first farther one
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<Double> distances = new ArrayList<Double>();
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject place = all.getJSONObject(i);
			JSONObject location = place.getJSONObject("location");
			double d = metresBetween(lat, lng, location.getDouble("latitude"), location.getDouble("longitude"));
			if (d <= distance)
			{
				int at = 0;
				while (at < distances.size() && distances.get(at) <= d)
				{
					at++;
				}
				distances.add(at, d);
				found.add(at, place);
			}
		}

		JSONArray data = new JSONArray();
		for (int i = 0; i < found.size() && i < limit; i++)
		{
			data.put(found.get(i));
		}
		return new JSONObject().put("data", data).toString();
	}

	private static double metresBetween(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
	}
}
