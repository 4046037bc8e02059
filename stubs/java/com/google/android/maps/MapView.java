// Stand-in for Google Maps v1 (com.google.android.maps) MapView, the map renderer: it keeps its
// overlays, centre and zoom but draws no map; overlay views (balloons) are its children.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout
{
	/**
	 * No touch reaches these overlays here; the library's MapView calls their onTap when the map
	 * is tapped.
	 */
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoomLevel = 1;

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public List<Overlay> getOverlays()
	{
		return mOverlays;
	}

	public MapController getController()
	{
		return mController;
	}

	public void setBuiltInZoomControls(boolean on)
	{
		// the stand-in draws no zoom controls
	}

	public GeoPoint getMapCenter()
	{
		return mCenter;
	}

	public int getZoomLevel()
	{
		return mZoomLevel;
	}
}
