// Stand-in for the old Facebook Android SDK's Util: parses a Graph answer, raising FacebookError when
// the answer is an "error" object.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	private Util()
	{
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null)
		{
			// Type and message are joined into one text here; the SDK's FacebookError keeps the
			// type apart.
			throw new FacebookError(error.optString("type") + ": " + error.optString("message"));
		}
		return json;
	}
}
