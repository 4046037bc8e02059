// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: runs a Facebook.request on a new
// thread and hands the answer (or the exception) to a RequestListener on that thread.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		mFacebook = facebook;
	}

	public static interface RequestListener
	{
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}

	public void request(String graphPath, RequestListener listener)
	{
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener)
	{
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state)
	{
		new Thread("AsyncFacebookRunner")
		{
			@Override
			public void run()
			{
				try
				{
					String response = mFacebook.request(graphPath, parameters, httpMethod);
					listener.onComplete(response, state);
				}
				catch (FacebookError e)
				{
					listener.onFacebookError(e, state);
				}
				catch (FileNotFoundException e)
				{
					listener.onFileNotFoundException(e, state);
				}
				catch (MalformedURLException e)
				{
					listener.onMalformedURLException(e, state);
				}
				catch (IOException e)
				{
					listener.onIOException(e, state);
				}
			}
		}.start();
	}
}
