// Stand-in for Google Maps v1 (com.google.android.maps) MapController: moves its MapView's centre and
// zoom (kept as numbers; the stand-in draws no tiles).
package com.google.android.maps;

public class MapController
{
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final MapView mMapView;

	MapController(MapView mapView)
	{
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point)
	{
		// The centre jumps at once; the Maps library's animateTo pans there in an animation.
		mMapView.mCenter = point;
	}

	/**
	 * @return the zoom level set, within 1..21
	 */
	public int setZoom(int zoomLevel)
	{
		mMapView.mZoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		return mMapView.mZoomLevel;
	}
}
