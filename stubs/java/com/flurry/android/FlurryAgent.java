// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): sessions, page views and
// events are only logged. It also holds the members that the committed AgentRunnable and
// HolderRunnable call (the field t and the access$ methods).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";
	private static final FlurryAgent sAgent = new FlurryAgent();

	/** Whether a session was started. */
	boolean t = false;

	private FlurryAgent()
	{
	}

	/**
	 * apiKey is ignored here; the Flurry agent sends its session data under that key.
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		if (!sAgent.t)
		{
			access$3400(sAgent, context);
		}
	}

	public static void onEndSession(Context context)
	{
		access$3500(sAgent, context, false);
	}

	public static void onPageView()
	{
		Log.d(TAG, "page view");
	}

	public static void onEvent(String eventId)
	{
		access$3800(eventId, null);
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		access$3800(eventId, parameters);
	}

	/** Starts the agent's session. */
	static void access$3400(FlurryAgent agent, Context context)
	{
		agent.t = true;
		Log.d(TAG, "session started");
	}

	/** Ends the agent's session. */
	static void access$3500(FlurryAgent agent, Context context, boolean force)
	{
		agent.t = false;
		Log.d(TAG, "session ended" + (force ? " (forced)" : ""));
	}

	/** Logs an event with its parameters (or none). */
	static void access$3800(String eventId, Map<String, String> parameters)
	{
		Log.d(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters));
	}
}
