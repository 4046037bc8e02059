/*
 * Keeps room markers in a list and shows them on the map as tappable balloons. addOverlay appends
 * a marker and re-populates the base overlay, which then reads markers back through size() and
 * createItem(). Tapping a balloon looks the room up by type and id; if it exists and the item is a
 * chat item, it is stored as the current selection and the chat screen opens.
 */
package com.solbero.ui.Map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.solbero.Room;
import com.solbero.data.RegularRoomsManager;
import com.solbero.data.RoomManagersFacade;
import com.solbero.ui.ChatActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {

    private ArrayList<CustomOverlayItem> m_overlays = new ArrayList<CustomOverlayItem>();
    private Context c;
    
    public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
    	
		// boundCenter puts the anchor at the drawable's center, so the marker's middle sits on the
		// point.
		super(boundCenter(defaultMarker), mapView);
		c = mapView.getContext();
    }

    public void addOverlay(CustomOverlayItem overlay) {
        m_overlays.add(overlay);
        // populate() makes the base overlay re-read size() and createItem(); a marker added
        // without it is not drawn or tappable.
        populate();
    }

    @Override
    protected CustomOverlayItem createItem(int i) {
        return m_overlays.get(i);
    }

    @Override
    public int size() {
        return m_overlays.size();
    }

    @Override
    protected boolean onBalloonTap(int index, CustomOverlayItem item) {
    	
    		// Only chat items open a room, plain locations are ignored
    		Room room = RoomManagersFacade.getRoom(item.getRoomType(), item.getRoomId());
    		if (room != null && item.isChat()) {
    			RegularRoomsManager.getInstance().setCurrentSelectedRoom(room);
    			gotoRoomScreen(room.getRoomId());
    		}
        // Returns true for every tap, including ignored ones, so the tap counts as handled.
        return true;
    }
    
    private void gotoRoomScreen(String roomId) {
		
		Intent intent = new Intent();
		intent.setClass(getMapView().getContext(), ChatActivity.class);
	
		// The string id is sent as a long; an id that is not numeric throws NumberFormatException
		// here.
		intent.putExtra(ChatActivity.ROOM_ID, Long.parseLong(roomId));
		getMapView().getContext().startActivity(intent);	
	}
    
	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
    		return new CustomBalloonOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
	}    


}
