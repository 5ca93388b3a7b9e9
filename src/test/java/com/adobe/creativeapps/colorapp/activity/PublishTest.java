/*
 * Drives the theme screens under Robolectric to publish themes to a local theme server, then reads
 * back what the server stored through its search endpoint. The static server starts on the first
 * setUp and is reused by later tests. Each test signs in and registers an observer on the shared
 * client. The observer appends every notification to notices, and awaitNotice takes them off one
 * at a time, oldest first. Helpers build ThemeListActivity as the info screen starts it for a new
 * theme, open a list row's info screen, and query the server for a theme by asset id.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.kuler.AdobeKulerClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import kuler.KulerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing themes to the theme service and showing their published state, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Five colors, so a published theme is expected to carry five swatches; every new theme built
     * in these tests uses them.
     */
    private static final int[] COLORS = {Color.rgb(255, 128, 0), Color.BLACK, Color.WHITE, Color.RED, Color.BLUE};
    /**
     * Created lazily in setUp and shared by all tests; the service-down test replaces it with a
     * restarted server, which later tests then use.
     */
    private static KulerServer server;

    /**
     * JUnit makes a new instance per test, so this list starts empty in each test and never
     * carries notices across tests.
     */
    private final List<AdobeKulerClient.KulerClientNotification> notices = new ArrayList<>();
    /**
     * The cast expects every update from the shared client to carry a KulerClientNotification; any
     * other argument would throw here.
     */
    private final Observer observer = (o, arg) -> notices.add((AdobeKulerClient.KulerClientNotification) arg);

    @Before
    public void setUp() throws Exception {
        // Only the first test starts the server; the migration setting applied here is applied
        // again whenever the service-down test restarts the server.
        if (server == null) {
            server = TestSupport.server();
            server.setMigration(false, 2);
        }
        // Touching the library manager before idling lets the work it posts run now, so the
        // library is ready before any test step.
        TestSupport.signInWithoutCoachMarks();
        AppController.getSharedInstance().getLibraryManager();
        TestSupport.idle();
        AdobeKulerClient.getSharedInstance().addObserver(observer);
    }

    @After
    public void tearDown() {
        // Removing the observer before sign-out stops this instance's list from receiving notices
        // after the test.
        AdobeKulerClient.getSharedInstance().deleteObserver(observer);
        TestSupport.signOut();
    }

    @Test
    public void newThemeWithPublishOnIsCreatedOnTheServiceWithItsTags() throws Exception {
        // The same bundle under ThemeToCreate_ColorValues that the creation flow passes: the
        // colors plus a default name that becomes the theme name.
        Bundle values = new Bundle();
        values.putIntArray("ColorArray", COLORS);
        values.putString("defaultThemeName", "Sunset");
        ThemeInfoActivity info = Robolectric.buildActivity(ThemeInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThemeInfoActivity.class).putExtra("ThemeToCreate_ColorValues", values)).setup().get();
        // Publishing is switched on by default for a new theme.
        assertTrue(((Switch) info.findViewById(R.id.kulerPublish)).isChecked());
        ((EditText) info.findViewById(R.id.tags)).setText("warm , , sea");
        info.findViewById(R.id.confirm).performClick();

        // Confirm only starts the theme list; building the started intent is what adds the theme
        // and begins publishing it.
        Robolectric.buildActivity(ThemeListActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        AdobeKulerClient.KulerClientNotification notice = awaitNotice();
        assertEquals(AdobeKulerClient.kKulerThemeCreatePass, notice.notificationType);
        String elementId = notice.theme.getThemeElementId();
        // The published theme's element id equals that of the first theme in the current library,
        // so the service holds the theme the list just added.
        assertEquals(elementId, ((AdobeColorTheme) LibraryManager.getSharedInstance().getCurrentLibraryThemes().get(0)).getThemeElementId());

        JSONObject published = search(elementId);
        assertEquals(notice.themeId, published.getString("id"));
        assertEquals("Sunset", published.getString("name"));
        // The published record names the library the theme lives in, under assets.libraryid.
        assertEquals(LibraryManager.getSharedInstance().getCurrentLibrary().getLibraryId(), published.getJSONObject("assets").getString("libraryid"));
        assertEquals(5, published.getJSONArray("swatches").length());
        // The tags are polled rather than read once, since they may reach the service after the
        // create notice. The expected value shows "warm , , sea" with the blank middle entry
        // dropped and the spaces trimmed.
        TestSupport.waitUntil(() -> search(elementId).optJSONArray("tags").toString().equals("[{\"value\":\"warm\"},{\"value\":\"sea\"}]"));
    }

    @Test
    public void withTheServiceDownObserversGetTheFailNoticeAndTheAppCarriesOn() throws Exception {
        // Stopping the server makes the create call fail. The finally block restarts the server
        // and restores the migration setting, so the second half and later tests have a working
        // service.
        server.stop();
        try {
            ThemeListActivity list = newThemeOnList("Offline", true);
            assertEquals(AdobeKulerClient.kKulerThemeCreateFail, awaitNotice().notificationType);
            // The theme still shows as the list's single row after a failed publish, and the list
            // activity stays open.
            assertEquals(1, ((RecyclerView) list.findViewById(R.id.theme_listView)).getAdapter().getItemCount());
            assertFalse(list.isFinishing());
        } finally {
            server = TestSupport.restartServer();
            server.setMigration(false, 2);
        }
        // After the restart, a new theme publishes again with a pass notice, so a failure leaves
        // the client usable.
        newThemeOnList("Online", true);
        assertEquals(AdobeKulerClient.kKulerThemeCreatePass, awaitNotice().notificationType);
    }

    @Test
    public void themeInfoShowsThePublishedStateAndViewOnWebOpensTheServicePage() throws Exception {
        // The published theme is created first. The test then expects the newer private theme at
        // row 0 and the published one at row 1.
        newThemeOnList("Shown", true);
        // The service's theme id is kept so the web link can be checked against it.
        String themeId = awaitNotice().themeId;
        ThemeListActivity list = newThemeOnList("Private", false);

        ThemeInfoActivity info = openInfo(list, 1);
        // The published section appears only once the info screen has heard back from the service,
        // so the test waits for it.
        TestSupport.waitUntil(() -> info.findViewById(R.id.published).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.to_publish).getVisibility());
        // The publish date reads as two digits, two digits and four digits separated by slashes.
        assertTrue(((TextView) info.findViewById(R.id.date)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4}"));
        info.findViewById(R.id.view_on_web).performClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web link is the server base URI followed by themes/ and the service's theme id.
        assertEquals(server.baseUri() + "themes/" + themeId, web.getDataString());

        ThemeInfoActivity other = openInfo(list, 0);
        TestSupport.waitUntil(() -> other.findViewById(R.id.to_publish).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, other.findViewById(R.id.published).getVisibility());
    }

    @Test
    public void publishedThemeRenamedOrEditedIsPublishedAgain() throws Exception {
        ThemeListActivity list = newThemeOnList("Dawn", true);
        // Consuming Dawn's create notice here means the next await sees only what follows.
        awaitNotice();

        ThemeInfoActivity info = openInfo(list, 0);
        TestSupport.waitUntil(() -> info.findViewById(R.id.published).getVisibility() == View.VISIBLE);
        // Drops whatever notices the info screen's lookup produced, so the next await returns the
        // rename's notice.
        notices.clear();
        EditText name = (EditText) info.findViewById(R.id.edit_name);
        name.setText("Dusk");
        // Renaming a published theme and confirming publishes it again; the search by element id
        // must then return the new name.
        info.findViewById(R.id.confirm).performClick();
        AdobeKulerClient.KulerClientNotification renamed = awaitNotice();
        assertEquals(AdobeKulerClient.kKulerThemeCreatePass, renamed.notificationType);
        assertEquals("Dusk", search(renamed.theme.getThemeElementId()).getString("name"));

        // The row's edit button starts the color editor. Building it makes the client look the
        // theme up by asset id, which arrives as KulerThemeFoundByAssetId.
        row(list, 0).findViewById(R.id.edit_button).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        ColorThemeEditActivity editor = Robolectric.buildActivity(ColorThemeEditActivity.class, editIntent).setup().get();
        assertEquals(AdobeKulerClient.KulerThemeFoundByAssetId, awaitNotice().notificationType);
        editor.findViewById(R.id.Action_Done).performClick();
        // Hands the editor's result back to the list the way the system would; that result is what
        // makes the list republish the edited theme.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        AdobeKulerClient.KulerClientNotification edited = awaitNotice();
        assertEquals(AdobeKulerClient.kKulerThemeCreatePass, edited.notificationType);
        // The republished edit keeps the name Dusk from the earlier rename.
        assertEquals("Dusk", search(edited.theme.getThemeElementId()).getString("name"));
    }

    @Test
    public void aProfileWithoutAnExplicitZeroNeverAsksToMigrate() {
        // Waits until the client reports the migration count of 2 that the server was given in
        // setUp, then shows the list and lets it settle.
        TestSupport.waitUntil(() -> AdobeKulerClient.getSharedInstance().getNumOfThemesToMigrate() == 2);
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        TestSupport.idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes if no alert was shown at all, or if the latest one is not titled with the
        // migration string.
        assertTrue(latest == null || !list.getString(R.string.migration).equals(String.valueOf(shadowOf(latest).getTitle())));
    }

    /** The theme list as ThemeInfoActivity starts it for a new theme. */
    private static ThemeListActivity newThemeOnList(String name, boolean publish) {
        // These extras match what ThemeInfoActivity puts on its confirm intent. Tags holds one
        // empty string, which is what an empty tag field produces.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeListActivity.class)
                .putExtra("colors", COLORS).putExtra("tags", new String[] {""}).putExtra("themename", name).putExtra("publish", publish);
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class, intent).setup().get();
        // Idling runs the work the list posts on creation before the caller goes on to await
        // notices.
        TestSupport.idle();
        return list;
    }

    private static ThemeInfoActivity openInfo(ThemeListActivity list, int position) {
        // The row's info button starts ThemeInfoActivity; that started intent is then built into a
        // live activity.
        row(list, position).findViewById(R.id.info_button).performClick();
        return Robolectric.buildActivity(ThemeInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static View row(ThemeListActivity list, int position) {
        return TestSupport.laidOutRow((RecyclerView) list.findViewById(R.id.theme_listView), position);
    }

    private AdobeKulerClient.KulerClientNotification awaitNotice() {
        // Waits through TestSupport.waitUntil until the observer has added at least one notice,
        // then removes and returns the oldest.
        TestSupport.waitUntil(() -> !notices.isEmpty());
        return notices.remove(0);
    }

    /** The first theme the service finds for the asset id. */
    private static JSONObject search(String assetId) {
        // The query is a JSON object holding asset_id, URL-encoded into q. For example, id abc
        // gives q=%7B%22asset_id%22%3A%22abc%22%7D.
        try (InputStream in = new URL(server.baseUri() + "search?q="
                + URLEncoder.encode("{\"asset_id\":\"" + assetId + "\"}", "UTF-8")).openStream()) {
            // Only the first entry of themes is returned; an empty result throws, which turns into
            // a test failure.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("themes").getJSONObject(0);
        } catch (Exception e) {
            // Network and JSON errors are rethrown as AssertionError, so the helper can be called
            // inside lambdas without checked exceptions.
            throw new AssertionError(e);
        }
    }
}
