/*
 * Two pass-throughs that leave view filling to UrlImageViewHelper, plus a blocking HTTP fetch that
 * decodes the response body into a BitmapDrawable sized for the caller's screen resources.
 */
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's own image helper. Views are filled asynchronously by UrlImageViewHelper;
 * getBitmapForUrl loads a picture synchronously for code already off the UI thread.
 */
public class ChatinUrlImageViewHelper {

	public static void setUrlDrawable(ImageView imageView, String url) {
		UrlImageViewHelper.setUrlDrawable(imageView, url);
	}

	/**
	 * The default drawable is handed to UrlImageViewHelper unchanged; this class does nothing else
	 * with it.
	 */
	public static void setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable) {
		UrlImageViewHelper.setUrlDrawable(imageView, url, defaultDrawable);
	}

	/**
	 * Blocks on the network. Returns null if the data is not an image; throws if it cannot be read.
	 */
	public static BitmapDrawable getBitmapForUrl(Context context, String url) throws IOException {
		// openConnection does not contact the server yet; getInputStream sends the request and
		// throws an IOException for an error status.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Passing the context's resources lets the drawable scale the bitmap for the screen
			// density.
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} finally {
			// Runs on the return path and when reading throws.
			connection.disconnect();
		}
	}
}
