/*
 * Each test that extends this class gets the backend started and reset before its body runs, and
 * can then poll app state with waitUntil, which alternates simulated main-looper time with real
 * sleeps.
 */
package com.ralrono;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend replacement runs once per JVM and starts each test from its
 * seed; {@link #waitUntil} runs the main looper while replies come from the network threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        BackendServer.reset();
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of wall-clock time in nanoseconds. It is checked only after a
        // failed condition, so a condition that turns true on the last pass still passes.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // Advancing the looper by 50 ms runs the callbacks and delayed messages that network
            // replies have posted before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
