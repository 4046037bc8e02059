/*
 * Shared setup for the private chat tests: each test gets its own Backend rule, and before it runs
 * the second user registers. bob puts the second user's fid in front of any name/value pairs,
 * sends them with Host.send and returns the reply text. bobWrites uses it to open a private room
 * with the local account and post a message there.
 */
package com.solbero.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbero.Backend;
import com.solbero.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the private chat tests share: Bob, a second user, acts by HTTP against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrivateChatBase {
	static final String ME = "100001", BOB = "200002";
	@Rule
	public Backend mServer = new Backend();

	@Before
	public void bobRegisters() throws Exception {
		bob("cmd", "register", "username", "Bob Ray");
	}

	/** Bob opens a private room with me and writes in it; returns the room's id. */
	String bobWrites(String text) {
		String reply = bob("cmd", "createprivateroom", "personid", ME);
		// Keeps only the digits inside privateroomid="..."; if the reply has no such attribute,
		// replaceAll leaves the whole reply unchanged, and that text is then sent as the room id.
		String room = reply.replaceAll("(?s).*privateroomid=\"(\\d+)\".*", "$1");
		bob("cmd", "sendmsg", "roomid", room, "msg", text, "context", "p");
		return room;
	}

	String bob(String... pairs) {
		// Example: bob("cmd", "getmsgs") sends fid, BOB, cmd, getmsgs; two slots are added, so the
		// pairs keep an even length.
		String[] withFid = new String[pairs.length + 2];
		withFid[0] = "fid";
		withFid[1] = BOB;
		System.arraycopy(pairs, 0, withFid, 2, pairs.length);
		return Host.send(mServer, withFid);
	}

	static void tap(AdapterView<?> list, int position) {
		// A null view is passed and the click is matched by position; Host.settle runs before
		// returning so callers check the state after the tap.
		list.performItemClick(null, position, 0);
		Host.settle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
