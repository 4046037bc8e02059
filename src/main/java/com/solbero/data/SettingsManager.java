package com.solbero.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solbero.utils.PrefTreeMap;

import java.util.TreeMap;

/**
 * Handles reading and storing settings using a shared preferences.
 * 
 */
public class SettingsManager
{
	private static final String TAG = "SettingsManager";

	/**
	 * The single instance keeps the first context it is created with. Contexts passed later are
	 * ignored.
	 */
	private static SettingsManager mSharedInstance;
	private TreeMap<String, String> mDeviceAttributes;
	private Context mContext;

	public static final String DEFAULT_MESSANGING_CLIENT_LISTENS_TO_ANY_PORT_ERROR_MESSAGE = "errorMessageForBinarySms";

	// msisdn retrieved events
	private static String FLURRY_EVENT_MSISDN_RETRIEVED = "msisdn retrieved";
	private static String FLURRY_PARAM_MSISDN_RETRIEVED_SOURCE = "msisdn source";

	private static final String WELCOME_MESSAGE_SENDER = "welcome_message_sender";

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static void initWithContext(Context context)
	{
		if (mSharedInstance == null)
		{
			mSharedInstance = new SettingsManager(context);
		}
	}

	private SettingsManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Returns null until initWithContext or getSharedInstance(Context) has run.
	 */
	public synchronized static SettingsManager getSharedInstance()
	{
		return mSharedInstance;
	}

	/**
	 * Gets shared instance of settings manage, initializes it if not already
	 * created.
	 * 
	 * @param context
	 * @return All accessable settings manager actions applied on a certain
	 *         context.
	 */
	public synchronized static SettingsManager getSharedInstance(Context context)
	{
		if (mSharedInstance == null)
		{
			mSharedInstance = new SettingsManager(context);
		}

		return mSharedInstance;

	}

	/**
	 * Store a string against the shared preferences.
	 * 
	 */
	public void setPrefString(final String prefKey, final String prefValue)
	{
		setPrefString(prefKey, prefValue, true);
	}

	/**
	 * Store a string against the shared preferences, optionally after
	 * checking that both key and value are not empty.
	 */
	public void setPrefString(final String prefKey, final String prefValue, final boolean checkForEmpty)
	{

		// With checking on, a null or empty key or value skips the write silently. The earlier
		// stored value stays, so an empty string cannot clear a setting this way.
		if (checkForEmpty && (TextUtils.isEmpty(prefKey) || TextUtils.isEmpty(prefValue)))
		{
			return;
		}

		// commit() writes synchronously and blocks the calling thread until the value is
		// persisted.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(prefKey, prefValue).commit();
	}

	/**
	 * Store a tree map.
	 * 
	 * @param prefName
	 *            map name
	 * @param prefMap
	 *            map value
	 */
	public void setPrefTreeMap(String prefName, PrefTreeMap prefMap)
	{
		// The map is stored as two string preferences. For example, "friends" becomes
		// "friends_VALUES" and "friends_KEYS". An empty string is not written and leaves the
		// earlier stored value in place.
		String values = prefMap.getValuesString();
		String keys = prefMap.getKeysString();

		setPrefString(String.format("%s%s", prefName, "_VALUES"), values);
		setPrefString(String.format("%s%s", prefName, "_KEYS"), keys);
	}

	/**
	 * Get a stored tree map.
	 */
	public PrefTreeMap getPrefTreeMap(String prefName)
	{
		// Missing entries are read as "" and handed to PrefTreeMap as they are.
		String values = getPrefString(String.format("%s%s", prefName, "_VALUES"), "");
		String keys = getPrefString(String.format("%s%s", prefName, "_KEYS"), "");

		return new PrefTreeMap(keys, values);
	}

	/**
	 * Get a string from the stored shared preferences.
	 * 
	 * @param prefKey
	 *            preferences key
	 * @param defaultPrefValue
	 *            used if value isn't found.
	 * @return The stored value, or defaultPrefValue if nothing is found.
	 */
	public String getPrefString(String prefKey, String defaultPrefValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(prefKey, defaultPrefValue);
	}

	/**
	 * Stores an int of the shared preferences.
	 * 
	 */
	public void setPrefInt(final String prefKey, int defaultPrefValue)
	{
		// Despite its name, defaultPrefValue is the value stored.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(prefKey, defaultPrefValue).commit();
	}

	/**
	 * Get an int from the stored shared preferences.
	 * 
	 * @param prefKey
	 *            preferences key
	 * @param defaultPrefValue
	 *            used if value isn't found.
	 * @return The stored value, or defaultPrefValue if nothing is found.
	 */
	public int getPrefInt(String prefKey, int defaultPrefValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(prefKey, defaultPrefValue);
	}

	/**
	 * Stores a boolean of the shared preferences.
	 * 
	 */
	public void setPrefBoolean(final String prefKey, boolean defaultPrefValue)
	{
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(prefKey, defaultPrefValue).commit();
	}

	/**
	 * Get a boolean from the stored shared preferences.
	 * 
	 * @param prefKey
	 *            preferences key
	 * @param defaultPrefValue
	 *            used if value isn't found.
	 * @return The stored value, or defaultPrefValue if nothing is found.
	 */
	public boolean getPrefBoolean(String prefKey, boolean defaultPrefValue)
	{
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(prefKey, defaultPrefValue);
	}

	/**
	 * Stores a long of the shared preferences.
	 * 
	 * @param prefKey
	 * @param defaultPrefValue
	 */
	public void setPrefLong(final String prefKey, long defaultPrefValue)
	{

		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(prefKey, defaultPrefValue).commit();
	}

	/**
	 * Get a long from the stored shared preferences.
	 * 
	 * @param prefKey
	 *            preferences key
	 * @param defaultPrefValue
	 *            used if value isn't found.
	 * @return The stored value, or defaultPrefValue if nothing is found.
	 */
	public long getPrefLong(String prefKey, long defaultPrefValue)
	{

		return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(prefKey, defaultPrefValue);
	}

	public String getStringDeviceAttributeByKey(String key)
	{
		// Returns "" when no attributes are loaded, but null for a missing key once they are.
		if (mDeviceAttributes == null)
		{
			return "";
		}
		else
		{
			return mDeviceAttributes.get(key);
		}
	}

	/**
	 * True means only that the key is present. A stored value of "false" still gives true.
	 */
	public boolean getBooleanDeviceAttributeByKey(String key)
	{
		if (mDeviceAttributes == null || mDeviceAttributes.get(key) == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Tests that <code>preference</code> is <code>true</code> and if it isn't
	 * mark it so.
	 * 
	 */

	public boolean checkIfHappenedAndMarkAsHappened(String preferece)
	{
		// Returns the earlier state: false on the first call, which also marks the preference, and
		// true on every call after that.
		boolean didhapened = getPrefBoolean(preferece, false);
		if (!didhapened)
		{
			setPrefBoolean(preferece, true);
		}
		return didhapened;
	}
}
