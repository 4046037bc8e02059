/*
 * Map screen that puts every regular room and Facebook place into one overlay and the device's
 * current location into a second one. While rooms are added, setMaxMinPoint widens a bounding box
 * held in the four min/max fields, in microdegrees. After all rooms are added, the camera moves to
 * the box's midpoint at zoom 16. Rooms must be added before the midpoint is computed, because
 * until then the fields still hold their start values.
 */
package com.solbero.ui.Map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.solbero.FacebookRoom;
import com.solbero.LocationManagerHelper;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.data.FacebookRoomsManager;
import com.solbero.data.RegularRoomsManager;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;
import java.util.Vector;

public class CustomMap extends MapActivity {
	
	CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay;
	CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay2;
	List<Overlay> mapOverlays;
	Drawable drawable, drawable2;
	MapView mapView;

	/**
	 * Start values let the first point set both min and max. With no rooms they stay unchanged,
	 * and (MAX_VALUE + MIN_VALUE)/2 = -1/2 = 0 in int division, so the map centers on 0,0.
	 */
	int minLatitude = Integer.MAX_VALUE; 
	int maxLatitude = Integer.MIN_VALUE; 
	int minLongitude = Integer.MAX_VALUE; 
	int maxLongitude = Integer.MIN_VALUE; 
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.map_nearby_places);
        mapView = (MapView) findViewById(R.id.mapview2);
        mapView.setBuiltInZoomControls(true);
        // The map's live overlay list: overlays added to it are drawn.
        mapOverlays = mapView.getOverlays();
        drawable = this.getResources().getDrawable(R.drawable.bluedot);
        
        // Regular rooms and Facebook places share this single overlay.
        itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(drawable, mapView);
        
        List<Room> regularRooms = RegularRoomsManager.getInstance().getAllRooms();
        AddRoomToMap(regularRooms);
        
        Vector<FacebookRoom> fbRooms = FacebookRoomsManager.getInstance().getPlaces();
        AddFBRoomToMap(fbRooms);
        
        // The room overlay is added before the location overlay, so it comes first in the list.
        mapOverlays.add(itemizedOverlay);
        
        addMyLocation();
        MapController mc = mapView.getController();
        // The current location is not part of the box, so only room markers decide the center.
        // Example: latitudes 32000000 and 32100000 give 32050000.
        mc.animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2  ));
        mc.setZoom(16);
    }
    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
    private void addMyLocation() {
	    drawable2 = this.getResources().getDrawable(R.drawable.marker);
        itemizedOverlay2 = new CustomItemizedOverlay<CustomOverlayItem>(drawable2, mapView);
        
        // The helper returns degree strings; null throws NullPointerException and a non-numeric
        // value throws NumberFormatException in parseDouble.
        String currLatitude = LocationManagerHelper.getLatitude();
        String currLongitude = LocationManagerHelper.getLongitude();
        
          // Degrees become microdegrees, with the cast truncating toward zero: 32.0853 becomes
          // 32085300.
          GeoPoint point = new GeoPoint((int) (Double.parseDouble(currLatitude) * 1E6),
                                            (int) (Double.parseDouble(currLongitude) * 1E6));
          // isChat is false and the room id and type are empty, so tapping this balloon never
          // opens a chat.
          CustomOverlayItem overlayItem1 = new CustomOverlayItem(point, "Current Location", "",
        		  "http://ia.media-imdb.com/images/M/MV5BMTM1MTk2ODQxNV5BMl5BanBnXkFtZTcwOTY5MDg0NA@@._V1._SX40_CR0,0,40,54_.jpg",
        		  "", "", false);
          itemizedOverlay2.addOverlay(overlayItem1);
          
          mapOverlays.add(itemizedOverlay2);
	}

	/**
	 * Every regular room becomes a chat-enabled marker, and its point widens the bounding box.
	 */
	private void AddRoomToMap(List<Room> regularRooms) {
	    GeoPoint point = null;
        for (Room currRoom : regularRooms) {
        	point = new GeoPoint((int) (currRoom.getLatitude() * 1E6), (int) (currRoom.getLongitude() * 1E6));
            CustomOverlayItem overlayItem = new CustomOverlayItem(point, currRoom.getRoomName(),
            												currRoom.getCategory().toString(),
            												"http://ia.media-imdb.com/images/M/MV5BMTM1MTk2ODQxNV5BMl5BanBnXkFtZTcwOTY5MDg0NA@@._V1._SX40_CR0,0,40,54_.jpg",
            												currRoom.getRoomId(),
            												currRoom.getRoomType(),
            												true);
            itemizedOverlay.addOverlay(overlayItem);
            setMaxMinPoint(point);
        }
	}
	
	private void AddFBRoomToMap(Vector<FacebookRoom> fbRooms) {
	    GeoPoint point = null;
        // Works the same as for regular rooms; each Facebook place is handled through its Room
        // type.
        for (Room currRoom : fbRooms) {
          point = new GeoPoint((int) (currRoom.getLatitude() * 1E6), (int) (currRoom.getLongitude() * 1E6));
          CustomOverlayItem overlayItem = new CustomOverlayItem(point, currRoom.getRoomName(),
																currRoom.getCategory().toString(),
																"http://ia.media-imdb.com/images/M/MV5BMTM1MTk2ODQxNV5BMl5BanBnXkFtZTcwOTY5MDg0NA@@._V1._SX40_CR0,0,40,54_.jpg",
																currRoom.getRoomId(),
																currRoom.getRoomType(),
																true);
          itemizedOverlay.addOverlay(overlayItem);
          setMaxMinPoint(point);
        }
	}

	/**
	 * Ignores null. Example: points at latitudes 5 and 3 leave max 5 and min 3; longitudes work
	 * the same way.
	 */
	public void setMaxMinPoint(GeoPoint p) {
		if (p != null) {
			maxLatitude = Math.max(p.getLatitudeE6(), maxLatitude);
			minLatitude = Math.min(p.getLatitudeE6(), minLatitude);
			maxLongitude = Math.max(p.getLongitudeE6(), maxLongitude);
			minLongitude = Math.min(p.getLongitudeE6(), minLongitude);
		}
	}
}
