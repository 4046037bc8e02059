/*
 * Drives the app under Robolectric as the system would: launches and follows activities, delivers
 * pushes, menu clicks and location fixes, and talks to the backend server as another client. Every
 * action ends in settle, which runs started services inline, destroys finished activities and
 * idles loopers until several rounds in a row stay quiet. Launched activities sit in a static list
 * whose last entry is the top; the list outlives a test and is pruned on the next launch.
 */
package com.solbero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.view.Window;

import com.solbero.communication.Server;
import com.solbero.stubs.server.BackendServer;
import com.solbero.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's part under Robolectric, which records the services that the app starts and runs none:
 * runs each started IntentService (WorkerService, GCMIntentService) and idles the loopers until all is quiet.
 */
public class Host {
	/**
	 * Launch order, newest last; settle removes finishing activities and launch removes those of
	 * an earlier test.
	 */
	private static final List<ActivityController<?>> sShown = new ArrayList<ActivityController<?>>();

	static {
		// Runs when Host is first used, so SAXParserFactory.newInstance in app code returns
		// AndroidSaxParserFactory; the property stays set for the rest of the JVM.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
	}

	/** Points the app at the backend replacement on this machine, through the fields that the app itself sets. */
	public static void pointAppAt(int port) {
		Server.BASE_IP_ADRESS = "http://127.0.0.1:" + port + "/web_proj/";
		Server.IP_ADDRESS = Server.BASE_IP_ADRESS + "FrontEnd?";
	}

	/** Starts an activity as the system would, then settles. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		if (intent == null) {
			// With no intent, an explicit one for the requested class is built on the current
			// application.
			intent = new Intent(RuntimeEnvironment.getApplication(), type);
		}
		// Each test gets a new application, so activities from an earlier test are dropped before
		// they could be reported as the top.
		sShown.removeIf(shown -> shown.get().getApplication() != RuntimeEnvironment.getApplication());
		// setup runs the activity through creation, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		sShown.add(controller);
		settle();
		return controller.get();
	}

	/** Returns the activity that the given one started, started in turn, or the given one if it started none. */
	public static Activity follow(Activity activity) {
		// Taking the next started activity removes it from Robolectric's record, so each start is
		// followed once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		// An implicit intent has no component and is treated as starting nothing.
		if (next == null || next.getComponent() == null) {
			return activity;
		}
		try {
			// Launches with the recorded intent so its extras arrive, and follows the new activity
			// in case it starts another.
			return follow(launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Returns the activity on top of those shown and not finished, as the device would show it, or null if none is. */
	public static Activity top() {
		return sShown.isEmpty() ? null : sShown.get(sShown.size() - 1).get();
	}

	/** Hands the pushes that the backend replacement recorded for a user to the app, as the push service would. */
	public static void deliverPushes(BackendServer server, String fid) {
		// Each payload becomes string extras on an explicit receive intent; startService only
		// records it, and settle then runs it.
		for (Map<String, String> payload : server.takePushes(fid)) {
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(RuntimeEnvironment.getApplication(), GCMIntentService.class);
			for (Map.Entry<String, String> extra : payload.entrySet()) {
				push.putExtra(extra.getKey(), extra.getValue());
			}
			RuntimeEnvironment.getApplication().startService(push);
		}
		settle();
	}

	/** Opens the activity's options menu as the system does, clicks the item with this id, then settles. */
	public static void clickMenu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity fills the menu as it would for the options panel; an id missing from the
		// menu makes the click throw.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(id)).click();
		settle();
	}

	/** Reports a location fix from the network provider, as the device would. */
	public static void setLocation(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The current time keeps the fix from looking stale to code that checks its age.
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Listeners registered for the network provider receive the fix; settle lets their work
		// finish.
		shadowOf(manager).simulateLocation(fix);
		settle();
	}

	/** Sends one command to the backend replacement as another device would (name, value, ...) and returns the reply. */
	public static String send(BackendServer server, String... pairs) {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs alternate name and value; only values are encoded, so send(s, "a", "x y", "b",
			// "7") posts a=x+y&b=7, and an odd count throws.
			for (int i = 0; i < pairs.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "FrontEnd?").openConnection();
			// Writing a body makes the request a POST.
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
			// An error status makes getInputStream throw, which surfaces as a RuntimeException.
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs the local account in through the app's own first run and returns the main Activity it lands on. */
	public static Activity signIn() {
		Activity login = launch(LoginActivity.class, null);
		// The click runs LoginButton's authorisation; settle waits for it to finish before
		// following.
		login.findViewById(R.id.fb_login_button).performClick();
		settle();
		return follow(login);
	}

	/**
	 * Reports the newest shown activity as the task's top (as ActivityManager.getRunningTasks does), destroys finished
	 * ones, runs started services and idles the main and network loopers until three rounds in a row find
	 * nothing to do and no Facebook stand-in request is running.
	 */
	public static void settle() {
		// Resets to 0 whenever a round does any work, because work from one round can post tasks
		// or start threads noticed only in the next.
		for (int quiet = 0; quiet < 3;) {
			ShadowLooper.idleMainLooper();
			boolean busy = false;
			// With nothing shown, the tasks last reported stay as they were.
			if (top() != null) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = top().getComponentName();
				shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
						.setTasks(Collections.singletonList(task));
			}
			// Iterates over a copy because finished entries are removed inside the loop.
			for (ActivityController<?> shown : new ArrayList<ActivityController<?>>(sShown)) {
				if (shown.get().isFinishing()) {
					sShown.remove(shown);
					// Drives the lifecycle to the end as the system would; the callbacks may post
					// work, so the round counts as busy.
					shown.pause().stop().destroy();
					busy = true;
				}
			}
			Intent intent;
			// Services started by a service just run are picked up by the same loop.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				runService(intent);
				busy = true;
			}
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Network threads are found by name, and their loopers are idled from here.
				if (thread instanceof HandlerThread && thread.getName().startsWith("Network Manager")) {
					shadowOf(((HandlerThread) thread).getLooper()).idle();
				}
				// A live AsyncFacebookRunner thread keeps the round busy until its request
				// returns.
				busy |= thread.getName().equals("AsyncFacebookRunner") && thread.isAlive();
			}
			busy |= !shadowOf(android.os.Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				// Quiet rounds pause 30 ms to give background threads time, so an already idle app
				// settles after about 90 ms.
				Thread.sleep(busy ? 0 : 30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Creates the service that the intent names and hands it the intent on this thread, as its worker thread would. */
	public static void runService(Intent intent) {
		try {
			// The intent must name its component; an implicit intent throws here.
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			// create runs onCreate; onStartCommand is skipped, and the intent is handed over
			// directly below.
			IntentService service = (IntentService) Robolectric.buildService(type.asSubclass(IntentService.class), intent).create().get();
			// onHandleIntent is protected in IntentService, so it is reached by reflection; invoke
			// still runs the subclass override.
			Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(service, intent);
			// Called right after handling, as IntentService does once its queue is empty.
			service.onDestroy();
		} catch (ReflectiveOperationException e) {
			// Covers a missing class and an exception thrown inside onHandleIntent, which arrives
			// wrapped.
			throw new RuntimeException(e);
		}
	}
}
