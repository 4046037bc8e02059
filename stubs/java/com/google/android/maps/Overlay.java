// Stand-in for Google Maps v1 (com.google.android.maps) Overlay: something laid over a MapView that may
// take a tap at a map point.
package com.google.android.maps;

public abstract class Overlay
{
	/**
	 * @return true if the tap was handled
	 */
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}
}
