package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the room info screen through RoomInfoTest's helper and finds the check-ins list empty,
 * then closes it. It checks in from the info screen and opens the list again to find one row, the
 * signed-in user. Tapping that row opens UserInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinersTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void checkInThenTheCheckinsListShowsMeAndOpensUserInfo() {
		RoomInfoActivity info = RoomInfoTest.openRoomInfo(mServer);
		info.findViewById(R.id.get_checkins).performClick();
		Host.settle();
		CheckinersActivity none = (CheckinersActivity) Host.follow(info);
		// isShown also needs every ancestor visible, so this checks that the empty text is really
		// on screen.
		assertTrue("no check-ins: the empty text shows", RoomInfoTest.list(none.getSupportFragmentManager().findFragmentById(R.id.checkiners_fragment)).getEmptyView().isShown());
		// The list is finished and settled so that the info screen is on top again before the next
		// clicks.
		none.finish();
		Host.settle();

		info.findViewById(R.id.checkin_button).performClick();
		Host.settle();

		info.findViewById(R.id.get_checkins).performClick();
		CheckinersActivity checkins = (CheckinersActivity) Host.follow(info);
		ListView rows = RoomInfoTest.list(checkins.getSupportFragmentManager().findFragmentById(R.id.checkiners_fragment));
		assertEquals(1, rows.getCount());
		assertEquals("Alex Local", ((TextView) rows.getChildAt(0).findViewById(R.id.checkiner_title_textview)).getText().toString());

		// Clicks position 0, passing its view and id 0.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(UserInfoActivity.class, Host.follow(checkins).getClass());
	}
}
