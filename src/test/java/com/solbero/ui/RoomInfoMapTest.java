/*
 * Opens room info for the room that RoomInfoTest prepares and clicks the Map item, found by its
 * content description among the window's views. The map screen must then be centered on the room's
 * coordinates.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.android.maps.MapView;
import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;
import com.solbero.ui.Map.RoomInfoMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RoomInfoMapTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void mapItemOpensTheMapOfTheRoom() {
		RoomInfoActivity info = RoomInfoTest.openRoomInfo(mServer);
		ArrayList<View> items = new ArrayList<View>();
		info.getWindow().getDecorView().findViewsWithText(items, info.getString(R.string.map), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		items.get(0).performClick();
		Host.settle();

		Activity map = Host.follow(info);
		assertEquals(RoomInfoMap.class, map.getClass());
		MapView mapView = (MapView) map.findViewById(R.id.mapview2);
		// Centers are compared in microdegrees: the degrees are multiplied by 1E6 and cut to an
		// int by the cast.
		assertEquals((int) (32.0845 * 1E6), mapView.getMapCenter().getLatitudeE6());
		assertEquals((int) (34.7795 * 1E6), mapView.getMapCenter().getLongitudeE6());
	}
}
