/*
 * Drives the location tracking path end to end under Robolectric, from MainActivity starting
 * WorkService, through simulated LocationManager positions and the data thread, to the csv file in
 * the app's files folder and the backend's location/upload file. start() must run before fix() or
 * drain(), because it sets app and waits for the data thread's handler. quit() ends a run, and
 * leave() calls it only if a test left one open.
 */
package com.beldavio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.beldavio.TestBackend;
import com.beldavio.activity.MainActivity;
import com.beldavio.services.WorkService;
import com.beldavio.utils.Global;
import com.beldavio.utils.HandleDataThread;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {
	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * Null means no tracking run is open; leave() and quit() use it to decide whether shutdown
	 * still has to happen.
	 */
	private ActivityController<MainActivity> main;
	private ServiceController<WorkService> service;
	private LXApplication app;
	private File csv;
	/**
	 * Millisecond clock of the last simulated position; it starts at 0 for each test instance and
	 * each fix() call adds 5000.
	 */
	private long time;

	/** MainActivity starts tracking; Robolectric creates the service it asks for, as Android would. */
	private void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		app = LXApplication.getAppInstance();
		// The intent MainActivity actually started is reused, so the service gets its extras, and
		// startCommand delivers it as start id 1.
		service = Robolectric.buildService(WorkService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		// The data thread sets up its handler on its own; waiting for it keeps drain() from
		// posting to a null handler.
		TestBackend.waitFor(() -> HandleDataThread.getHandler() != null);
		csv = new File(app.getFilesDir(), "test.csv");
	}

	private void quit() {
		main.pause().stop().destroy();
		// Tearing down the activity must have stopped WorkService; the service is destroyed by
		// hand only after this is checked.
		assertEquals(WorkService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Cleared so that leave() does not run quit() a second time after a test has already
		// called it.
		main = null;
	}

	@After
	public void leave() {
		if (main != null) {
			quit();
		}
	}

	/** A fix from one of Android's providers, five seconds after the last one. */
	private void fix(String provider, double longitude, double latitude) {
		Location location = new Location(provider);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		time += 5000;
		location.setTime(time);
		// The elapsed clock is in nanoseconds, so the millisecond time is multiplied by one
		// million; the third call gives 15000 ms and 15,000,000,000 ns.
		location.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private void fix(double longitude, double latitude) {
		fix(LocationManager.NETWORK_PROVIDER, longitude, latitude);
	}

	/** Waits until the data thread has handled every fix so far. */
	private void drain() throws Exception {
		// Location callbacks run on the main looper, so idling it first hands their work to the
		// data thread; the marker posted after that work runs only once the queue reaches it.
		shadowOf(Looper.getMainLooper()).idle();
		boolean[] done = { false };
		HandleDataThread.getHandler().post(() -> done[0] = true);
		TestBackend.waitFor(() -> done[0]);
	}

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void fixesAreSavedAndUploadedEveryTwelve() throws Exception {
		Global.u_id = "42";
		start();
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("快跑者", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("触摸可打开快跑者", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		for (int i = 0; i < 5; i++) {
			fix(120.001 + i * 0.001, 30.5);
		}
		// The GPS provider that the app adds reports the same spot.
		fix(LocationManager.GPS_PROVIDER, 120.001 + 4 * 0.001, 30.5);
		drain();
		List<String> saved = lines(csv);
		// Six reports but five lines, so a repeat of the same spot is not written again.
		assertEquals(5, saved.size());
		// Each line is longitude, latitude, user id and a yyyy-MM-dd HH:mm:ss timestamp.
		assertTrue(saved.get(0), saved.get(0).matches("120\\.001,30\\.5,42,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Starting at 6 keeps the longitudes rising past the fifth. These six bring the reports to
		// twelve, and the test then expects the eleven distinct lines to be posted and the csv to
		// be emptied.
		for (int i = 6; i < 12; i++) {
			fix(120.001 + i * 0.001, 30.5);
		}
		drain();
		List<String> uploaded = lines(new File(backend.getRoot(), "location/upload"));
		assertEquals(11, uploaded.size());
		assertEquals(saved, uploaded.subList(0, 5));
		// The expected prefix uses the same double sum and its Java string form, so no digits are
		// written out by hand.
		assertTrue(uploaded.get(10).startsWith((120.001 + 11 * 0.001) + ",30.5,42,"));
		assertEquals(0, csv.length());

		quit();
		// After quit, the data thread's handler is gone and no listener is left on
		// LocationManager; the restart then checks that a new run writes to the emptied csv.
		assertNull(HandleDataThread.getHandler());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		start();
		fix(121, 31);
		drain();
		assertEquals(1, lines(csv).size());
	}

	@Test
	public void withoutUidNothingIsSavedOrSent() throws Exception {
		Global.u_id = null;
		start();
		for (int i = 0; i < 12; i++) {
			fix(120 + i * 0.001, 30);
		}
		drain();
		// length() is 0 both for an empty file and for a missing one, so either passes.
		assertEquals(0, csv.length());
		assertFalse(new File(backend.getRoot(), "location/upload").exists());
	}

	@Test
	public void failedUploadKeepsTheLines() throws Exception {
		Global.u_id = "42";
		// The backend is down before tracking starts, so every upload fails and all twelve
		// distinct positions stay in the csv.
		backend.stop();
		start();
		for (int i = 0; i < 12; i++) {
			fix(120 + i * 0.001, 30);
		}
		drain();
		assertEquals(12, lines(csv).size());
	}
}
