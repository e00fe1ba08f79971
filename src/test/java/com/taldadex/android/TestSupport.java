package com.taldadex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import module.data.ApplicationPrefs;
import module.data.Session;
import portal.Portal;

/**
 * What the tests share: the one portal stand-in of the run (ServerHelper reads portal.url once),
 * put back to its seed for each test, and a fresh start of the app's singletons.
 */
public final class TestSupport {
    private static Portal portal;

    private TestSupport() {
    }

    /** The portal stand-in, reseeded, with the app's prefs and session started anew as on a fresh launch. */
    public static synchronized Portal portal() throws Exception {
        if (portal == null) {
            portal = Portal.start(0);
            System.setProperty("portal.url", portal.url());
        }
        portal.reset();
        clear(ApplicationPrefs.class, "prefsT");
        clear(Session.class, "session");
        // LoginActivity makes the prefs singleton first on a real start; screens hosted alone need it too.
        ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication());
        return portal;
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive there). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
