/*
 * Drives the theme list screen under Robolectric against library files written to the local store,
 * and checks what the user sees and which screens it starts. Each test writes its libraries with
 * writeLibrary, launches the activity through start or startWithTheme, then clicks views and reads
 * back text, visibility, started intents and the library manager held in lm. Started screens are
 * only recorded, never run, so tests hand their replies back with receiveResult and check both the
 * outgoing intent and the effect of the reply. Every launched controller is kept in launched so
 * tearDown can destroy it before signing out.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.fragments.AboutAppFragment;
import com.adobe.creativeapps.colorapp.fragments.PreferencesFragment;
import com.adobe.creativeapps.colorapp.fragments.ProfileFragment;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowser;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.adobe.creativeapps.colorapp.TestSupport.launch;
import static com.adobe.creativeapps.colorapp.TestSupport.row;
import static com.adobe.creativeapps.colorapp.TestSupport.snackbar;
import static com.adobe.creativeapps.colorapp.TestSupport.text;
import static com.adobe.creativeapps.colorapp.controller.LibraryManagerTest.writeLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the theme list: first launch, palettes, theme actions, drawer, coach marks, floating buttons. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
    /**
     * Every controller created through launch is added here so tearDown can destroy them all, even
     * after a failing test.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    /**
     * Set by start, and directly by the first test, from the shared app controller; startWithTheme
     * leaves it alone, so a test that calls startWithTheme relies on an earlier start.
     */
    private LibraryManager lm;

    /**
     * Signs in through TestSupport and turns off the migration notice; coachMarksShowOnce switches
     * its coach mark flags on itself before relying on one.
     */
    @Before
    public void setUp() {
        TestSupport.signInWithoutCoachMarks();
        ColorApplication.setShowMigrationInfo(false);
    }

    /**
     * Activities are destroyed before sign-out so none is still alive while the signed-in state is
     * torn down.
     */
    @After
    public void tearDown() {
        TestSupport.destroyAll(launched);
        TestSupport.signOut();
    }

    /**
     * With no library file written, launching the list makes the manager create a library named My
     * Library; the progress dialog must already be dismissed, and the empty list shows the
     * no-theme alert.
     */
    @Test
    public void firstLaunchCreatesMyLibraryAndShowsTheNoThemeAlert() {
        lm = AppController.getSharedInstance().getLibraryManager();
        ThemeListActivity a = launch(launched, ThemeListActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("My Library", lm.getCurrentLibraryName());
        assertEquals("My Library", text(a, R.id.lib_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noThemeAlert).getVisibility());
    }

    @Test
    public void themesShowNewestFirstAsPalettesThatFoldOpenAndPullToRefreshSyncs() throws Exception {
        // Themes stamped 10, 30, 20 are stored in that order, so newest first gives rows T30, T20,
        // T10.
        writeLibrary("lib1", "Brights", 1000, "private", 10, 30, 20);
        ThemeListActivity a = start();
        assertEquals("Brights", text(a, R.id.lib_name));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.noThemeAlert).getVisibility());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.theme_listView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("T30", text(row(list, 0), R.id.theme_name));
        assertEquals("T20", text(row(list, 1), R.id.theme_name));
        ColorThemeView palette = (ColorThemeView) row(list, 0).findViewById(R.id.paletteView);
        // writeLibrary gives swatch i of a theme stamped t red (t+i)%256, green 0, blue 255: for t
        // = 30, swatch 0 is 0xff1e00ff (30 = 0x1e) and swatch 4 is 0xff2200ff (34 = 0x22).
        assertEquals(0xff1e00ff, palette.getColors()[0]);
        assertEquals(0xff2200ff, palette.getColors()[4]);

        // A click folds the palette; one second of main-looper time lets its horizontal scale
        // settle at the minimum, and the controller records the folded theme's element id.
        palette.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ColorThemeView.MIN_SCALE_X, palette.getScaleX(), 0.001f);
        assertEquals("e30", AppController.getSharedInstance().getLastFoldedViewId());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.swipe_layout);
        // The drag starts a refresh; the spinner's animation end is then reported by hand, and
        // after idling the sync has finished and the spinner is off.
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        endSpinnerAnimation(refresh);
        TestSupport.idle();
        assertFalse(refresh.isRefreshing());

        // a three-colour theme shows three swatches, none left from the row bound before it
        lm.addThemeToCurrentLibrary(new AdobeColorTheme(new int[]{0xffff0000, 0xff00ff00, 0xff0000ff}, true));
        // The added theme is the newest, so after idling it is bound to row 0.
        TestSupport.idle();
        int[] three = ((ColorThemeView) row(list, 0).findViewById(R.id.paletteView)).getColors();
        assertEquals(0xff0000ff, three[2]);
        assertEquals(0, three[3]);
        assertEquals(0, three[4]);
    }

    /**
     * Mine (modified 2000) is later than Other (1000), so Mine opens as the current library with
     * rows T20, T10; Other is the empty target of the copy.
     */
    @Test
    public void themeActionsStartInfoEditCopyAndDelete() throws Exception {
        writeLibrary("lib1", "Mine", 2000, "private", 10, 20);
        writeLibrary("lib2", "Other", 1000, "private");
        ThemeListActivity a = start();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.theme_listView);

        // The info button passes the row's element id, name and colours in one bundle; 0xff1400ff
        // is swatch 0 of T20, red 20 = 0x14.
        row(list, 0).findViewById(R.id.info_button).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeInfoActivity.class.getName(), info.getComponent().getClassName());
        Bundle infoExtras = info.getBundleExtra("ExistingTheme_Info");
        assertEquals("e20", infoExtras.getString("ElementId"));
        assertEquals("T20", infoExtras.getString("ThemeName"));
        assertEquals(0xff1400ff, infoExtras.getIntArray("ColorArray")[0]);

        // An image path is stored for e20 first so the edit result can be checked to carry it over
        // to the theme's new element id.
        ColorApplication.storeThemeImagePathURIPreference("e20", "/images/source.jpg");
        row(list, 0).findViewById(R.id.edit_button).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorThemeEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(5, edit.getIntExtra("colorNum", 0));
        assertEquals("e20", edit.getStringExtra("themeAssetId"));
        assertEquals("edit", edit.getStringExtra("mode"));
        // The edit screen's reply: colour i is opaque grey i * 0x111111, so colour 4 is
        // 0xff444444, with base index 4.
        Intent edited = new Intent().putExtra("colorNum", 5).putExtra("baseIndex", 4);
        for (int i = 0; i < 5; i++) {
            edited.putExtra("color" + i, 0xff000000 | (i * 0x111111));
        }
        // Saving an edit replaces the theme rather than adding one: the count stays 2, the updated
        // theme is newest and so first, and the image path moves from e20 to the new element id.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, edited);
        AdobeColorTheme updated = (AdobeColorTheme) lm.getCurrentLibraryThemes().get(0);
        assertEquals(2, lm.countThemesInCurrentLibrary());
        assertEquals(0xff444444, updated._colors.get(4).getColor());
        assertEquals(4, updated._baseColorIndex);
        assertEquals("/images/source.jpg", ColorApplication.getThemeImagePathURIPreference(updated.getThemeElementId(), null));
        assertNull(ColorApplication.getThemeImagePathURIPreference("e20", null));

        // After the edit, row 0 holds the updated theme and row 1 holds T10, which is copied into
        // Other.
        row(list, 1).findViewById(R.id.copyTo_button).performClick();
        Intent copy = shadowOf(a).getNextStartedActivity();
        assertEquals(LibraryListActivity.class.getName(), copy.getComponent().getClassName());
        assertTrue(copy.getBooleanExtra("Theme_Copy_Case", false));
        // The library picker's reply names lib2 by id; the snackbar names it by its display name.
        shadowOf(a).receiveResult(copy, Activity.RESULT_OK, new Intent().putExtra("LibraryId", "lib2"));
        assertEquals(1, lm.countThemesInLibrary(lm.getLibraryById("lib2")));
        assertEquals("Theme copied to Other", snackbar(a));

        // Deleting asks for confirmation first; only the positive button removes T10, leaving the
        // updated theme as the single one.
        row(list, 1).findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this theme?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, lm.countThemesInCurrentLibrary());
        assertEquals(1, lm.countThemesInLibrary(lm.getCurrentLibrary()));
        assertEquals("Theme deleted", snackbar(a));
    }

    /**
     * Copy messages cut the 26-letter name to its first 24 letters plus an ellipsis, so
     * abcdefghijklmnopqrstuvwxyz shows as abcdefghijklmnopqrstuvwx..., while the delete message
     * keeps a 25-letter name whole.
     */
    @Test
    public void libraryNamesLongerThan25CharactersAreShortenedInMessages() throws Exception {
        writeLibrary("lib1", "Mine", 3000, "private", 10);
        writeLibrary("lib2", "abcdefghijklmnopqrstuvwxyz", 2000, "private");
        writeLibrary("lib3", "abcdefghijklmnopqrstuvwxy", 1000, "private");
        ThemeListActivity a = start();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.theme_listView);
        row(list, 0).findViewById(R.id.copyTo_button).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("LibraryId", "lib2"));
        assertEquals("Theme copied to abcdefghijklmnopqrstuvwx...", snackbar(a));

        // Making lib3 current and deleting it from the menu ends on another started screen that
        // carries the message as its toastMessage extra.
        lm.setCurrentLibrary(lm.getLibraryById("lib3"));
        shadowOf(a).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Library abcdefghijklmnopqrstuvwxy deleted",
                shadowOf(a).getNextStartedActivity().getStringExtra("toastMessage"));
    }

    /**
     * Drawer rows 0, 2 and 3 each swap the theme list for their page in the fragment container and
     * set the title; back must restore the list and hide the container, checked for every row in
     * turn.
     */
    @Test
    public void drawerRowsShowTheirPagesAndBackReturnsToTheList() throws Exception {
        writeLibrary("lib1", "Mine", 1000, "private", 10);
        ThemeListActivity a = start();
        RecyclerView drawer = (RecyclerView) a.findViewById(R.id.left_drawer);
        int[] rows = {0, 2, 3};
        Class<?>[] pages = {ProfileFragment.class, AboutAppFragment.class, PreferencesFragment.class};
        String[] titles = {"Profile", "About", "Settings"};
        for (int i = 0; i < rows.length; i++) {
            row(drawer, rows[i]).performClick();
            TestSupport.idle();
            assertEquals(View.VISIBLE, a.findViewById(R.id.drawer_fragment_container).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.main_theme_container).getVisibility());
            assertTrue(pages[i].isInstance(a.getSupportFragmentManager().findFragmentById(R.id.drawer_fragment_container)));
            assertEquals(titles[i], text(a, R.id.subview_fragment));
            assertEquals(View.GONE, a.findViewById(R.id.subview_theme_list).getVisibility());
            a.onBackPressed();
            TestSupport.idle();
            assertEquals(View.VISIBLE, a.findViewById(R.id.main_theme_container).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.subview_theme_list).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.drawer_fragment_container).getVisibility());
        }

        // Row 5 opens a chooser wrapped around a mailto send intent for feedback.
        row(drawer, 5).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("colorapp-feedback@localhost", mail.getData().getSchemeSpecificPart());
    }

    /**
     * The library coach mark appears on the first window focus and clears its flag, so a second
     * launch shows none. The theme coach mark appears when the list is started with a finished
     * theme, and that theme is saved only once the library screen opened from the coach mark
     * replies, whether with LibChanged or cancelled.
     */
    @Test
    public void coachMarksShowOnce() throws Exception {
        writeLibrary("lib1", "Mine", 1000, "private", 10);
        ColorApplication.setShowCoachMark_lib(true);
        ThemeListActivity a = start();
        a.onWindowFocusChanged(true);
        TestSupport.idle();
        assertEquals("Your libraries", text(a, R.id.coach_mark_title));
        assertFalse(ColorApplication.shouldShowCoachMark_lib());
        ThemeListActivity again = start();
        again.onWindowFocusChanged(true);
        TestSupport.idle();
        assertNull(again.findViewById(R.id.coach_mark_title));

        ColorApplication.setShowCoachMark_theme(true);
        ThemeListActivity created = startWithTheme("Fresh");
        // Only T10 so far: Fresh is not yet saved while its coach mark is up.
        assertEquals(1, lm.countThemesInCurrentLibrary());
        // Child 1 of the content view is the overlay placed over the activity's own layout at
        // child 0.
        View coach = ((ViewGroup) created.findViewById(android.R.id.content)).getChildAt(1);
        assertNotNull(coach);
        coach.performClick();
        Intent libs = shadowOf(created).getNextStartedActivity();
        assertEquals(LibraryListActivity.class.getName(), libs.getComponent().getClassName());
        // A LibChanged reply saves Fresh as the newest theme, making two.
        shadowOf(created).receiveResult(libs, Activity.RESULT_OK, new Intent().putExtra("mode", LibraryListActivity.kMODE_LibChanged));
        assertEquals(2, lm.countThemesInCurrentLibrary());
        assertEquals("Fresh", ((AdobeColorTheme) lm.getCurrentLibraryThemes().get(0))._label);

        ColorApplication.setShowCoachMark_theme(true);
        ThemeListActivity backed = startWithTheme("Backed");
        ((ViewGroup) backed.findViewById(android.R.id.content)).getChildAt(1).performClick();
        // A cancelled reply with no data also saves the theme, making three.
        shadowOf(backed).receiveResult(shadowOf(backed).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(3, lm.countThemesInCurrentLibrary());
        assertEquals("Backed", ((AdobeColorTheme) lm.getCurrentLibraryThemes().get(0))._label);

        // The theme coach flag was cleared by its first showing, so no overlay is added (the
        // content view keeps one child) and Second is saved at once.
        ThemeListActivity second = startWithTheme("Second");
        assertEquals(1, ((ViewGroup) second.findViewById(android.R.id.content)).getChildCount());
        assertEquals(4, lm.countThemesInCurrentLibrary());
    }

    /**
     * Each floating button starts a different image source; the gallery and cloud replies are
     * handed back to check that both lead to the image screen with the right LocalMedia flag.
     */
    @Test
    public void floatingButtonsOpenCameraGalleryAndCloudFiles() throws Exception {
        writeLibrary("lib1", "Mine", 1000, "private", 10);
        ThemeListActivity a = start();
        a.findViewById(R.id.OpenCamera).performClick();
        assertEquals(CameraCaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.OpenGallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        Intent ready = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageReadyActivity.class.getName(), ready.getComponent().getClassName());
        assertTrue(ready.getBooleanExtra("LocalMedia", false));
        assertEquals("content://images/1", ready.getStringExtra("LocalImageUri"));

        // A one-byte photo.png is placed in a cache folder whose path reaches the asset browser
        // through a system property, set only while the browser is launched and cleared right
        // after so it does not reach other tests.
        File dir = new File(a.getCacheDir(), "ccfiles");
        dir.mkdirs();
        Files.write(new File(dir, "photo.png").toPath(), new byte[]{1});
        System.setProperty("csdk.files.dir", dir.getPath());
        a.findViewById(R.id.OpenCC).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        // The started intent is only recorded, so the browser is launched here from it and kept in
        // launched for teardown.
        AdobeUXAssetBrowserActivity browser = launch(launched, AdobeUXAssetBrowserActivity.class, browse);
        System.clearProperty("csdk.files.dir");
        // The browser's file list is the first child of its content view; clicking item 0 selects
        // photo.png and sets the browser's result.
        ListView files = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        files.performItemClick(files.getChildAt(0), 0, 0);
        // The browser's result code and intent are passed back to the list by hand, which then
        // starts the image screen with LocalMedia false and the selected path.
        shadowOf(a).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        TestSupport.idle();
        Intent fromCloud = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageReadyActivity.class.getName(), fromCloud.getComponent().getClassName());
        assertFalse(fromCloud.getBooleanExtra("LocalMedia", true));
        assertTrue(fromCloud.getStringExtra(AdobeUXAssetBrowser.EXTRA_SELECTED_PATH).endsWith("photo.png"));
    }

    /**
     * Idling before the launch lets work queued by the freshly fetched manager run first; idling
     * after lets the list's own queued work run before the test reads views.
     */
    private ThemeListActivity start() {
        lm = AppController.getSharedInstance().getLibraryManager();
        TestSupport.idle();
        ThemeListActivity a = launch(launched, ThemeListActivity.class, null);
        TestSupport.idle();
        return a;
    }

    /** The theme list as an image screen starts it with a finished theme. */
    private ThemeListActivity startWithTheme(String name) {
        // Five colours, one tag, the theme name and a publish flag of false make up the finished
        // theme; afterwards the main looper is advanced by only 200 ms rather than idled fully.
        Intent intent = new Intent().putExtra("colors", new int[]{1, 2, 3, 4, 5}).putExtra("tags", new String[]{"t"})
                .putExtra("themename", name).putExtra("publish", false);
        ThemeListActivity a = launch(launched, ThemeListActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return a;
    }

    /** Robolectric runs the spinner's view animation without the draw pass that reports its end to the view. */
    private static void endSpinnerAnimation(ViewGroup refresh) throws Exception {
        // onAnimationEnd is protected on View, so it is reached by reflection; the spinner child
        // is matched by simple class name rather than by type, and every child with that name gets
        // the call.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }

    /**
     * A down at y 10, moves to 60 and then 200, and a lift there, all at x 100 and 10 ms apart: a
     * 190-pixel downward drag made in two steps.
     */
    private static void pullDown(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
    }
}
