package com.adobe.creativeapps.colorapp;

import android.os.Looper;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.util.function.BooleanSupplier;

import kuler.KulerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: the main looper, background work, sign-in and the theme service replacement. */
public final class TestSupport {
    private static KulerServer server;

    private TestSupport() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background threads time (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    public static void signIn() {
        AdobeUXAuthManager.getSharedAuthManager().login(new AdobeAuthSessionLauncher.Builder().build());
        idle();
    }

    public static void signOut() {
        AdobeUXAuthManager.getSharedAuthManager().logout();
        idle();
    }

    /** The theme service replacement on the port that the pom's kuler.base.uri names, started once per JVM. */
    public static synchronized KulerServer server() throws java.io.IOException {
        if (server == null) {
            server = new KulerServer(18089).start();
        }
        return server;
    }
}
