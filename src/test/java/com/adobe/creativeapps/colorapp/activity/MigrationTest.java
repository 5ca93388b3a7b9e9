/*
 * Robolectric tests for moving published themes into a library when the theme service reports a
 * pending migration. A local theme server is started once with a pending migration of 2 themes and
 * shared by both tests. setUp signs in, fetches the library manager and waits until the client
 * reports the migration as pending. One test accepts the question, picks a library in save-to mode
 * and checks the server's profile. The other stops the server mid-migration, checks the no-service
 * dialog, and restarts the server in finally so later tests still have one.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.kuler.AdobeKulerClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kuler.KulerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moving the user's published themes into a library when the theme service says a migration is pending. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * Static so the server outlives each test instance. It is created only on the first setUp.
     */
    private static KulerServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = TestSupport.server();
            // The count 2 is the number shown in the question "2 of your published themes…".
            server.setMigration(true, 2);
        }
        TestSupport.signInWithoutCoachMarks();
        AppController.getSharedInstance().getLibraryManager();
        TestSupport.waitUntil(() -> AdobeKulerClient.getSharedInstance().isMigrationPending());
    }

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    @Test
    public void themeListAsksOnceAndTheChosenLibraryStartsTheMigration() throws Exception {
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        TestSupport.idle();
        // The question is shown by the theme list as soon as it is set up and the looper idles.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.migration), shadowOf(ask).getTitle().toString());
        assertEquals("2 of your published themes can be moved into a library.", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(LibraryListActivity.class.getName(), pick.getComponent().getClassName());
        LibraryListActivity libraries = Robolectric.buildActivity(LibraryListActivity.class, pick).setup().get();
        assertEquals(libraries.getString(R.string.saveTo), libraries.getSupportActionBar().getTitle().toString());
        // After the dialog log is reset, a second theme list must not ask again while a migration
        // is already in hand.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ThemeListActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        row(libraries, 0).performClick();
        // The chosen library's result is delivered to the first list. The test waits until the
        // migration info flag clears, then the server profile must report migration "1".
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(libraries).getResultIntent());
        TestSupport.waitUntil(() -> !ColorApplication.shouldShowMigrationInfo());
        assertTrue(get("profile").contains("\"migration\":\"1\""));
    }

    @Test
    public void aFailedMigrationShowsTheNoServiceDialogAndTheQuestionComesBack() throws Exception {
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent pick = shadowOf(list).getNextStartedActivity();
        LibraryListActivity libraries = Robolectric.buildActivity(LibraryListActivity.class, pick).setup().get();
        row(libraries, 0).performClick();
        // Resetting the dialog log here makes the next dialog seen the failure dialog.
        ShadowAlertDialog.reset();

        // The server is stopped before the result arrives, so the migration request fails. finally
        // restarts it with the same pending migration even when the wait throws.
        server.stop();
        try {
            shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(libraries).getResultIntent());
            TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server = TestSupport.restartServer();
            server.setMigration(true, 2);
        }
        assertEquals(list.getString(R.string.no_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After a failure the migration info flag stays set, so a new theme list asks the question
        // again.
        assertTrue(ColorApplication.shouldShowMigrationInfo());

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ThemeListActivity.class).setup();
        assertEquals(list.getString(R.string.migration), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static View row(LibraryListActivity libraries, int position) {
        // laidOutRow is used for the library list's rows.
        return TestSupport.laidOutRow((RecyclerView) libraries.findViewById(R.id.library_listView), position);
    }

    private static String get(String path) throws Exception {
        // Reads the whole response from the server's base URI plus path as UTF-8.
        // try-with-resources closes the stream.
        try (InputStream in = new URL(server.baseUri() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
