/*
 * Robolectric tests for the cloud picker against two clouds named Alpha and Beta, supplied through
 * the csdk.clouds system property. Each test starts signed out. Every activity is opened through
 * TestSupport.open into the opened list, and closeAll destroys them, signs out and clears the
 * property. Rows are read from the RecyclerView by row(), which also asserts there are exactly
 * two, and assertRow checks each row's name, icon and check mark. count() subscribes to a
 * notification id so a test can tell how often a default-cloud change or a logout was posted.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import static com.adobe.creativeapps.colorapp.TestSupport.assertNextStarted;
import static com.adobe.creativeapps.colorapp.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud picker, normal (from the app) and special (right after sign-in with several clouds). */
@RunWith(RobolectricTestRunner.class)
public class CloudPickerTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void twoClouds() {
        TestSupport.signOut();
        // Alpha is expected at position 0 and Beta at position 1.
        System.setProperty("csdk.clouds", "Alpha,Beta:private");
    }

    @After
    public void closeAll() {
        TestSupport.destroyAll(opened);
        TestSupport.signOut();
        // Cleared so the two clouds do not carry over into other test classes in the same JVM.
        System.clearProperty("csdk.clouds");
    }

    @Test
    public void pickerListsCloudsAndChoosingOneMovesTheLibraries() throws Exception {
        // Signed out, the refresh fails: the loading dialog goes and a message says so.
        Activity failed = open(opened, new Intent(RuntimeEnvironment.getApplication(), CloudPickerActivity.class));
        // Signed out, the refresh fails: the loading dialog is dismissed and the no_network toast
        // shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(failed.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // Signed in, with Alpha the default; the library is created there so the later switch can
        // show that it disappears.
        TestSupport.signIn();
        LibraryManager libraries = LibraryManager.getSharedInstance();
        libraries.createLibraryWithName("Kept in Alpha");
        TestSupport.idle();
        assertTrue(libraryNames(libraries).contains("Kept in Alpha"));
        // Subscribed before the picker opens, so only default changes made through the picker are
        // counted.
        AtomicInteger defaultChanges = count(AdobeInternalNotificationID.AdobeCloudManagerDefaultCloudUpdatedNotification);
        Intent normal = new Intent(RuntimeEnvironment.getApplication(), CloudPickerActivity.class);

        Activity picker = open(opened, normal);
        assertRow(picker, 0, "Alpha", true);
        assertRow(picker, 1, "Beta", false);

        // The current default: the picker just closes.
        row(picker, 0).performClick();
        TestSupport.idle();
        assertTrue(picker.isFinishing());
        // Choosing the current default posts no default-cloud notification.
        assertEquals(0, defaultChanges.get());

        // Another cloud becomes the default and the libraries come from its folder.
        picker = open(opened, normal);
        row(picker, 1).performClick();
        TestSupport.idle();
        assertTrue(picker.isFinishing());
        assertEquals(1, defaultChanges.get());
        assertEquals("Beta", AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getName());
        // After the switch the library list is reloaded from Beta, so the library made in Alpha is
        // gone.
        assertFalse(libraryNames(libraries).contains("Kept in Alpha"));
        // In normal mode a choice only finishes the picker and starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void specialModeOpensCameraOnChoiceAndSignsOutOnBack() throws Exception {
        Activity tour = open(opened, new Intent(RuntimeEnvironment.getApplication(), ColorAppTourActivity.class));
        tour.findViewById(R.id.tourActivityLoginBtn).performClick();
        TestSupport.idle();
        // Signing in from the tour with two clouds starts the picker; its intent is reopened below
        // as the special mode.
        Intent special = assertNextStarted(CloudPickerActivity.class);

        Activity picker = open(opened, special);
        // In special mode neither row is checked.
        assertRow(picker, 0, "Alpha", false);
        assertRow(picker, 1, "Beta", false);
        row(picker, 1).performClick();
        TestSupport.idle();
        assertEquals("Beta", AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getName());
        // In special mode a choice moves on to the camera screen.
        assertNextStarted(CameraCaptureActivity.class);

        AtomicInteger signOuts = count(AdobeInternalNotificationID.AdobeAuthLogoutNotification);
        picker = open(opened, special);
        // Back is pressed twice; exactly one logout must result, followed by a return to the tour.
        picker.onBackPressed();
        picker.onBackPressed();
        TestSupport.idle();
        assertFalse(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
        assertEquals(1, signOuts.get());
        assertNextStarted(ColorAppTourActivity.class);
    }

    private static void assertRow(Activity picker, int position, String name, boolean checked) {
        View row = row(picker, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.cloud_name)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.cloud_icon_image);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(position == 0, icon.getDrawable() != null); // the bundled icon for the public cloud
        // An unchecked row keeps its selector INVISIBLE rather than GONE.
        assertEquals(checked ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.Default_Cloud_selector).getVisibility());
    }

    private static View row(Activity picker, int position) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.clouds_listView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Returns null if the row is not laid out, so both rows must fit on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> libraryNames(LibraryManager libraries) {
        List<String> names = new ArrayList<>();
        for (Object library : libraries.getLibraries()) {
            names.add(libraries.getLibraryName(library));
        }
        return names;
    }

    private static AtomicInteger count(AdobeInternalNotificationID id) {
        AtomicInteger n = new AtomicInteger();
        // Counts every notification with this id posted after registration; the observer stays
        // registered.
        Observer counter = (o, data) -> n.incrementAndGet();
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(id, counter);
        return n;
    }
}
