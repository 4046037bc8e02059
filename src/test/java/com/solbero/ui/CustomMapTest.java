/*
 * Joins a room through RoomInfoTest's helper, then launches the map screen. It checks where the
 * map centres and that a tap at one room's point opens that room's balloon. Clicking the balloon
 * opens the room's chat, and the server's member list for room 1 then includes the signed-in user.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.ui.Map.CustomMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomMapTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void tappingARoomsBalloonOpensItsChat() {
		RoomInfoTest.signInAndEnterRoom(mServer).finish();
		Host.settle();
		CustomMap map = Host.launch(CustomMap.class, null);
		MapView mapView = (MapView) map.findViewById(R.id.mapview2);
		// centred between all the rooms: City Library south, Park Gym north and east, Cafe Nero west
		assertEquals(32085500, mapView.getMapCenter().getLatitudeE6());
		assertEquals(34781750, mapView.getMapCenter().getLongitudeE6());

		// a tap on the map goes to the overlays, the topmost first, until one takes it
		GeoPoint room = new GeoPoint((int) (32.0845 * 1E6), (int) (34.7795 * 1E6));
		List<Overlay> overlays = mapView.getOverlays();
		// Runs from the last overlay, drawn on top, down to the first, and stops at the first
		// onTap that returns true; if none does, the loop simply ends and the title lookup below
		// fails.
		for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(room, mapView); i--) {
		}
		assertEquals("Cafe Nero", ((TextView) mapView.findViewById(R.id.balloon_item_title)).getText().toString());

		// The balloon must be the map view's first child for this click to reach it.
		mapView.getChildAt(0).performClick();
		Host.settle();
		Activity chat = Host.follow(map);
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals(1L, chat.getIntent().getLongExtra("room_id", 0));
		// The member list is asked for as fid 200, and it must contain the signed-in account.
		assertTrue(Host.send(mServer, "cmd", "getmembers", "fid", "200", "roomid", "1").contains("fid=\"100001\""));
	}
}
