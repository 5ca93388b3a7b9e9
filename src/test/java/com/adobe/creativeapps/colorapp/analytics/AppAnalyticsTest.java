/*
 * Checks that launching each app screen records exactly one analytics page-view event named after
 * the activity while usage reports are on, and none once they are off. It also checks that the
 * reports switch on the about screen stores the choice and that the next application start reads
 * it back. eventsOfLaunching builds and resumes one activity and returns only the events recorded
 * during that launch, so each check is independent of earlier launches.
 */
package com.adobe.creativeapps.colorapp.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.activity.CameraCaptureActivity;
import com.adobe.creativeapps.colorapp.activity.ColorAppTourActivity;
import com.adobe.creativeapps.colorapp.activity.ColorThemeEditActivity;
import com.adobe.creativeapps.colorapp.activity.ImageReadyActivity;
import com.adobe.creativeapps.colorapp.activity.LibraryListActivity;
import com.adobe.creativeapps.colorapp.activity.SourceImagePreviewActivity;
import com.adobe.creativeapps.colorapp.activity.ThemeInfoActivity;
import com.adobe.creativeapps.colorapp.activity.ThemeListActivity;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.settings.activity.AboutAppActivity;
import com.adobe.mobile.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsTest {
    /**
     * Five opaque colours used to fill the extras of the theme info and edit screens.
     */
    private static final int[] COLORS = {0xFF112233, 0xFF445566, 0xFF778899, 0xFFAABBCC, 0xFFDDEEFF};

    /**
     * Signs in and creates the shared library manager before any screen is launched.
     */
    @Before
    public void signedIn() {
        TestSupport.signIn();
        LibraryManager.getSharedInstance();
    }

    @Test
    public void eachScreenRecordsItsViewLoadOnlyWhileReportsAreOn() {
        for (Intent screen : screens()) {
            // The short name is relative to the app package, so .activity.ThemeListActivity
            // becomes ThemeListActivity, the name expected in the event text.
            String name = screen.getComponent().getShortClassName().replace(".activity.", "");
            List<String> events = eventsOfLaunching(screen);
            assertEquals(name, 1, events.size());
            assertTrue(events.get(0), events.get(0).startsWith("trackState: " + name + " {"));
            assertTrue(events.get(0), events.get(0).contains("adb.page.pageInfo.pageName=" + name + ","));
        }
        // With reports switched off, every screen must record nothing at all.
        AppAnalytics.setSendUserReports(false);
        for (Intent screen : screens()) {
            assertEquals(screen.toString(), Arrays.asList(), eventsOfLaunching(screen));
        }
    }

    @Test
    public void optInIsStoredAndReadBackAtTheNextStart() {
        ColorApplication app = (ColorApplication) RuntimeEnvironment.getApplication();
        Intent tour = new Intent(app, ColorAppTourActivity.class);
        // The stored preference is set to opted out and onCreate is run again so the application
        // reads it as it would at start.
        ColorApplication.setSendAnalytics(false); // opted out in an earlier run
        app.onCreate();
        assertFalse(AppAnalytics.shouldSendUserReports());
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        SwitchCompat reports = (SwitchCompat) about.findViewById(R.id.sendUsageReportsSwitch);
        assertFalse(reports.isChecked());
        assertEquals(Arrays.asList(), eventsOfLaunching(tour));

        // Clicking the switch stores the opt-in; the second onCreate reads it back, and the tour
        // then records one event.
        reports.performClick();
        assertTrue(ColorApplication.shoudSendAnalytics());
        app.onCreate();
        assertTrue(AppAnalytics.shouldSendUserReports());
        assertEquals(1, eventsOfLaunching(tour).size());
    }

    /**
     * Notes how many events are already recorded, builds the activity through create, start and
     * resume with the given intent, idles, and returns only the events added after that count; a
     * class name that does not load fails the test.
     */
    private static List<String> eventsOfLaunching(Intent screen) {
        int before = Analytics.getRecordedEvents().size();
        Class<? extends Activity> type;
        try {
            type = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Robolectric.buildActivity(type, screen).setup();
        TestSupport.idle();
        List<String> all = Analytics.getRecordedEvents();
        return all.subList(before, all.size());
    }

    /**
     * Eight screens; the info screen gets its colours in a bundle under ThemeToCreate_ColorValues
     * with an empty default name, and the edit screen gets color0 to color4 and mode create as
     * plain extras.
     */
    private static List<Intent> screens() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Bundle create = new Bundle();
        create.putIntArray("ColorArray", COLORS);
        create.putString("defaultThemeName", "");
        Bundle edit = new Bundle();
        for (int i = 0; i < 5; i++) {
            edit.putInt("color" + i, COLORS[i]);
        }
        edit.putString("mode", "create");
        return Arrays.asList(
                new Intent(c, ColorAppTourActivity.class),
                new Intent(c, ThemeListActivity.class),
                new Intent(c, LibraryListActivity.class),
                new Intent(c, CameraCaptureActivity.class),
                new Intent(c, ImageReadyActivity.class),
                new Intent(c, SourceImagePreviewActivity.class),
                new Intent(c, ThemeInfoActivity.class).putExtra("ThemeToCreate_ColorValues", create),
                new Intent(c, ColorThemeEditActivity.class).putExtras(edit));
    }
}
