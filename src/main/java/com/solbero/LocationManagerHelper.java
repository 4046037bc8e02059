/*
 * Keeps the device's latitude and longitude as static strings shared by all callers, and tells
 * LoginManager once a position is known. Init must be called first. It stores the context and
 * LocationManager, takes the newest last-known fix from all providers or falls back to the
 * coordinates saved in SettingsManager, then registers listeners on the gps, network and passive
 * providers. Each listener overwrites the static coordinates with its first fix and unregisters
 * itself. The class is also a network listener that only logs location-update responses.
 */
package com.solbero;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.solbero.communication.RequestType;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.LoginManager;
import com.solbero.data.SettingsManager;
import com.solbero.utils.LogTag;
import com.facebook.android.FacebookError;

import java.util.List;

import org.json.JSONException;

public class LocationManagerHelper implements NetworkManager.CommunicationsListener
{

	
	protected static final String LOG_TAG = "MyLogs";
	private static final String TAG = "LocationManagerHelper"; 
	/**
	 * Null until a fix or a saved value is loaded, which hasValidLocation treats as no location.
	 */
	private static String latitude;
	private static String longitude;
	private static LocationManagerHelper instance = null;
	/**
	 * These fields persist across setBestLocation calls; the MAX_VALUE time sentinel lets the
	 * first fix found be taken with no comparison.
	 */
	private Location mBestLocation = null;
	private float mBestAccuracy = Float.MAX_VALUE;
	private long mBestTime = Long.MAX_VALUE;

	LocationManager locationManager;
	private Context mContext;

	/**
	 * SettingsManager keys under which saveLocation writes the coordinates and loadLastLocation
	 * reads them back.
	 */
	private final static String LAT = "lat";
	private final static String LANG = "lang";

	protected LocationManagerHelper()
	{
	}

	public static LocationManagerHelper getInstance()
	{
		if (instance == null)
		{
			instance = new LocationManagerHelper();
		}
		return instance;
	}

	public void Init(Context context)
	{
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Needs locationManager, which is assigned on the line above.
		setBestLocation();
		
		
		Criteria crit = new Criteria();
		crit.setAltitudeRequired(false);
		crit.setBearingRequired(false);
		crit.setSpeedRequired(false);
		crit.setPowerRequirement(Criteria.POWER_HIGH);
		crit.setAccuracy(Criteria.ACCURACY_COARSE);

		locationManager.getProviders(true);
		// A last-known fix is saved and announced at once; otherwise the saved preferences are
		// tried, and they are announced only if both values are non-empty.
		if (mBestLocation != null)
		{
			saveLocation(mBestLocation);
			LoginManager.getInstance(mContext).onLocationAccuired();
		}
		else
		{
			loadLastLocation();
		}
		// GPS is requested only when no last-known fix exists, and its listener removes itself
		// after 3 seconds.
		if (mBestLocation == null)
		{

			locationManager.requestLocationUpdates("gps", 0, 0, new LocationUpdatesListener("gps"));
		}
		// requestLocationUpdates throws when a provider does not exist; the exception is swallowed
		// here so the passive registration still runs.
		try
		{
			locationManager.requestLocationUpdates("network", 0, 0, new LocationUpdatesListener("network"));
		}
		catch (Exception e)
		{

		}
		locationManager.requestLocationUpdates("passive", 0, 0, new LocationUpdatesListener("passive"));

	}

	protected boolean isBetterLocation(Location location)
	{
		// Accepts every location, so each listener keeps the first fix it receives.
		return true;
	}

	private void setBestLocation()
	{
		List<String> matchingProviders = locationManager.getAllProviders();
		for (String provider : matchingProviders)
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null)
			{
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// Example: gps (time 1000, accuracy 20) is taken through the else branch because
				// mBestTime is still MAX_VALUE; network (time 2000, accuracy 50) then passes 2000
				// > 1000 and 50 < MAX_VALUE, so it replaces gps.
				if (time > mBestTime && accuracy < mBestAccuracy)
				{
					mBestLocation = location;
					mBestAccuracy = accuracy;
					mBestTime = time;
				}
				else if (mBestTime == Long.MAX_VALUE)
				{
					mBestLocation = location;
					mBestTime = time;
				}
			}
		}
	}

	private void loadLastLocation()
	{
		// Each saved value defaults to the static value already held, so with nothing saved the
		// fields keep their current values.
		LocationManagerHelper.setLatitude(SettingsManager.getSharedInstance(mContext).getPrefString(LAT, LocationManagerHelper.getLatitude()));
		LocationManagerHelper.setLangitude(SettingsManager.getSharedInstance(mContext).getPrefString(LANG, LocationManagerHelper.getLongitude()));

		if (hasValidLocation())
		{
			LogTag.v(TAG, "loading last saved location");
			LoginManager.getInstance(mContext).onLocationAccuired();
		}
	}

	private void saveLocation(Location location)
	{
		LocationManagerHelper.setLatitude(String.valueOf(location.getLatitude()));
		LocationManagerHelper.setLangitude(String.valueOf((String.valueOf(location.getLongitude()))));
		// Saved so that loadLastLocation can restore the coordinates on a later Init when no
		// last-known fix exists.
		SettingsManager.getSharedInstance(mContext).setPrefString(LANG, LocationManagerHelper.getLongitude());
		SettingsManager.getSharedInstance(mContext).setPrefString(LAT, LocationManagerHelper.getLatitude());

		LogTag.v(TAG, "resolved location - accuracy: " + location.getAccuracy() + " meters:" + location.getAccuracy() + " hasLocation : " + hasValidLocation());
	}

	class LocationUpdatesListener implements LocationListener
	{
		public LocationUpdatesListener(String provider)
		{
			// Stop listening after 3 seconds if provider is GPS
			if (LocationManager.GPS_PROVIDER.equals(provider))
			{

				final LocationUpdatesListener listener = this;

				// new Handler() binds to the constructing thread's Looper, so Init must run on a
				// thread that has one.
				Handler leHandler = new Handler();
				leHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						locationManager.removeUpdates(listener);
					}
				}, 3000);
			}
		}

		public void onLocationChanged(Location location)
		{
			if (isBetterLocation(location))
			{
				LogTag.v(TAG, "LOCATION RECIEVED :" + location.getProvider());
				// Fixes from listeners update only the static fields and, unlike saveLocation, are
				// not written to preferences.
				LocationManagerHelper.setLangitude(String.valueOf((String.valueOf(location.getLongitude()))));
				LocationManagerHelper.setLatitude(String.valueOf(location.getLatitude()));
				LoginManager.getInstance(mContext).onLocationAccuired();
				// Unregisters after one fix, so LoginManager can be notified once for each
				// registered provider that reports.
				locationManager.removeUpdates(this);
			}
		}

		public void onProviderDisabled(String provider)
		{

		}

		public void onProviderEnabled(String provider)
		{

		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}
	}

	public static String getLatitude()
	{
		return latitude;
	}

	public static void setLatitude(String latitude)
	{
		LocationManagerHelper.latitude = latitude;
	}

	public static String getLongitude()
	{
		return longitude;
	}

	public static void setLangitude(String longitude)
	{
		LocationManagerHelper.longitude = longitude;
	}

	@Override
	public void onResponseReceived(BaseResponse response) throws FacebookError, JSONException
	{
		switch (response.mRequestType)
		{
		// Only UPDATE_USER_LOCATION is logged. All other responses are ignored.
		case RequestType.UPDATE_USER_LOCATION:
			LogTag.v(TAG, "user location update response : " + response.getStatusMessage());
			break;

		default:
			break;
		}

	}

	@Override
	public void onError(BaseResponse response)
	{
		LogTag.v(TAG, "error updating location: " + response.getStatusMessage());
	}

	public boolean hasRefreshedLocation()
	{
		// Refreshes mBestLocation from the last-known fixes, but the result depends only on the
		// static coordinate strings, which setBestLocation does not change.
		setBestLocation();
		return hasValidLocation();
	}

	public boolean hasValidLocation()
	{
		// Null and empty strings both count as missing.
		return !TextUtils.isEmpty(getLongitude()) && !TextUtils.isEmpty(getLatitude());
	}

	public void showLocationSettingsScreen(Context context)
	{
		// The activity is started from the context the caller passes in.
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		   context.startActivity(settingsIntent); 
	}

}
