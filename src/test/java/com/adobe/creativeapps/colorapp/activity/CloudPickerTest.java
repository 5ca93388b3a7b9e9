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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud picker, normal (from the app) and special (right after sign-in with several clouds). */
@RunWith(RobolectricTestRunner.class)
public class CloudPickerTest {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void twoClouds() {
        TestSupport.signOut();
        System.setProperty("csdk.clouds", "Alpha,Beta:private");
    }

    @After
    public void closeAll() {
        for (ActivityController<? extends Activity> c : opened) {
            c.pause().stop().destroy();
        }
        TestSupport.signOut();
        System.clearProperty("csdk.clouds");
    }

    @Test
    public void pickerListsCloudsAndChoosingOneMovesTheLibraries() throws Exception {
        TestSupport.signIn();
        LibraryManager libraries = LibraryManager.getSharedInstance();
        libraries.createLibraryWithName("Kept in Alpha");
        TestSupport.idle();
        assertTrue(libraryNames(libraries).contains("Kept in Alpha"));
        AtomicInteger defaultChanges = count(AdobeInternalNotificationID.AdobeCloudManagerDefaultCloudUpdatedNotification);
        Intent normal = new Intent(RuntimeEnvironment.getApplication(), CloudPickerActivity.class);

        Activity picker = open(normal);
        assertRow(picker, 0, "Alpha", true);
        assertRow(picker, 1, "Beta", false);

        // The current default: the picker just closes.
        row(picker, 0).performClick();
        TestSupport.idle();
        assertTrue(picker.isFinishing());
        assertEquals(0, defaultChanges.get());

        // Another cloud becomes the default and the libraries come from its folder.
        picker = open(normal);
        row(picker, 1).performClick();
        TestSupport.idle();
        assertTrue(picker.isFinishing());
        assertEquals(1, defaultChanges.get());
        assertEquals("Beta", AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getName());
        assertFalse(libraryNames(libraries).contains("Kept in Alpha"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void specialModeOpensCameraOnChoiceAndSignsOutOnBack() throws Exception {
        Activity tour = open(new Intent(RuntimeEnvironment.getApplication(), ColorAppTourActivity.class));
        tour.findViewById(R.id.tourActivityLoginBtn).performClick();
        TestSupport.idle();
        Intent special = nextStarted(CloudPickerActivity.class);

        Activity picker = open(special);
        assertRow(picker, 0, "Alpha", false);
        assertRow(picker, 1, "Beta", false);
        row(picker, 1).performClick();
        TestSupport.idle();
        assertEquals("Beta", AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getName());
        nextStarted(CameraCaptureActivity.class);

        AtomicInteger signOuts = count(AdobeInternalNotificationID.AdobeAuthLogoutNotification);
        picker = open(special);
        picker.onBackPressed();
        picker.onBackPressed();
        TestSupport.idle();
        assertFalse(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
        assertEquals(1, signOuts.get());
        nextStarted(ColorAppTourActivity.class);
    }

    private static void assertRow(Activity picker, int position, String name, boolean checked) {
        View row = row(picker, position);
        assertEquals(name, ((TextView) row.findViewById(R.id.cloud_name)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.cloud_icon_image);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(position == 0, icon.getDrawable() != null); // the bundled icon for the public cloud
        assertEquals(checked ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.Default_Cloud_selector).getVisibility());
    }

    private static View row(Activity picker, int position) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.clouds_listView);
        assertEquals(2, list.getAdapter().getItemCount());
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
        Observer counter = (o, data) -> n.incrementAndGet();
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(id, counter);
        return n;
    }

    private static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the intent names, after destroying the finished ones as the system would. */
    private Activity open(Intent intent) throws Exception {
        for (ActivityController<? extends Activity> c : new ArrayList<>(opened)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                opened.remove(c);
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        TestSupport.idle();
        return c.get();
    }
}
