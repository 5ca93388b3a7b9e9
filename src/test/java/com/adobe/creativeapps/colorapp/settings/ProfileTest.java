/*
 * Robolectric tests of the signed-in user's profile, shown both on the theme list's drawer page
 * (row 0) and in ProfileActivity. The tests check the name, role, company and location lines,
 * storage usage, plan text, the picture, editing and sign-out. Each test first sizes a file in its
 * own temporary folder to set the storage used. It then signs a user in with signInAs, which
 * passes a pipe-separated profile through a system property. Because the pages fill in
 * asynchronously, the tests poll with the local waitUntil, which advances the main looper clock.
 * The edit flows change that property, trigger the edit action and then pause and resume the
 * activity so the page reloads the new values.
 */
package com.adobe.creativeapps.colorapp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.activity.ColorAppTourActivity;
import com.adobe.creativeapps.colorapp.activity.ThemeListActivity;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.settings.activity.ProfileActivity;
import com.adobe.creativeapps.colorapp.utils.UserProfileHandler;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.adobe.creativeapps.colorapp.TestSupport.openDrawerRow;
import static com.adobe.creativeapps.colorapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Incremented on every signInAs call, so the three sign-ins in locationLineJoinsThePartsGiven
     * get the distinct ids user1, user2 and user3 at localhost.
     */
    private static int users;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder that storageUsed writes its used.bin file into; setUp makes a fresh one for each
     * test.
     */
    private File ccFiles;

    @Before
    public void setUp() throws Exception {
        // The folder path is published before any activity is built, so usage figures come only
        // from this test's file.
        ccFiles = tmp.newFolder("cc");
        System.setProperty("csdk.files.dir", ccFiles.getPath());
    }

    @Test
    public void drawerProfileShowsUserAndStorageEditsAndSignsOut() throws Exception {
        // A file of 512 × 1024 bytes is half of 2^20, which the drawer shows as "0.5MB / 2GB"
        // below.
        storageUsed(512 * 1024);
        // The fields in order, as the assertions below show: first name, last name, role, company,
        // city, region, country and picture URI.
        signInAs("Ann|Lee|Painter|Acme|Oslo|Viken|Norway|" + avatar(60, 40).toURI());
        ActivityController<ThemeListActivity> c = Robolectric.buildActivity(ThemeListActivity.class).setup();
        ThemeListActivity a = c.get();
        // Row 0 of the drawer is the profile page; its lines appear later, so they are polled
        // rather than read at once.
        openDrawerRow(a, 0);

        waitUntil(() -> text(a, R.id.profileNameTextView).equals("Ann Lee"));
        assertEquals("Painter\n", text(a, R.id.roleNameTextView));
        assertEquals("Acme\n", text(a, R.id.companyNameTextView));
        assertEquals("Oslo, Viken, Norway", text(a, R.id.addressTextView));
        // Storage usage is awaited on its own, since the name being shown does not imply the usage
        // line is filled.
        waitUntil(() -> text(a, R.id.cloud_info_usage).equals("0.5MB / 2GB"));
        ImageView picture = (ImageView) a.findViewById(R.id.profileAccountImageView);
        // CircleTransform crops the 60x40 picture to its centred 40x40 square before rounding it.
        waitUntil(() -> bitmap(picture) != null && bitmap(picture).getWidth() == 40 && bitmap(picture).getHeight() == 40);

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.theme_activity_toolbar);
        // The role is changed before the edit action, so the reload after the pause and resume
        // below reads "Sculptor".
        System.setProperty("behance.profile", "Ann|Lee|Sculptor|Acme|Oslo|Viken|Norway|");
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0));
        c.pause().resume(); // the edit workflow's screen covers the page and returns
        waitUntil(() -> text(a, R.id.roleNameTextView).equals("Sculptor\n"));

        // Sign-out first shows a confirmation dialog, which assertSignsOutToTour answers.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0));
        assertSignsOutToTour(a);
    }

    @Test
    public void cancellingTheSyncBeforeSignOutKeepsTheUserSignedIn() throws Exception {
        // Every field after the name is empty, so this user has no role, place or picture.
        signInAs("Eve|Ray|||||||");
        ThemeListActivity a = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        openDrawerRow(a, 0);
        AdobeLibraryManager.getSharedInstance().setSyncEnabled(false); // the sync does not end
        assertTrue(((Toolbar) a.findViewById(R.id.theme_activity_toolbar)).getMenu().performIdentifierAction(R.id.action_logout, 0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued work brings up a second dialog, whose positive button is Cancel.
        TestSupport.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Cancel
        // Moves the main looper clock 31 seconds ahead so any delayed sign-out work would have run
        // before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Sync is switched back on before the assertions, so it is restored even when one of them
        // fails.
        AdobeLibraryManager.getSharedInstance().setSyncEnabled(true);
        assertTrue(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
        assertFalse(a.isFinishing());
    }

    @Test
    public void profileActivityShowsUserFreePlanEditsAndSignsOut() throws Exception {
        storageUsed(512 * 1024);
        signInAs("Bo|Kim|Painter|Acme|Lyon|Rhone|France|");
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity a = c.get();

        waitUntil(() -> text(a, R.id.profileNameTextView).equals("Bo Kim"));
        assertEquals("Painter\n", text(a, R.id.roleNameTextView));
        assertEquals("Lyon, Rhone, France", text(a, R.id.addressTextView));
        // ProfileActivity writes usage as "0.5 MB of 2 GB used", unlike the drawer's "0.5MB / 2GB"
        // for the same file.
        waitUntil(() -> text(a, R.id.storageInfoTextView).equals("0.5 MB of 2 GB used"));
        assertEquals("Free plan", text(a, R.id.profileSubscriptionStatus));
        assertEquals("Creative Cloud", text(a, R.id.storageCloudName));
        ImageView picture = (ImageView) a.findViewById(R.id.profileAccountImageView);
        waitUntil(() -> bitmap(picture) != null); // the round placeholder: this form asks for the picture by user id

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.profile_toolbar);
        // As in the drawer test, the new role is set before the edit so the resumed page shows it.
        System.setProperty("behance.profile", "Bo|Kim|Sculptor|Acme|Lyon|Rhone|France|");
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0));
        c.pause().resume();
        waitUntil(() -> text(a, R.id.roleNameTextView).equals("Sculptor\n"));

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0));
        assertSignsOutToTour(a);
    }

    @Test
    public void storageFiguresAndPlanText() throws Exception {
        // 3 << 29 is 1,610,612,736 bytes, or 1.5 × 2^30; together with 512 × 1024 giving 0.5 MB,
        // this shows both pages use 1024-based units.
        storageUsed(3L << 29); // 1.5 GB of the free 2 GB plan
        signInAs("Cy|Ng|||||||");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitUntil(() -> text(a, R.id.storageInfoTextView).equals("1.5 GB of 2 GB used"));
        assertEquals("Free plan", text(a, R.id.profileSubscriptionStatus));

        // The same usage in the drawer's compact format.
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        openDrawerRow(list, 0);
        waitUntil(() -> text(list, R.id.cloud_info_usage).equals("1.5GB / 2GB"));
    }

    @Test
    public void locationLineJoinsThePartsGiven() throws Exception {
        // Empty location parts are dropped and the rest joined with ", ", so city Lyon and country
        // France give "Lyon, France".
        assertProfileLines("Di|One|||Lyon||France|", "", "", "Lyon, France");
        assertProfileLines("Di|Two|Painter||||Chile|", "Painter\n", "", "Chile");
        // With no role, company or place, all three lines are empty strings, with no trailing
        // newline.
        assertProfileLines("Di|Three|||||||", "", "", "");
    }

    private void assertProfileLines(String profile, String role, String company, String location) {
        signInAs(profile);
        // Turning the first pipe into a space and cutting at the next one gives the full name:
        // "Di|One|||..." becomes "Di One".
        String name = profile.replaceFirst("\\|", " ").split("\\|")[0];
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitUntil(() -> text(a, R.id.profileNameTextView).equals(name));
        assertEquals(role, text(a, R.id.roleNameTextView));
        assertEquals(company, text(a, R.id.companyNameTextView));
        assertEquals(location, text(a, R.id.addressTextView));
    }

    /** Confirms the sign-out dialog and checks the user is signed out, the profile cleared and the tour opened. */
    private void assertSignsOutToTour(Activity a) {
        // The latest dialog is the sign-out confirmation raised by the logout action just before.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.sign_out_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out completes asynchronously; the activity finishing marks its end.
        waitUntil(a::isFinishing);
        assertFalse(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
        // getNextStartedActivity returns the intent the page started after sign-out, which must
        // target the tour.
        assertEquals(ColorAppTourActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserProfileHandler.getSharedInstance().getUserProfile());
    }

    /** Signs a new local user in, so the profile stand-in reads the given profile afresh; the libraries start as after the tour. */
    private static void signInAs(String profile) {
        // The profile must be set before signIn, because that call is what reads it.
        System.setProperty("behance.profile", profile);
        System.setProperty("csdk.adobe.id", "user" + (++users) + "@localhost");
        TestSupport.signIn();
        LibraryManager.getSharedInstance();
    }

    private void storageUsed(long bytes) throws Exception {
        // Opening with "rw" creates the file if needed; setLength then gives it exactly this size,
        // growing or cutting an earlier one.
        try (RandomAccessFile f = new RandomAccessFile(new File(ccFiles, "used.bin"), "rw")) {
            f.setLength(bytes);
        }
    }

    /**
     * Writes a solid red w × h PNG; TemporaryFolder.newFile throws if avatar.png already exists,
     * so this can be called only once per test.
     */
    private File avatar(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = tmp.newFile("avatar.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Like TestSupport.waitUntil, but lets the clock run, for work posted with a delay (Picasso). */
    private static void waitUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, while the looper clock moves in 50 ms
        // steps on each round.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets background threads make progress between clock steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more here, so one that became true just at the deadline
        // still passes.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    private static Bitmap bitmap(ImageView v) {
        Drawable d = v.getDrawable();
        // Any other kind of drawable, or none, counts as no picture yet.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }
}
