/*
 * Drives the app by hand inside a Robolectric test. main hands the class to JUnitCore so that the
 * runner builds the Android environment, and the exit status tells whether run finished without an
 * exception. run keeps one Activity reference, screen, which each command acts on. After every
 * command, screen is replaced by whatever Host.follow and Host.top report. The helpers find views
 * by resource name, pick out the list the user can actually see, and print the view tree plus any
 * new dialog or toast; this printout is the only feedback between commands.
 */
package com.solbero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbero.stubs.server.BackendServer;
import com.solbero.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program's start: the backend replacement, then the app from its launcher under Robolectric. Prints what the
 * screen shows, then takes one command a line from standard input: "tap ID" (or a tab's title), "type ID TEXT",
 * "row N" (taps row N of the list shown), "row ID N" (row N of the list with that id), "hold N" (long-presses row N of
 * the list shown), "item N" (item N of the list dialog shown), "menu N" (the menu item of that id), "location LAT LNG"
 * (a location fix), "yes" or "no" (the buttons of the dialog shown), "back", "launch" (starts the launcher again) or
 * "quit". After each command it delivers the pushes recorded for the signed-in account, then prints the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * The dialog printed last, so a dialog that stays the latest one is reported once and not
	 * after every command; it is static because both print methods are static.
	 */
	private static AlertDialog sPrintedDialog;

	public static void main(String[] args) {
		// The test goes through JUnitCore and is not called directly because RobolectricTestRunner
		// is what supplies the Android classes; any failure, including an exception from a
		// malformed command, ends the process with status 1.
		System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BackendServer server = new BackendServer();
		// The app is pointed at the started server before the first activity launches, so every
		// request of the session goes to it.
		Host.pointAppAt(server.start());
		System.out.println("backend: " + server.getBaseUrl() + "FrontEnd");
		Activity screen = Host.launch(LoginActivity.class, null);
		print(screen);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The loop ends at end of input or at a line that is exactly quit after trimming.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			// The split makes at most three words, so the text of a type command keeps its spaces:
			// "type ID hi all" gives {type, ID, hi all}; words[1] is read without a length check,
			// so a command missing its argument throws and ends the session.
			String[] words = line.trim().split(" ", 3);
			// When the name resolves to no view, it is compared with every tab's title; a title
			// that matches no tab does nothing.
			if (words[0].equals("tap") && find(screen, words[1]) == null) { // a tab, by its title
				for (int i = 0; i < screen.getActionBar().getNavigationItemCount(); i++) {
					if (words[1].equals(String.valueOf(screen.getActionBar().getTabAt(i).getText()))) {
						screen.getActionBar().setSelectedNavigationItem(i);
					}
				}
			} else if (words[0].equals("tap")) {
				find(screen, words[1]).performClick();
			} else if (words[0].equals("type")) {
				((EditText) find(screen, words[1])).setText(words.length > 2 ? words[2] : "");
			} else if (words[0].equals("row")) {
				// With three words the middle one names the list, otherwise the first shown list
				// in the window is used; the row number is always the last word, and the row view
				// is built from the adapter, so rows scrolled off screen can be clicked too.
				AdapterView<?> list = words.length > 2 ? (AdapterView<?>) find(screen, words[1]) : shownList(screen.getWindow().getDecorView());
				int row = Integer.parseInt(words[words.length - 1]);
				list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
			} else if (words[0].equals("hold")) {
				AbsListView list = shownList(screen.getWindow().getDecorView());
				// A long press needs a real child, so the adapter position is turned into a child
				// index: with first visible position 3, "hold 5" presses child 2, and a row off
				// screen gives null.
				list.getChildAt(Integer.parseInt(words[1]) - list.getFirstVisiblePosition()).performLongClick();
			} else if (words[0].equals("item")) {
				// Clicks item N of the latest dialog, whether or not it is still showing.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(words[1]));
			} else if (words[0].equals("menu")) {
				// The number is the menu item's id, not its position, and it is run as if chosen
				// from the options panel.
				screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Integer.parseInt(words[1]), 0);
			} else if (words[0].equals("location")) {
				Host.setLocation(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
			} else if (words[0].equals("yes") || words[0].equals("no")) {
				ShadowAlertDialog.getLatestAlertDialog().getButton(words[0].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (words[0].equals("back")) {
				screen.onBackPressed();
			} else if (words[0].equals("launch")) {
				// Starts a fresh LoginActivity even while the old screen is finishing, which is
				// what the closed note in print points to.
				screen = Host.launch(LoginActivity.class, null);
			}
			// Pushes are delivered after every command, including ones that changed nothing, so
			// messages for the signed-in account appear at the next prompt.
			Host.deliverPushes(server, UserMe.getFbUserId());
			// screen first moves to whatever the current screen leads to; then, if Host.top
			// reports an activity, it moves to that activity and what it leads to, and the result
			// is what gets printed.
			screen = Host.follow(screen);
			Activity top = Host.top();
			screen = top == null ? screen : Host.follow(top);
			print(screen);
		}
		// Reached only when the loop ends normally.
		server.stop();
	}

	private static View find(Activity screen, String idName) {
		// For a name with no id resource, getIdentifier gives 0; the tap branch relies on the
		// lookup then returning null.
		return screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
	}

	/**
	 * Searches depth-first, children in order, and returns the first AbsListView that isShown (it
	 * and every ancestor visible) and sits on its pagers' current pages; it returns null if there
	 * is none, which the row and hold commands do not check.
	 */
	private static AbsListView shownList(View view) {
		if (view instanceof AbsListView && view.isShown() && shown(view)) {
			return (AbsListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AbsListView list = shownList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** A view is on screen unless it stands on a page of a pager other than the current one (a page is the pager wide). */
	private static boolean shown(View view) {
		// Walks up from the view, and wherever the parent is a ViewPager, the child must start at
		// currentItem times the pager's width: on a pager 480 wide showing item 2, only the page
		// with left 960 counts.
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof ViewPager && child.getLeft() != ((ViewPager) child.getParent()).getCurrentItem() * ((View) child.getParent()).getWidth()) {
				return false;
			}
		}
		return true;
	}

	private static void print(Activity screen) {
		// A finishing activity is still printed, with a note, because the loop keeps acting on it
		// until launch replaces it.
		System.out.println("=== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed: launch starts the app again)" : ""));
		print(screen.getWindow().getDecorView(), "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing() && dialog != sPrintedDialog) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
			// Items are listed only for list dialogs, since getListView is null for a dialog with
			// only a message.
			for (int i = 0; dialog.getListView() != null && i < dialog.getListView().getAdapter().getCount(); i++) {
				System.out.println("  item " + i + ": " + dialog.getListView().getAdapter().getItem(i));
			}
			sPrintedDialog = dialog;
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Reset so the same toast is not printed again after the next command.
			ShadowToast.reset();
		}
	}

	private static void print(View view, String indent) {
		// Invisible or gone views are skipped with their whole subtree, and so are pager pages
		// other than the current one.
		if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof ViewPager && !shown(view)) {
			return;
		}
		// Only ids that are positive and below the sum, 0x7fffffff, are looked up, so View.NO_ID
		// prints no name; a lookup that still fails is caught in safeName.
		String id = view.getId() > 0 && view.getId() < 0x7f000000 + 0xffffff ? safeName(view) : "";
		// Only TextViews with text are printed, which takes in buttons and edit texts; images
		// print only when they have a name to tell them apart, and lists print only their count,
		// with their rows printed as children.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + id + "\"" + ((TextView) view).getText() + "\"" + (view.isSelected() ? " (selected)" : ""));
		} else if (view instanceof ImageView && !id.isEmpty()) {
			System.out.println(indent + id + "[image]");
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			System.out.println(indent + id + "list of " + (adapter == null ? 0 : adapter.getCount()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String safeName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId()) + ": ";
		} catch (RuntimeException e) {
			return "";
		}
	}
}
