// Stand-in for the old Facebook Android SDK's DialogError: the error a sign-in dialog reports. The
// stand-in's sign-in has no dialog, so nothing raises it; listeners name the type.
package com.facebook.android;

public class DialogError extends Throwable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept here; the SDK's DialogError also carries an error code and a failing
	 * URL.
	 */
	public DialogError(String message)
	{
		super(message);
	}
}
