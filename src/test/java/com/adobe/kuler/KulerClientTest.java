/*
 * Tests AdobeKulerClient against the local theme service that TestSupport.server() returns. The
 * tests cover publishing, the id taken from the Location header, tag trimming, search by asset id,
 * deletion and a pending migration. The client reports each result as an Observer notification,
 * which the observer appends to notices. awaitNotice takes these in arrival order, so each test
 * reads them in the order it made its requests. What the service stored is checked with plain HTTP
 * calls through get and status, outside the client.
 */
package com.adobe.kuler;

import android.graphics.Color;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.activity.ThemeListActivity;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

import kuler.KulerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The theme service client against the replacement: create body, location id, tags, search, delete, pending migration. */
@RunWith(RobolectricTestRunner.class)
public class KulerClientTest {
    /**
     * Five swatches; the first, rgb(255, 128, 0), is expected back as the fractions 1.0, 128 / 255
     * ≈ 0.50196 and 0.0.
     */
    private static final int[] COLORS = {Color.rgb(255, 128, 0), Color.BLACK, Color.WHITE, Color.RED, Color.BLUE};

    private KulerServer server;
    private AdobeKulerClient client;
    private final List<AdobeKulerClient.KulerClientNotification> notices = new ArrayList<>();
    /**
     * Runs on whatever thread the client notifies from, so the tests wait for the list to fill
     * instead of reading it straight away.
     */
    private final Observer observer = (o, arg) -> notices.add((AdobeKulerClient.KulerClientNotification) arg);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The migration is set to pending with one theme before sign-in, so the client sees it
        // when it first asks the service.
        server.setMigration(true, 1);
        TestSupport.signIn();
        client = AdobeKulerClient.getSharedInstance();
        client.addObserver(observer);
    }

    @After
    public void tearDown() {
        // The observer is removed from the shared client so later tests do not add to this test's
        // list.
        client.deleteObserver(observer);
        TestSupport.signOut();
    }

    @Test
    public void publishSendsSwatchesNameAssetsThenTrimmedNonBlankTags() throws Exception {
        Locale.setDefault(Locale.GERMANY);   // a device that writes decimals with a comma
        // The tags " warm ", "  ", "" and "sea" are expected to end up as just "warm" and "sea":
        // trimmed, blanks dropped, order kept.
        AdobeColorTheme theme = theme("el 1", "Sunset", " warm ", "  ", "", "sea");
        client.publishToKuler(theme);
        AdobeKulerClient.KulerClientNotification notice = awaitNotice();
        assertEquals(AdobeKulerClient.kKulerThemeCreatePass, notice.notificationType);
        assertSame(theme, notice.theme);

        // The id comes from the location header: the service answers for it.
        JSONObject created = new JSONObject(get("themes/" + notice.themeId));
        assertEquals("Sunset", created.getString("name"));
        assertEquals("el 1", created.getJSONObject("assets").getString("assetid"));
        // libraryid is the theme's _libraryId set by the theme helper, and assetid is its element
        // id.
        assertEquals("lib-1", created.getJSONObject("assets").getString("libraryid"));
        JSONArray swatches = created.getJSONArray("swatches");
        assertEquals(5, swatches.length());
        assertEquals("rgb", swatches.getJSONObject(0).getString("mode"));
        // If the German locale had written the values with decimal commas, this JSON array would
        // not read as three numbers.
        JSONArray orange = swatches.getJSONObject(0).getJSONArray("values");
        assertEquals(3, orange.length());
        assertEquals(1.0, orange.getDouble(0), 1e-6);
        assertEquals(128 / 255.0, orange.getDouble(1), 1e-6);
        assertEquals(0.0, orange.getDouble(2), 1e-6);
        // Tags are stored after the create notice arrives, so they are polled, not read once.
        TestSupport.waitUntil(() -> get("themes/" + notice.themeId + "/tags").equals("[{\"value\":\"warm\"},{\"value\":\"sea\"}]"));
    }

    @Test
    public void searchEncodesTheAssetIdQuery() throws Exception {
        // The asset id holds a space and a plus, both of which must reach the service unchanged.
        client.publishToKuler(theme("urn:aaid a+b", "Query", "x"));
        String themeId = awaitNotice().themeId;

        client.getThemeInfoByAssetId("urn:aaid a+b");
        AdobeKulerClient.KulerClientNotification found = awaitNotice();
        assertEquals(AdobeKulerClient.KulerThemeFoundByAssetId, found.notificationType);
        assertEquals("urn:aaid a+b", found.assetId);
        assertEquals(themeId, found.themeId);
        assertEquals(server.baseUri() + "themes/" + themeId, found.url);

        // A prefix of the published id must not match, so the search compares the whole asset id.
        client.getThemeInfoByAssetId("urn:aaid a");
        AdobeKulerClient.KulerClientNotification missing = awaitNotice();
        assertEquals(AdobeKulerClient.KulerThemeNotFoundByAssetId, missing.notificationType);
        assertEquals("urn:aaid a", missing.assetId);
    }

    @Test
    public void deleteRemovesAPublishedTheme() throws Exception {
        AdobeColorTheme theme = theme("el-delete", "Gone", "x");
        client.publishToKuler(theme);
        String themeId = awaitNotice().themeId;

        client.deleteKulerTheme(theme, themeId);
        // Deletion finishes after the call returns, so the theme's address is polled until it
        // answers 404.
        TestSupport.waitUntil(() -> status("themes/" + themeId) == 404);
        client.getThemeInfoByAssetId("el-delete");
        assertEquals(AdobeKulerClient.KulerThemeNotFoundByAssetId, awaitNotice().notificationType);
    }

    @Test
    public void migrationZeroWithOneThemeIsPendingAndAskedInTheSingular() {
        ColorApplication.setShowCoachMark_lib(false);
        ColorApplication.setShowCoachMark_theme(false);
        AppController.getSharedInstance().getLibraryManager();
        // Waits for the client to learn from the service that one theme still needs migrating, as
        // set up in setUp.
        TestSupport.waitUntil(client::isMigrationPending);
        assertEquals(1, client.getNumOfThemesToMigrate());

        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        TestSupport.idle();
        // One theme to migrate selects the singular wording of the prompt.
        assertEquals(list.getString(R.string.migration_msg_singular), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Builds a theme from COLORS in library lib-1, with the given element id as its asset id, name
     * and tags.
     */
    private static AdobeColorTheme theme(String elementId, String name, String... tags) {
        AdobeColorTheme theme = new AdobeColorTheme(COLORS, true);
        theme.setThemeName(name);
        theme.setThemeElementId(elementId);
        theme._libraryId = "lib-1";
        theme.setThemeTags(Arrays.asList(tags));
        return theme;
    }

    private AdobeKulerClient.KulerClientNotification awaitNotice() {
        // Only waits for a notice to arrive; the caller checks its type.
        TestSupport.waitUntil(() -> !notices.isEmpty());
        // Removes the oldest notice, so notices from earlier requests must be consumed first.
        return notices.remove(0);
    }

    private int status(String path) {
        try {
            // getResponseCode returns 4xx and 5xx codes without throwing, which lets the delete
            // test poll for 404.
            return ((HttpURLConnection) new URL(server.baseUri() + path).openConnection()).getResponseCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private String get(String path) {
        // openStream throws for error statuses, so a missing path fails the test with an
        // AssertionError.
        try (InputStream in = new URL(server.baseUri() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
