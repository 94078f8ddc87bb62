package com.parse;

/**
 * Test helper: the app's MainApplication initializes Parse for every Robolectric test, and Parse
 * refuses a second initialization in one JVM; its package-private destroy() undoes the first.
 */
public final class ParseTestReset {
    private ParseTestReset() {
    }

    public static void reset() {
        // Its offline queue's shutdown fails under Robolectric (no connectivity notifier), so it is
        // dropped before destroy() resets the plugins.
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
