package com.solbero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solbero.Host;
import com.solbero.R;
import com.solbero.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private BackendServer mServer = new BackendServer();

	@Before
	public void startServer() throws Exception {
		Host.pointAppAt(mServer.start());
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void firstRunShowsTheIntroAndTheFacebookButton() {
		LoginActivity login = Host.launch(LoginActivity.class, null);

		ViewFlipper flipper = (ViewFlipper) login.findViewById(R.id.ViewFlipper01);
		assertEquals(0, flipper.getDisplayedChild());
		ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(login.findViewById(R.id.indicator).isShown());
		TextView title = (TextView) pager.getChildAt(0).findViewById(R.id.page_title);
		assertEquals(login.getText(R.string.connect), title.getText().toString());
		assertTrue(login.findViewById(R.id.fb_login_button).isShown());
	}
}
