/*
 * Robolectric tests for the library list screen in its normal, copy ("Theme_Copy_Case") and
 * save-to ("Kuler_Case") modes, its collaborate mark, and the collaboration screen. setUp signs in
 * and writes three libraries: Autumn (id a, two themes), Shared (id s, shared with the user, one
 * theme) and Beach (id b, empty). The lists show them in that order. Screens are started through
 * TestSupport.launch, which records their controllers so tearDown can destroy them before signing
 * out. observers reads the manager's private Observable by reflection to check that closed screens
 * stop observing.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import static com.adobe.creativeapps.colorapp.TestSupport.launch;
import static com.adobe.creativeapps.colorapp.TestSupport.row;
import static com.adobe.creativeapps.colorapp.TestSupport.text;
import static com.adobe.creativeapps.colorapp.controller.LibraryManagerTest.writeLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library list in its three modes, its collaborate entry, and the collaboration screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListTest {
    /**
     * Every controller started through launch. A test that destroys one itself must also remove it
     * from this list.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    /**
     * Taken from the shared controller only after the libraries are written, then the main looper
     * is idled before any test runs.
     */
    private LibraryManager lm;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        writeLibrary("a", "Autumn", 3000, "private", 10, 20);
        writeLibrary("s", "Shared", 2000, "sharedwithuser", 30);
        writeLibrary("b", "Beach", 1000, "private");
        lm = AppController.getSharedInstance().getLibraryManager();
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        TestSupport.destroyAll(launched);
        TestSupport.signOut();
    }

    @Test
    public void listsLibrariesWithThemeCountsAndSwitchesOrCreatesInNormalMode() throws Exception {
        LibraryListActivity a = launch(launched, LibraryListActivity.class, new Intent());
        // others counts the observers that do not belong to this screen, assuming the screen
        // registers exactly one. After all screens are destroyed, the count must fall back to this
        // value.
        int others = observers() - 1;
        assertEquals("Libraries", a.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.library_listView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Autumn", text(row(list, 0), R.id.library_name));
        // The meta line counts themes with singular and plural forms: Autumn's two theme numbers
        // give "2 themes", Shared's one gives "1 theme".
        assertEquals("2 themes, 0 other items", text(row(list, 0), R.id.library_meta_info));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.def_lib_mark).getVisibility());
        assertEquals("Shared", text(row(list, 1), R.id.library_name));
        assertEquals("1 theme, 0 other items", text(row(list, 1), R.id.library_meta_info));

        // In normal mode, tapping Beach makes it the current library and finishes with RESULT_OK
        // and mode kMODE_LibChanged.
        row(list, 2).performClick();
        assertEquals("Beach", lm.getCurrentLibraryName());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(LibraryListActivity.kMODE_LibChanged, shadowOf(a).getResultIntent().getStringExtra("mode"));

        LibraryListActivity b = launch(launched, LibraryListActivity.class, new Intent());
        // Creating from the add menu also finishes the screen, this time with mode
        // kMODE_NewLibrary, and the new library becomes current.
        shadowOf(b).clickMenuItem(R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.editText);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);   // the keyboard's Done needs a name too
        assertFalse(b.isFinishing());
        name.setText("Winter");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        assertTrue(b.isFinishing());
        assertEquals("Winter", lm.getCurrentLibraryName());
        assertEquals(LibraryListActivity.kMODE_NewLibrary, shadowOf(b).getResultIntent().getStringExtra("mode"));

        TestSupport.destroyAll(launched);   // closed screens no longer observe the libraries
        launched.clear();
        assertEquals(others, observers());
    }

    /**
     * Reflection on the field named "_observable" throws if that field is renamed or removed.
     */
    private int observers() throws Exception {
        Field f = LibraryManager.class.getDeclaredField("_observable");
        f.setAccessible(true);
        return ((Observable) f.get(lm)).countObservers();
    }

    @Test
    public void copyAndMigrationModesReturnTheChosenLibraryId() {
        // The screen is paused, stopped, restarted and resumed before the row is tapped, so the
        // click is handled after a restart. Row 2 is Beach, so the returned LibraryId is "b".
        LibraryListActivity copy = launch(launched, LibraryListActivity.class, new Intent().putExtra("Theme_Copy_Case", true));
        assertEquals("Copy to", copy.getSupportActionBar().getTitle());
        launched.get(0).pause().stop().restart().resume();
        row((RecyclerView) copy.findViewById(R.id.library_listView), 2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(copy).getResultCode());
        assertEquals("b", shadowOf(copy).getResultIntent().getStringExtra("LibraryId"));
        // The controller is removed from launched here so tearDown does not destroy it a second
        // time. Index 0 works because it is the only one recorded.
        launched.remove(0).pause().stop().destroy();

        // In save-to mode, creating a library returns the new library's id, which must resolve to
        // the name just typed.
        LibraryListActivity migrate = launch(launched, LibraryListActivity.class, new Intent().putExtra("Kuler_Case", true));
        assertEquals("Save to", migrate.getSupportActionBar().getTitle());
        launched.get(0).pause().stop().restart().resume();
        createLibrary(migrate, "Imported");
        String id = shadowOf(migrate).getResultIntent().getStringExtra("LibraryId");
        assertEquals("Imported", lm.getLibraryName(lm.getLibraryById(id)));
    }

    @Test
    public void collaborateEntryOpensTheCollaborationScreenForItsLibrary() {
        LibraryListActivity a = launch(launched, LibraryListActivity.class, new Intent());
        // Only the shared library's row is expected to show this mark. Tapping it starts
        // LibCollaboration with that library's id.
        View shared = row((RecyclerView) a.findViewById(R.id.library_listView), 1).findViewById(R.id.shared_lib_mark);
        assertEquals(View.VISIBLE, shared.getVisibility());
        shared.performClick();
        Intent collab = shadowOf(a).getNextStartedActivity();
        assertEquals(LibCollaboration.class.getName(), collab.getComponent().getClassName());
        assertEquals("s", collab.getStringExtra(LibCollaboration.LIBRARY_ID));

        LibCollaboration screen = launch(launched, LibCollaboration.class, collab);
        assertEquals("Shared", text(screen.findViewById(android.R.id.content), R.id.collab_library_name));
        assertEquals("This library is shared with you", text(screen.findViewById(android.R.id.content), R.id.collab_state));
        // The same screen opened on the private library a reports that only the user can see it.
        LibCollaboration own = launch(launched, LibCollaboration.class, new Intent().putExtra(LibCollaboration.LIBRARY_ID, "a"));
        assertEquals("Autumn", text(own.findViewById(android.R.id.content), R.id.collab_library_name));
        assertEquals("Only you can see this library", text(own.findViewById(android.R.id.content), R.id.collab_state));
    }

    /**
     * Presses the dialog's positive button rather than the keyboard's Done, idles, and expects the
     * screen to finish.
     */
    private static void createLibrary(LibraryListActivity a, String name) {
        shadowOf(a).clickMenuItem(R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());
    }
}
