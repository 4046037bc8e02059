/*
 * Opens a Google Maps view with built-in zoom controls and moves it with an animation to one fixed
 * point at zoom level 17.
 */
package com.solbero.ui;

import android.os.Bundle;

import com.solbero.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class NearByPlacesMapActivity extends MapActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_nearby_places);
		MapView mapView = (MapView) findViewById(R.id.mapview2);
		mapView.setBuiltInZoomControls(true);
		mapView.getOverlays();
		this.getResources().getDrawable(R.drawable.marker);

		// GeoPoint takes latitude and longitude as whole microdegrees, that is, degrees times one
		// million.
		GeoPoint point = new GeoPoint(19240000, -99120000);
		new OverlayItem(point, "Hola, Mundo!",
				"I'm in Mexico City!");

		MapController mc = mapView.getController();
		mc.animateTo(point);
		mc.setZoom(17);

	}

	@Override
	protected boolean isRouteDisplayed() {
		// Returns false to tell the Maps library that no route is shown.
		return false;
	}
}
