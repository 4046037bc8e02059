// Replacement for the mapviewballoons library's BalloonItemizedOverlay (not served): tapping an item
// centres the map on it and shows its balloon (a child view of the MapView); tapping the balloon calls
// onBalloonTap.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item>
{
	private final MapView mMapView;
	private final int mBalloonBottomOffset;
	private BalloonOverlayView<Item> mBalloonView = null;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView)
	{
		super(defaultMarker);
		mMapView = mapView;
		// the part of the marker drawn above the item's point
		mBalloonBottomOffset = -defaultMarker.getBounds().top;
	}

	protected MapView getMapView()
	{
		return mMapView;
	}

	protected int getBalloonBottomOffset()
	{
		return mBalloonBottomOffset;
	}

	/**
	 * @return true if the tap on the balloon of the item at index was handled
	 */
	protected boolean onBalloonTap(int index, Item item)
	{
		return false;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView()
	{
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	@Override
	protected boolean onTap(final int index)
	{
		final Item item = getItem(index);
		if (mBalloonView == null)
		{
			mBalloonView = createBalloonOverlayView();
			// The balloon sits centred in the map view; the library anchors it at the item's point
			// with MapView.LayoutParams.
			mMapView.addView(mBalloonView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		mBalloonView.setData(item);
		mBalloonView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBalloonTap(index, item);
			}
		});
		mMapView.getController().animateTo(item.getPoint());
		return true;
	}
}
