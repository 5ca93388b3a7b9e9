package com.adobe.creativeapps.colorapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.activity.ThemeListActivity;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.nispok.snackbar.Snackbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kuler.KulerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: the main looper, background work, sign-in, the theme service replacement, screens and their views. */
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

    /** Signs in with the coach marks of the theme list and the library popup already seen. */
    public static void signInWithoutCoachMarks() {
        signIn();
        ColorApplication.setShowCoachMark_lib(false);
        ColorApplication.setShowCoachMark_theme(false);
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

    /** Starts the replacement afresh on the same port, after a test stopped it. */
    public static synchronized KulerServer restartServer() throws java.io.IOException {
        server = new KulerServer(18089).start();
        return server;
    }

    /** Sets up the screen and keeps its controller in launched, for destroyAll. */
    public static <T extends Activity> T launch(List<ActivityController<?>> launched, Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        launched.add(c);
        return c.get();
    }

    /** Opens the screen the intent names, after destroying the finished ones as the system would. */
    public static Activity open(List<ActivityController<?>> opened, Intent intent) throws Exception {
        for (ActivityController<?> c : new ArrayList<>(opened)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                opened.remove(c);
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    public static void destroyAll(List<ActivityController<?>> controllers) {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    /** The screen the app asked the system to start next, checked to be of the given class. */
    public static Intent assertNextStarted(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    public static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row of a list that was not laid out on screen, after laying it out at phone size. */
    public static View laidOutRow(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with the id inside root, a View or an Activity. */
    public static String text(Object root, int id) {
        View v = root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The text of the latest snackbar on the screen's floating container, or null. */
    public static String snackbar(Activity a) {
        idle();
        ViewGroup container = (ViewGroup) a.findViewById(R.id.floatingContainer);
        String last = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof Snackbar) {
                last = ((Snackbar) container.getChildAt(i)).getText().toString();
            }
        }
        return last;
    }

    public static void openDrawerRow(ThemeListActivity a, int row) {
        idle();
        ((RecyclerView) a.findViewById(R.id.left_drawer)).getChildAt(row).performClick();
        idle();
    }

    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
