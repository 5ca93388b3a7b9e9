/*
 * Robolectric tests of the settings and about pages, each reached in two ways: as its own activity
 * and as a drawer page of the theme list (row 3 for settings, row 2 for about). The settings test
 * checks that the save-to-gallery switch is stored in ColorApplication and read back on either
 * page, and that resetting coach marks turns the flags back on. The about test runs one shared set
 * of checks, assertAboutPage, on both forms. Those checks cover the version, the feature list, the
 * usage-report switch with its analytics log line, and the four links, each of which must start a
 * view intent. Before each test a user is signed in and the library manager created.
 */
package com.adobe.creativeapps.colorapp.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.activity.ThemeListActivity;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.settings.activity.AboutAppActivity;
import com.adobe.creativeapps.colorapp.settings.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.adobe.creativeapps.colorapp.TestSupport.openDrawerRow;
import static com.adobe.creativeapps.colorapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    @Before
    public void signedIn() {
        TestSupport.signIn();
        LibraryManager.getSharedInstance();
    }

    @Test
    public void saveToGalleryIsStoredAndReadBackAndResetShowsCoachMarksAgain() {
        // Both coach-mark flags start off, so that turning them on below can only come from a
        // reset.
        ColorApplication.setShowCoachMark_lib(false);
        ColorApplication.setShowCoachMark_theme(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat gallery = (SwitchCompat) settings.findViewById(R.id.saveToAlbumSwitch);
        // Save to gallery starts unchecked; one click stores true in ColorApplication.
        assertFalse(gallery.isChecked());
        gallery.performClick();
        assertTrue(ColorApplication.isSaveToGalleryEnabled());
        settings.findViewById(R.id.resetCoachMarks).performClick();
        assertEquals(settings.getString(R.string.coachmarks_reset_message), ShadowToast.getTextOfLatestToast());
        // The settings screen's reset turns the theme-list flag on, and the list built next then
        // shows its coach mark.
        assertTrue(ColorApplication.shouldShowCoachMark_theme());

        // The window gains focus and queued work runs before the coach-mark title is read.
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().windowFocusChanged(true).get();
        TestSupport.idle();
        assertEquals(list.getString(R.string.themeList_coachmark_title), ((TextView) list.findViewById(R.id.coach_mark_title)).getText().toString());
        // The library flag is still off after the settings screen's reset; the drawer page's reset
        // below turns both flags on.
        assertFalse(ColorApplication.shouldShowCoachMark_lib());

        openDrawerRow(list, 3);
        SwitchCompat pageGallery = (SwitchCompat) list.findViewById(R.id.saveToAlbumSwitch);
        // The drawer's settings page reads the value stored by the settings screen above.
        assertTrue(pageGallery.isChecked());
        pageGallery.performClick();
        assertFalse(ColorApplication.isSaveToGalleryEnabled());
        // The theme flag is switched off again so the assertion after the drawer's reset shows
        // that this reset set it.
        ColorApplication.setShowCoachMark_theme(false);
        list.findViewById(R.id.resetCoachMarks).performClick();
        assertTrue(ColorApplication.shouldShowCoachMark_lib() && ColorApplication.shouldShowCoachMark_theme());
        // A new SettingsActivity reads back the false value stored from the drawer page.
        assertFalse(((SwitchCompat) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.saveToAlbumSwitch)).isChecked());
    }

    @Test
    public void aboutPagesShowVersionFeaturesLinksAndUsageSwitch() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertAboutPage(about, about.getWindow().getDecorView());

        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        openDrawerRow(list, 2);
        // Row 2 opens the about page, whose header shows the about title.
        assertEquals(list.getString(R.string.title_activity_about_app), ((TextView) list.findViewById(R.id.subview_fragment)).getText().toString());
        assertAboutPage(list, list.findViewById(R.id.drawer_fragment_container));
    }

    /**
     * The host activity receives the intents started by the links, while page is the view tree
     * checked, either the activity's window or the drawer's container.
     */
    private static void assertAboutPage(Activity host, View page) {
        assertEquals("1.0", text(page, R.id.aboutAppVersion));
        LinearLayout features = (LinearLayout) page.findViewById(R.id.featuresView);
        assertEquals(5, features.getChildCount()); // three features with dividers between them
        assertEquals("Capture", text(features.getChildAt(0), R.id.featureName));
        // The children alternate between features and dividers, so index 4 is the third feature.
        assertEquals("Keep themes in libraries that sync to your cloud.", text(features.getChildAt(4), R.id.featureDescription));

        SwitchCompat reports = (SwitchCompat) page.findViewById(R.id.sendUsageReportsSwitch);
        // Usage reports start on; each toggle must change the ColorApplication flag and log a
        // matching line under the AdobeAnalyticsSession tag.
        assertTrue(reports.isChecked());
        reports.performClick();
        assertFalse(reports.isChecked());
        assertFalse(ColorApplication.shoudSendAnalytics());
        assertEquals("delegate unregistered", lastSessionLog());
        reports.performClick();
        assertTrue(reports.isChecked());
        assertTrue(ColorApplication.shoudSendAnalytics());
        assertEquals("delegate registered", lastSessionLog());

        TextView learnMore = (TextView) page.findViewById(R.id.usageReportLearnMore);
        Spanned text = (Spanned) learnMore.getText();
        // The learn-more link is a span inside the text, not a view, so the first clickable span's
        // onClick is called directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(learnMore);
        assertViewIntent(host, R.string.url_learnMore);
        page.findViewById(R.id.termsOfUse).performClick();
        assertViewIntent(host, R.string.url_termsOfUse);
        page.findViewById(R.id.privacyPolicy).performClick();
        assertViewIntent(host, R.string.url_privacyPolicy);
        page.findViewById(R.id.thirdPartyNotices).performClick();
        assertViewIntent(host, R.string.url_thirdPartyNotices);
    }

    private static void assertViewIntent(Activity host, int url) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check the
        // links in the order they were clicked.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(host.getString(url), started.getDataString());
    }

    private static String lastSessionLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdobeAnalyticsSession");
        // With no log line under this tag, get(-1) throws IndexOutOfBoundsException instead of
        // giving a message.
        return logs.get(logs.size() - 1).msg;
    }
}
