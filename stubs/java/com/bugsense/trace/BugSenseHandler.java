// Stand-in for the BugSense crash-report client (com.bugsense.trace.BugSenseHandler): reports nothing,
// only logs that a session starts and ends.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler
{
	private static final String TAG = "BugSenseHandler";

	private BugSenseHandler()
	{
	}

	public static void initAndStartSession(Context context, String apiKey)
	{
		Log.d(TAG, "session started");
	}

	public static void closeSession(Context context)
	{
		Log.d(TAG, "session closed");
	}
}
