/*
 * Robolectric tests of the app's package-added, package-removed and connectivity receivers against
 * a server that setUp starts and registers a user on. Each broadcast goes through send, which
 * idles the main looper before returning. Reports that fail while backendDown has stopped the
 * server are left in the preference queues ADDED and REMOVED, and the next successful report sends
 * them along, after which the queue key is cleared. Some tests restart the server with
 * startBackend part way through, so later assertions read the new server's state.
 */
package com.jalvanor.util;

import static com.jalvanor.AppTestSupport.registerAs;
import static com.jalvanor.AppTestSupport.settle;
import static com.jalvanor.AppTestSupport.startBackend;
import static com.jalvanor.AppTestSupport.stopBackend;
import static com.jalvanor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.jalvanor.ui.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

import stub.backend.BackendServer;

/** Jobs 18-20: package added/removed and connectivity broadcasts, with the pending-queue rules. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Preference keys of the pending queues. Queued removals are stored as "package:seconds", with
     * a ten-digit seconds value.
     */
    private static final String ADDED = "failedtosendpackages", REMOVED = "failedtosenduninstalledpackages";
    /**
     * Null after backendDown until a test starts another server.
     */
    private BackendServer server;
    private String uid;
    private PrefHelper pref;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        uid = registerAs(server, "9876543210");
        pref = new PrefHelper(MainApplication.applicationContext);
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    /**
     * Robolectric registers manifest receivers by their actions alone, so a broadcast with package
     * data reaches no receiver: those are handed to a new receiver, as the system does.
     */
    private static void send(Intent intent) {
        // Package broadcasts are given straight to a new receiver instance. Every other broadcast
        // goes through the context.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            new PackageAddedReceiver().onReceive(MainApplication.applicationContext, intent);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            new PackageRemovedReceiver().onReceive(MainApplication.applicationContext, intent);
        } else {
            MainApplication.applicationContext.sendBroadcast(intent);
        }
        // Runs the main-thread work the broadcast queued before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent added(String pkg) {
        // "package:<name>" is the data form of the system's package broadcasts, from which the
        // receiver takes the package name.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
    }

    private static Intent removed(String pkg, boolean dataRemoved) {
        // EXTRA_DATA_REMOVED false is what the system sends when a package is removed as part of a
        // replace.
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_DATA_REMOVED, dataRemoved);
    }

    /** Stops the stand-in; the next start is a fresh one on another port. */
    private void backendDown() {
        server.stop();
        // Cleared so that nothing later uses the stopped server.
        server = null;
    }

    @Test
    public void packageAddedIsCreditedAndQueuedWhileTheBackendIsDownUntilTheNextAdd() throws Exception {
        send(added("com.example.game"));
        waitFor(() -> pref.getBoolean("isverify", false));
        // The balance rises from 150 to 160, the payout of com.example.game on this server.
        assertEquals(160, server.state().balance(uid), 0);
        assertTrue(server.state().packages(uid).contains("com.example.game"));

        backendDown();
        send(added("com.example.shop"));
        // With the server down the report fails, so the package is kept in ADDED.
        waitFor(() -> "com.example.shop".equals(pref.getString(ADDED, null)));

        server = startBackend();
        send(added("com.example.bank"));
        // The next add sends the queued package together with the new one, and the queue is
        // cleared only after that.
        waitFor(() -> pref.getString(ADDED, null) == null);
        assertTrue(server.state().packages(uid).containsAll(Arrays.asList("com.example.shop", "com.example.bank")));
        // The restarted server begins again at 150, so the game's earlier 10 is not counted: 150 +
        // 12 (shop) + 20 (bank) = 182.
        assertEquals(150 + 12 + 20, server.state().balance(uid), 0);
    }

    @Test
    public void packageRemovedSendsPackageAndSecondsAndQueuesOnFailure() throws Exception {
        send(removed("com.example.music", false));
        send(removed("com.example.news", true));
        waitFor(() -> pref.getBoolean("isverify", false));
        assertFalse(server.state().packages(uid).contains("com.example.news"));
        // The removal with dataRemoved false was a replace, so music stays in the server's list.
        assertTrue("a replaced package is not reported", server.state().packages(uid).contains("com.example.music"));

        backendDown();
        send(removed("com.example.music", true));
        // String.valueOf turns a missing value into "null", so the wait keeps polling instead of
        // failing on null. The entry holds the package, a colon and ten digits of seconds.
        waitFor(() -> String.valueOf(pref.getString(REMOVED, null)).matches("com\\.example\\.music:\\d{10}"));

        server = startBackend();
        // The queued music removal goes out with this one, so both packages leave the server's
        // list.
        send(removed("com.example.news", true));
        waitFor(() -> pref.getString(REMOVED, null) == null);
        assertFalse(server.state().packages(uid).contains("com.example.music"));
        assertFalse(server.state().packages(uid).contains("com.example.news"));
    }

    @Test
    public void connectivityBackResendsBothQueuesAndReportsTheNetworkType() throws Exception {
        pref.setString(ADDED, "com.example.game");
        pref.setString(REMOVED, "com.example.news:1700000000");
        ConnectivityManager cm = (ConnectivityManager) MainApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // A broadcast flagged no-connectivity must resend nothing and report nothing, even though
        // the active network says it is connected.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        settle();
        assertTrue(server.state().networkReports(uid).isEmpty());
        assertEquals("com.example.game", pref.getString(ADDED, null));

        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> pref.getString(ADDED, null) == null && pref.getString(REMOVED, null) == null
                && !server.state().networkReports(uid).isEmpty());
        // ConnectivityManager.TYPE_WIFI is 1, so the single report is the Wi-Fi type.
        assertEquals(Collections.singletonList(1), server.state().networkReports(uid));
        // 150 plus the 10 credited for the resent com.example.game gives 160.
        assertEquals(160, server.state().balance(uid), 0);
        assertFalse(server.state().packages(uid).contains("com.example.news"));
    }
}
