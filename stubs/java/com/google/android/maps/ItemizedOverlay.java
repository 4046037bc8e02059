// Stand-in for Google Maps v1 (com.google.android.maps) ItemizedOverlay: an overlay of items that
// populate() reads from the subclass; a tap at a map point picks the nearest item within a marker's
// reach at the current zoom and goes to onTap(index).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	/** How far from its point, in screen pixels, an item takes a tap. */
	private static final int HIT_RADIUS_PX = 24;

	private final List<Item> mItems = new ArrayList<Item>();

	/**
	 * @param defaultMarker the items' marker; the stand-in draws nothing with it
	 */
	public ItemizedOverlay(Drawable defaultMarker)
	{
	}

	/**
	 * Puts the marker's centre on the item's point.
	 */
	protected static Drawable boundCenter(Drawable marker)
	{
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again through size() and createItem(int).
	 */
	protected final void populate()
	{
		mItems.clear();
		for (int i = 0; i < size(); i++)
		{
			mItems.add(createItem(i));
		}
	}

	public final Item getItem(int position)
	{
		return mItems.get(position);
	}

	/**
	 * @return true if the tap on the item at index was handled
	 */
	protected boolean onTap(int index)
	{
		return false;
	}

	/**
	 * Taps are matched within a fixed 24-pixel square, and the nearest item wins; the Maps library
	 * instead hit-tests each item's marker bounds.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		// at zoom z the world (360 degrees) is 256 * 2^z pixels wide
		double best = HIT_RADIUS_PX * 360e6 / (256.0 * (1 << mapView.getZoomLevel()));
		int hit = -1;
		for (int i = 0; i < mItems.size(); i++)
		{
			GeoPoint q = mItems.get(i).getPoint();
			double d = Math.max(Math.abs((double) q.getLatitudeE6() - p.getLatitudeE6()),
					Math.abs((double) q.getLongitudeE6() - p.getLongitudeE6()));
			if (d <= best)
			{
				best = d;
				hit = i;
			}
		}
		return hit >= 0 && onTap(hit);
	}
}
