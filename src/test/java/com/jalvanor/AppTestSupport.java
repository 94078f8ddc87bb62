package com.jalvanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.jalvanor.ui.MainApplication;
import com.jalvanor.util.PrefHelper;
import com.parse.ParseTestReset;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/**
 * Test helper shared by the tests: starts the backend stand-in, signs a seeded user in the
 * way the login screen leaves the preferences, and lets the app's request threads and main
 * looper run until a condition holds.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in (which routes the app's HTTP to it) and grants what the SDKs check. */
    public static BackendServer startBackend() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        return BackendServer.start();
    }

    public static void stopBackend(BackendServer server) {
        if (server != null) {
            server.stop();
        }
        ParseTestReset.reset();
    }

    /** Stores uid, mobile and the registered flag of a user seeded in the stand-in. */
    public static String registerAs(BackendServer server, String mobile) {
        String uid = server.state().uidOf(mobile);
        PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
        pref.setString("uid", uid);
        pref.setString("registermobile", mobile);
        pref.setRegister(true);
        return uid;
    }

    /** Runs the main looper (and lets request threads answer) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Gives pending requests time to answer when nothing visible marks their end. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
