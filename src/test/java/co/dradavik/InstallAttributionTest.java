/*
 * Exercises install attribution and event tracking through TrackingSdk and CampaignTrackingService
 * under Robolectric, with a fresh BackendServer for each test. Tests either send the referrer
 * broadcast or call trackEvent, then read back the conversions the server recorded and match them
 * by event_id. The install_tracked flag in the default shared preferences is the signal each test
 * waits for before it inspects the server. The timer cases move the main looper's clock forward
 * instead of sleeping.
 */
package co.dradavik;

import static com.jalvanor.AppTestSupport.settle;
import static com.jalvanor.AppTestSupport.startBackend;
import static com.jalvanor.AppTestSupport.stopBackend;
import static com.jalvanor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stub.backend.BackendServer;

/** Jobs 21 (install attribution) and 22 (tracking SDK) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallAttributionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same default preferences the app writes install_tracked to, which is why the tests can
	 * poll them.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = startBackend();
	}

	@After
	public void tearDown() {
		stopBackend(server);
	}

	/** The last conversion the stand-in recorded for the event, or null. */
	private Map<String, String> recorded(String event) {
		Map<String, String> last = null;
		for (Map<String, String> c : server.state().conversions()) {
			// The loop keeps scanning instead of breaking, so with two rows for one event the
			// later row wins; it stays null when nothing matches.
			last = event.equals(c.get("event_id")) ? c : last;
		}
		return last;
	}

	private long count(String event) {
		// Counting instead of finding lets the tests prove the install was recorded exactly once,
		// not just at least once.
		return server.state().conversions().stream().filter(c -> event.equals(c.get("event_id"))).count();
	}

	/** The referrer broadcast reaches all three receivers; the SDK's service tracks the install. */
	@Test
	public void installReferrerTracksInstallWithReferrer() throws Exception {
		// This referrer string is asserted later as referrer_id, so the test checks that it
		// reaches the server unchanged.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test&utm_medium=cpc"));
		Map<String, Intent> started = new HashMap<String, Intent>();
		// Robolectric queues started services instead of running them. The loop drains that queue
		// into the map, keyed by component class name or by action for an implicit intent, until
		// three distinct services have been seen.
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
				started.put(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction(), i);
			}
			return started.size() == 3;
		});
		for (String name : new String[] {"com.google.android.gms.analytics.CampaignTrackingService",
				"com.yandex.metrica.IMetricaService", CampaignTrackingService.class.getName()}) {
			// resolveService returns null when no declared service matches the intent, so each
			// assertion proves the manifest declares that receiver's service.
			assertNotNull(name + " not declared", app.getPackageManager().resolveService(started.get(name), 0));
		}
		Intent ours = started.get(CampaignTrackingService.class.getName());
		// Only this app's service is actually created and run; startCommand passes flags 0 and
		// start id 1.
		Robolectric.buildService(CampaignTrackingService.class, ours).create().startCommand(0, 1);
		waitFor(() -> prefs.getBoolean("install_tracked", false));
		Map<String, String> install = recorded("install");
		assertEquals("utm_source=test&utm_medium=cpc", install.get("referrer_id"));
		assertEquals("YOUR_TRACKING_APP_ID", install.get("app_id"));
		assertEquals("YOUR_TRACKING_APP_KEY", install.get("app_key"));
		assertEquals("com.jalvanor", install.get("package_name"));
		assertEquals("1.0", install.get("app_version"));
		assertEquals("35", install.get("os_version"));
		assertEquals("Phone", install.get("device_type"));
		// with a referrer stored, the timer's end tracks no organic install
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		settle();
		// With a referrer already stored, the timer added no second install row.
		assertEquals(1, count("install"));
	}

	/** An event with its params, and the install once while untracked. */
	@Test
	public void trackEventRecordsEventAndInstallOnce() throws Exception {
		// The first event while untracked also triggers the install, and its single parameter
		// arrives as param1.
		TrackingSdk.getInstance().trackEvent("video_start", "a");
		// sent before the install's reply has come
		TrackingSdk.getInstance().trackEvent("video_complete");
		// All three must be present: the tracked flag and both first events.
		waitFor(() -> prefs.getBoolean("install_tracked", false) && recorded("video_start") != null
				&& recorded("video_complete") != null);
		assertEquals("a", recorded("video_start").get("param1"));
		// A repeat event after tracking adds a second video_complete row but no second install.
		TrackingSdk.getInstance().trackEvent("video_complete");
		waitFor(() -> count("video_complete") == 2);
		assertEquals(1, count("install"));
	}

	@Test
	public void timerEndTracksOrganicInstallWithoutReferrer() throws Exception {
		// Moving the clock two minutes ahead lets the install timer fire while no referrer is
		// stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitFor(() -> prefs.getBoolean("install_tracked", false));
		assertEquals("organic", recorded("install").get("referrer_id"));
	}

	@Test
	public void failedReplyLeavesInstallUntracked() throws Exception {
		// Requests now fail to connect; nulling the field makes tearDown's stopBackend skip the
		// second stop.
		server.stop();
		server = null;
		TrackingSdk.getInstance().trackEvent("video_start");
		// contains waits until the flag has been written at all. The false read that follows is
		// then a stored value, not the default of true.
		waitFor(() -> prefs.contains("install_tracked"));
		assertFalse(prefs.getBoolean("install_tracked", true));
	}
}
