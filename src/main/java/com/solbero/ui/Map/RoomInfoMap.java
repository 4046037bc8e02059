/*
 * Map screen for the single currently selected room: the room's marker goes in one overlay and the
 * device location in another. The camera then centers on the room at zoom 16. AddRoomToMap sets
 * roomPoint and onCreate reads it, so the room must be added before animateTo. The room marker has
 * isChat false, so tapping its balloon opens nothing.
 */
package com.solbero.ui.Map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.solbero.LocationManagerHelper;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.data.RegularRoomsManager;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class RoomInfoMap extends MapActivity {
	
	CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay;
	CustomItemizedOverlay<CustomOverlayItem> itemizedOverlay2;
	List<Overlay> mapOverlays;
	Drawable drawable, drawable2;
	MapView mapView;
	/**
	 * Null until AddRoomToMap runs.
	 */
	private GeoPoint roomPoint;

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
        mapOverlays = mapView.getOverlays();
        drawable = this.getResources().getDrawable(R.drawable.bluedot);
        
        itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(drawable, mapView);
        
        // A room must already be selected (for example by a balloon tap on the nearby map); a null
        // room throws in AddRoomToMap.
        Room currentRoom = RegularRoomsManager.getInstance().getCurrentSelectedRoom();
        AddRoomToMap(currentRoom);
        
        mapOverlays.add(itemizedOverlay);
        
        addMyLocation();
        MapController mc = mapView.getController();
        // Centers on the room itself, not on the current location.
        mc.animateTo(roomPoint);
        mc.setZoom(16);
    }
    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
    private void addMyLocation() {
	    drawable2 = this.getResources().getDrawable(R.drawable.marker);
        itemizedOverlay2 = new CustomItemizedOverlay<CustomOverlayItem>(drawable2, mapView);
        
        String currLatitude = LocationManagerHelper.getLatitude();
        String currLongitude = LocationManagerHelper.getLongitude();
        
          // Degree strings become microdegrees: 32.0853 becomes 32085300, truncated toward zero;
          // null or non-numeric text throws.
          GeoPoint point = new GeoPoint((int) (Double.parseDouble(currLatitude) * 1E6),
                                            (int) (Double.parseDouble(currLongitude) * 1E6));
          CustomOverlayItem overlayItem1 = new CustomOverlayItem(point, "Current Location", "",
        		  "http://ia.media-imdb.com/images/M/MV5BMTM1MTk2ODQxNV5BMl5BanBnXkFtZTcwOTY5MDg0NA@@._V1._SX40_CR0,0,40,54_.jpg",
        		  "", "", false);
          itemizedOverlay2.addOverlay(overlayItem1);
          
          mapOverlays.add(itemizedOverlay2);
	}

	private void AddRoomToMap(Room currRoom) {
          roomPoint = new GeoPoint((int) (currRoom.getLatitude() * 1E6), (int) (currRoom.getLongitude() * 1E6));
            // isChat is false, so this marker shows information only.
            CustomOverlayItem overlayItem = new CustomOverlayItem(roomPoint, currRoom.getRoomName(),
            												currRoom.getCategory().toString(),
            												"http://ia.media-imdb.com/images/M/MV5BMTM1MTk2ODQxNV5BMl5BanBnXkFtZTcwOTY5MDg0NA@@._V1._SX40_CR0,0,40,54_.jpg",
            												currRoom.getRoomId(),
            												currRoom.getRoomType(),
            												false);
            itemizedOverlay.addOverlay(overlayItem);
	}
}
