/*
 * Helpers the tests share: startServer starts HotelServer once per JVM, and waitFor polls a
 * condition for app work that finishes on other threads.
 */
package com.quavitia.kingbed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Shared by the tests: starts the server replacement and waits on the app's worker threads. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Starts the server replacement (stubs/server) once per JVM. */
    public static void startServer() {
        stubserver.HotelServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds, or fails after 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The main looper is idled first, so results a worker posted back have run before the
            // check. The condition is always checked at least once, even past the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // 20 ms of real time lets the worker threads progress, giving about 750 rounds within
            // 15 seconds.
            Thread.sleep(20);
        }
    }
}
