/*
 * Launches the login screen with nothing passed in and checks the first-run layout. The flipper
 * must be on its first child, and the intro pager must have three pages with its indicator
 * showing. Its first laid-out page must carry the connect title, and the Facebook login button
 * must be visible.
 */
package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solbero.Backend;
import com.solbero.Host;
import com.solbero.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public Backend mServer = new Backend();

	@Test
	public void firstRunShowsTheIntroAndTheFacebookButton() {
		LoginActivity login = Host.launch(LoginActivity.class, null);

		ViewFlipper flipper = (ViewFlipper) login.findViewById(R.id.ViewFlipper01);
		assertEquals(0, flipper.getDisplayedChild());
		ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(login.findViewById(R.id.indicator).isShown());
		// getChildAt(0) is the first page the pager has laid out, so this title check holds only
		// while page 0 is the one shown.
		TextView title = (TextView) pager.getChildAt(0).findViewById(R.id.page_title);
		assertEquals(login.getText(R.string.connect), title.getText().toString());
		assertTrue(login.findViewById(R.id.fb_login_button).isShown());
	}
}
