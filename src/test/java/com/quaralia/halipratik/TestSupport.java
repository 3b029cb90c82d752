package com.quaralia.halipratik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the stub backend once per JVM, and waiting for the app's network calls. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void backend() throws Exception {
        backend.Backend.ensureStarted();
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    public static void await(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            idle();
            if (condition.getAsBoolean()) return;
            if (tries > 750) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
