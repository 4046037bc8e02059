// Replacement for the mapviewballoons library's BalloonOverlayView (not served): the balloon shown over a
// tapped map item. setupView builds its views, setBalloonData fills them; subclasses override both.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout
{
	// No initialiser: setupView assigns it from the constructor.
	private TextView mText;

	/**
	 * @param balloonBottomOffset room left under the balloon for the item's marker, in pixels
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset)
	{
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
		setupView(context, this);
	}

	/**
	 * Builds the balloon's views in parent; by default one text view.
	 */
	protected void setupView(Context context, ViewGroup parent)
	{
		// This builds one plain text view; the library inflates a layout with separate title and
		// snippet views and a close button.
		mText = new TextView(context);
		parent.addView(mText);
	}

	/**
	 * Shows item in the views that setupView built.
	 */
	protected void setBalloonData(Item item, ViewGroup parent)
	{
		mText.setText(item.getTitle() + "\n" + item.getSnippet());
	}

	public void setData(Item item)
	{
		setBalloonData(item, this);
	}
}
