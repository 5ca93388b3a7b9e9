/*
 * Robolectric tests that switch, create, rename, delete and leave libraries from the theme list
 * screen. Each test writes libraries with writeLibrary, starts the screen with start, and checks
 * both the LibraryManager and what the screen shows. start destroys any earlier controller, so
 * only one theme list runs at a time, and tearDown destroys the last one. openPopup opens the
 * toolbar's library popup and returns its list. menuItemVisible rebuilds the options menu before
 * reading an item, so the result reflects the current library.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.adobe.creativeapps.colorapp.TestSupport.row;
import static com.adobe.creativeapps.colorapp.TestSupport.snackbar;
import static com.adobe.creativeapps.colorapp.TestSupport.text;
import static com.adobe.creativeapps.colorapp.controller.LibraryManagerTest.root;
import static com.adobe.creativeapps.colorapp.controller.LibraryManagerTest.writeLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching, creating, renaming, deleting and leaving libraries from the theme list. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySwitchTest {
    /**
     * The single live theme list. start replaces it and tearDown destroys it.
     */
    private ActivityController<ThemeListActivity> controller;
    private LibraryManager lm;

    @Before
    public void setUp() {
        // Coach marks are skipped and migration info is turned off before any screen starts.
        TestSupport.signInWithoutCoachMarks();
        ColorApplication.setShowMigrationInfo(false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.signOut();
    }

    @Test
    public void theToolbarNameOpensThePopupAndAChosenLibraryBecomesCurrent() throws Exception {
        writeLibrary("a", "Autumn", 2000, "private", 10);
        writeLibrary("b", "Beach", 1000, "private", 20, 30);
        ThemeListActivity a = start();
        RecyclerView popup = openPopup(a);
        // Autumn is current, and the popup lists only the other libraries, so one row.
        assertEquals(1, popup.getAdapter().getItemCount());
        assertEquals("Beach", text(row(popup, 0), R.id.library_name));
        assertEquals("2 themes, 0 other items", text(row(popup, 0), R.id.library_meta_info));

        // Choosing Beach closes the popup, makes it current, renames the toolbar and reloads the
        // theme list. Beach's themes 20 and 30 are listed with T30 first.
        row(popup, 0).performClick();
        TestSupport.idle();
        assertFalse(a.popupWindow.isShowing());
        assertEquals("Beach", lm.getCurrentLibraryName());
        assertEquals("Beach", text(a, R.id.lib_name));
        RecyclerView themes = (RecyclerView) a.findViewById(R.id.theme_listView);
        assertEquals(2, themes.getAdapter().getItemCount());
        assertEquals("T30", text(row(themes, 0), R.id.theme_name));
    }

    @Test
    public void popupRowsSkipTheCurrentLibrary() throws Exception {
        writeLibrary("a", "A", 4000, "private");
        writeLibrary("b", "B", 3000, "private");
        writeLibrary("c", "C", 2000, "private");
        writeLibrary("d", "D", 1000, "private", 10);
        // The first start only fetches and idles the manager, so b can be made current before the
        // screen under test opens on it.
        start();
        lm.setCurrentLibrary(lm.getLibraryById("b"));
        ThemeListActivity a = start();
        RecyclerView popup = openPopup(a);
        // The popup skips the current library B and keeps A, C, D in order.
        assertEquals(3, popup.getAdapter().getItemCount());
        assertEquals("A", text(row(popup, 0), R.id.library_name));
        assertEquals("C", text(row(popup, 1), R.id.library_name));
        assertEquals("D", text(row(popup, 2), R.id.library_name));
        row(popup, 0).performClick();
        assertEquals("A", lm.getCurrentLibraryName());

        // After switching to A, A drops out of the popup and B returns as the first row.
        popup = openPopup(a);
        assertEquals("B", text(row(popup, 0), R.id.library_name));
        row(popup, 2).performClick();
        assertEquals("D", lm.getCurrentLibraryName());

        openPopup(a);
        a.popupWindow.dismiss();
        // The copy button on D's first theme starts LibraryListActivity. Row 0 there is picked,
        // and its result is fed back to the theme list by hand.
        row((RecyclerView) a.findViewById(R.id.theme_listView), 0).findViewById(R.id.copyTo_button).performClick();
        Intent copy = shadowOf(a).getNextStartedActivity();
        ActivityController<LibraryListActivity> copyTo = Robolectric.buildActivity(LibraryListActivity.class, copy).setup();
        row((RecyclerView) copyTo.get().findViewById(R.id.library_listView), 0).performClick();
        shadowOf(a).receiveResult(copy, Activity.RESULT_OK, shadowOf(copyTo.get()).getResultIntent());
        copyTo.pause().stop().destroy();
        TestSupport.idle();
        // After the copy result the toolbar shows A, the library chosen as target.
        assertEquals("A", text(a, R.id.lib_name));
        popup = openPopup(a);
        assertEquals("B", text(row(popup, 0), R.id.library_name));
        assertEquals("D", text(row(popup, 2), R.id.library_name));
        row(popup, 2).performClick();
        popup = openPopup(a);
        assertEquals("A", text(row(popup, 0), R.id.library_name));
        // A now holds one theme, the one copied from D.
        assertEquals("1 theme, 0 other items", text(row(popup, 0), R.id.library_meta_info));
    }

    @Test
    public void createALibraryFromThePopup() throws Exception {
        writeLibrary("a", "Autumn", 1000, "private", 10);
        ThemeListActivity a = start();
        openPopup(a);
        ((View) a.popupWindow.getContentView().findViewById(R.id.create_library)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View create = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText name = (EditText) dialog.findViewById(R.id.editText);
        // The create button stays disabled while the name is empty or only spaces.
        assertFalse(create.isEnabled());
        name.setText("   ");
        assertFalse(create.isEnabled());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);   // the keyboard's Done needs a name too
        // Done with a blank name creates nothing, so only Autumn exists.
        assertEquals(1, lm.getLibraries().size());
        name.setText("Winter");
        assertTrue(create.isEnabled());
        create.performClick();
        TestSupport.idle();
        assertEquals("Winter", lm.getCurrentLibraryName());
        assertEquals(2, lm.getLibraries().size());
        assertEquals("Winter", text(a, R.id.lib_name));
        // The new library is current and empty, so the no-theme alert shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noThemeAlert).getVisibility());

        openPopup(a);
        ((View) a.popupWindow.getContentView().findViewById(R.id.create_library)).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        name = (EditText) dialog.findViewById(R.id.editText);
        name.setText("Spring");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);   // closes the dialog, so it cannot create twice
        assertFalse(dialog.isShowing());
        TestSupport.idle();
        assertEquals("Spring", lm.getCurrentLibraryName());
        assertEquals(3, lm.getLibraries().size());
    }

    @Test
    public void renameTheCurrentLibrary() throws Exception {
        writeLibrary("a", "Autumn", 1000, "private", 10);
        ThemeListActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_rename);
        // Rename shows a toolbar prefilled with the current name.
        assertEquals(View.VISIBLE, a.findViewById(R.id.library_rename_toolbar).getVisibility());
        EditText name = (EditText) a.findViewById(R.id.edit_name);
        assertEquals("Autumn", name.getText().toString());
        name.setText("  ");
        a.findViewById(R.id.confirm).performClick();
        // A name of only spaces keeps the rename toolbar open and leaves the name unchanged.
        assertEquals(View.VISIBLE, a.findViewById(R.id.library_rename_toolbar).getVisibility());
        assertEquals("Autumn", lm.getCurrentLibraryName());

        name.setText("Fall");
        a.findViewById(R.id.confirm).performClick();
        TestSupport.idle();
        assertEquals("Fall", lm.getCurrentLibraryName());
        // A valid name hides the toolbar, updates the toolbar title and shows a snackbar.
        assertEquals(View.GONE, a.findViewById(R.id.library_rename_toolbar).getVisibility());
        assertEquals("Fall", text(a, R.id.lib_name));
        assertEquals("Library renamed", snackbar(a));
    }

    @Test
    public void deleteTheCurrentLibraryOrLeaveASharedOne() throws Exception {
        writeLibrary("a", "Autumn", 3000, "private", 10, 20);
        writeLibrary("s", "Shared", 2000, "sharedwithuser", 30);
        writeLibrary("b", "Beach", 1000, "private");
        ThemeListActivity a = start();
        // For a private current library only delete is offered, not leave.
        assertTrue(menuItemVisible(a, R.id.action_delete));
        assertFalse(menuItemVisible(a, R.id.action_leave));
        shadowOf(a).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the library and counts its items; Autumn's two themes give "2
        // items".
        assertEquals("Delete the library Autumn and its 2 items?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Deleting removes the library from the manager and its a.json file from storage. The
        // screen then starts the library list with a toast message extra.
        assertNull(lm.getLibraryById("a"));
        assertFalse(new File(root(), "a.json").exists());
        Intent libs = shadowOf(a).getNextStartedActivity();
        assertEquals(LibraryListActivity.class.getName(), libs.getComponent().getClassName());
        assertEquals("Library Autumn deleted", libs.getStringExtra("toastMessage"));

        // Shared, next in the order, becomes current. A library shared with the user offers leave
        // instead of delete.
        assertEquals("Shared", lm.getCurrentLibraryName());
        assertTrue(menuItemVisible(a, R.id.action_leave));
        assertFalse(menuItemVisible(a, R.id.action_delete));
        shadowOf(a).clickMenuItem(R.id.action_leave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(lm.getLibraryById("s"));
        // Leaving removes s, and Beach becomes current.
        assertEquals("Beach", lm.getCurrentLibraryName());
        assertFalse(menuItemVisible(a, R.id.action_delete));
    }

    @Test
    public void aLibraryDeletedElsewhereLeavesThePopup() throws Exception {
        writeLibrary("a", "Autumn", 3000, "private", 10);
        writeLibrary("b", "Beach", 2000, "private");
        writeLibrary("c", "Cove", 1000, "private");
        ThemeListActivity a = start();
        assertEquals("Beach", text(row(openPopup(a), 0), R.id.library_name));
        a.popupWindow.dismiss();

        // The file is deleted behind the manager's back, and forceSync plus idling must drop Beach
        // from the popup so only Cove remains.
        assertTrue(new File(root(), "b.json").delete());
        lm.forceSync();
        TestSupport.idle();
        RecyclerView popup = openPopup(a);
        assertEquals(1, popup.getAdapter().getItemCount());
        assertEquals("Cove", text(row(popup, 0), R.id.library_name));
    }

    /**
     * Fetches the manager and idles before building the screen, destroying any previous screen
     * first.
     */
    private ThemeListActivity start() {
        lm = AppController.getSharedInstance().getLibraryManager();
        TestSupport.idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(ThemeListActivity.class).setup();
        TestSupport.idle();
        return controller.get();
    }

    private static RecyclerView openPopup(ThemeListActivity a) {
        a.findViewById(R.id.library_name_toolbar).performClick();
        TestSupport.idle();
        // Fails at once if the toolbar name did not open the popup.
        assertTrue(a.popupWindow.isShowing());
        return (RecyclerView) a.popupWindow.getContentView().findViewById(R.id.lib_popup_listView);
    }

    private static boolean menuItemVisible(ThemeListActivity a, int id) {
        // Invalidating and idling lets the menu be prepared again for the current library before
        // the item is read from the toolbar's menu.
        a.supportInvalidateOptionsMenu();
        TestSupport.idle();
        return ((Toolbar) a.findViewById(R.id.theme_activity_toolbar)).getMenu().findItem(id).isVisible();
    }
}
