/*
 * Exercises the library manager against JSON library files written straight into the signed-in
 * user's library folder, then reads results back through the manager or the files. writeLibrary
 * lays down a library whose themes carry known names, times and colours; start fetches the manager
 * from the app controller and idles, and forceSync plus idle makes it reread files changed on
 * disk. Tests cover theme order, the theme JSON format, duplicate notices, which library becomes
 * current, deletion, sign-in timing and a root folder that cannot be used.
 */
package com.adobe.creativeapps.colorapp.controller;

import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElementFilter;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryStartupOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the theme list and library screens rest on, on the local library store. */
@RunWith(RobolectricTestRunner.class)
public class LibraryManagerTest {
    /**
     * Element type that writeLibrary puts on every theme element.
     */
    private static final String THEME_TYPE = "application/vnd.adobe.element.colortheme+dcx";
    private LibraryManager lm;

    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    /**
     * Themes are stored as 20, 30, 10 but listed by modified time, newest first; rewriting the
     * file with 40 and 5 added and syncing puts the new ones in place.
     */
    @Test
    public void themesAreListedNewestFirstWhateverTheStoreOrder() throws Exception {
        writeLibrary("lib1", "Lib", 1000, "private", 20, 30, 10);
        start();
        assertEquals(Arrays.asList("T30", "T20", "T10"), labels());

        writeLibrary("lib1", "Lib", 2000, "private", 20, 30, 10, 40, 5);
        lm.forceSync();
        TestSupport.idle();
        assertEquals(Arrays.asList("T40", "T30", "T20", "T10", "T5"), labels());
    }

    @Test
    public void themeJsonIsWrittenAndReadBack() throws Exception {
        start();
        // 0xff102030 has red 0x10, green 0x20, blue 0x30, so swatch 0 of the stored JSON must read
        // r 16, g 32, b 48.
        AdobeColorTheme theme = new AdobeColorTheme(new int[]{0xff102030, 0xffff8000, 0xff000000, 0xffffffff, 0xff7f7f7f}, true);
        theme.setThemeName("Round");
        theme.setThemeTags(new ArrayList<>(Arrays.asList("warm", "sea")));
        theme._baseColorIndex = 3;
        String id = lm.addThemeToCurrentLibrary(theme);

        // Reads the element's data straight from the library file rather than through the manager.
        JSONObject data = themeData(id);
        JSONObject first = data.getJSONArray("swatches").getJSONArray(0).getJSONObject(0);
        assertEquals("RGB", first.getString("mode"));
        assertEquals(0x10, first.getJSONObject("value").getInt("r"));
        assertEquals(0x20, first.getJSONObject("value").getInt("g"));
        assertEquals(0x30, first.getJSONObject("value").getInt("b"));
        assertEquals(5, data.getJSONArray("swatches").length());
        assertEquals(3, data.getInt("baseSwatchIndex"));
        assertEquals("sea", data.getJSONArray("tags").getString(1));

        // After signing out and back in, the same id must give back the name, tags, base index and
        // all five colours.
        TestSupport.signOut();
        TestSupport.signIn();
        start();
        AdobeColorTheme back = lm.getLocalThemeById(id);
        assertEquals("Round", back._label);
        assertEquals(Arrays.asList("warm", "sea"), back.getThemeTags());
        assertEquals(3, back._baseColorIndex);
        for (int i = 0; i < 5; i++) {
            assertEquals(theme._colors.get(i).getColor(), back._colors.get(i).getColor());
        }
    }

    @Test
    public void anElementReportedTwiceIsListedOnce() throws Exception {
        writeLibrary("lib1", "Lib", 1000, "private", 10);
        start();
        // A notice that e10 was added, though e10 is already listed, must not make a second row;
        // update is called as an observer with no source.
        LibraryNotification added = new LibraryNotification();
        added.notificationType = "elementAdded";
        added.library = lm.getCurrentLibrary();
        added.elementId = "e10";
        lm.update(null, added);
        assertEquals(Arrays.asList("T10"), labels());
    }

    @Test
    public void currentLibraryFallsBackToTheLastModifiedOne() throws Exception {
        // Modified times are A 100, B 300, C 200, D 50, so B is current first.
        writeLibrary("a", "A", 100, "private", 1);
        writeLibrary("b", "B", 300, "private", 2);
        writeLibrary("c", "C", 200, "private", 3);
        writeLibrary("d", "D", 50, "private", 4);
        start();
        assertEquals("B", lm.getCurrentLibraryName());
        assertEquals(Arrays.asList("T2"), labels());

        // Deleting the current library moves to the latest one left, C at 200.
        assertTrue(lm.deleteLibrary("b"));
        assertEquals("C", lm.getCurrentLibraryName());
        assertEquals(Arrays.asList("T3"), labels());

        // Removing C's file on disk and syncing leaves A (100) ahead of D (50).
        assertTrue(new File(root(), "c.json").delete());
        lm.forceSync();
        TestSupport.idle();
        assertEquals("A", lm.getCurrentLibraryName());
        assertEquals(Arrays.asList("T1"), labels());

        // with no library left, a notice of an added library is passed on
        Object d = lm.getLibraryById("d");
        // D was captured before deletion so its composite can be sent in the notice once no
        // library is left.
        assertTrue(lm.deleteLibrary("a"));
        assertTrue(lm.deleteLibrary("d"));
        assertNull(lm.getCurrentLibrary());
        List<Object> seen = new ArrayList<>();
        // Records every notice the manager passes on to its observers.
        lm.addObserver((o, notice) -> seen.add(notice));
        LibraryNotification added = new LibraryNotification();
        added.notificationType = "libraryAdded";
        added.library = (AdobeLibraryComposite) d;
        lm.update(null, added);
        assertTrue(seen.contains(added));
    }

    @Test
    public void aSharedLibraryIsLeftAndAnOwnedOneDeletedWhicheverIsCurrent() throws Exception {
        // Own (2000) is current; the shared library s is the one deleted, and its file is removed
        // while Own stays current.
        writeLibrary("own", "Own", 2000, "private", 1);
        writeLibrary("s", "Shared", 1000, "sharedwithuser", 2);
        start();
        assertEquals("Own", lm.getCurrentLibraryName());
        assertTrue(lm.deleteLibrary("s"));
        assertFalse(new File(root(), "s.json").exists());
        assertEquals("Own", lm.getCurrentLibraryName());
    }

    /**
     * The shared instance is requested while signed out; after signing in, start finds the default
     * My Library, as no library file was written.
     */
    @Test
    public void theSharedInstanceWaitsWhileSignedOutAndSetsUpAtSignIn() {
        start();
        TestSupport.signOut();
        LibraryManager.getSharedInstance();
        TestSupport.signIn();
        start();
        assertEquals("My Library", lm.getCurrentLibraryName());
    }

    @Test
    public void aStoreThatCannotStartLeavesTheManagerWithoutLibraries() throws Exception {
        // A plain file stands where the root folder should be; the manager is still built but ends
        // with no current library.
        File notAFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "not-a-folder");
        assertTrue(notAFolder.createNewFile());
        AdobeLibraryStartupOptions options = new AdobeLibraryStartupOptions();
        options._rootFolder = notAFolder.getPath();
        GeneralLibraryManager manager = GeneralLibraryManager.getNewInstance(options, new AdobeLibraryElementFilter(), "My Library");
        assertNull(manager.getCurrentLibrary());
    }

    /**
     * Idles so work the manager queued runs before the test reads it.
     */
    private void start() {
        lm = AppController.getSharedInstance().getLibraryManager();
        TestSupport.idle();
    }

    /**
     * Theme labels of the current library, in the manager's order.
     */
    private List<String> labels() {
        List<String> out = new ArrayList<>();
        for (Object o : lm.getCurrentLibraryThemes()) {
            out.add(((AdobeColorTheme) o)._label);
        }
        return out;
    }

    /**
     * Scans each library file in root for the element id and descends
     * representations[0].values.colortheme.data, the path writeLibrary writes; an absent id fails
     * the test.
     */
    private JSONObject themeData(String elementId) throws Exception {
        for (File f : root().listFiles()) {
            JSONArray elements = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("elements");
            for (int i = 0; i < elements.length(); i++) {
                if (elements.getJSONObject(i).getString("id").equals(elementId)) {
                    return elements.getJSONObject(i).getJSONArray("representations").getJSONObject(0)
                            .getJSONObject("values").getJSONObject("colortheme").getJSONObject("data");
                }
            }
        }
        throw new AssertionError("no element " + elementId);
    }

    /**
     * Per-user folder keyed by the default cloud's GUID, created on demand so libraries can be
     * written before the manager first starts.
     */
    public static File root() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "colorapp-user/"
                + AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getGUID() + "/Design Libraries");
        dir.mkdirs();
        return dir;
    }

    /** A library file whose elements "e<t>"/"T<t>" were last modified at the given times, in the given order. */
    public static void writeLibrary(String id, String name, long modified, String collaboration, long... times) throws Exception {
        // Swatch i of the element stamped t has red (t+i) % 256, green 0, blue 255, so t = 30
        // gives reds 30 to 34; every theme has base index 2 and no tags, and its created time
        // equals its modified time.
        JSONArray elements = new JSONArray();
        for (long t : times) {
            JSONArray swatches = new JSONArray();
            for (int i = 0; i < 5; i++) {
                swatches.put(new JSONArray().put(new JSONObject().put("mode", "RGB")
                        .put("value", new JSONObject().put("r", (t + i) % 256).put("g", 0).put("b", 255))));
            }
            JSONObject data = new JSONObject().put("swatches", swatches).put("tags", new JSONArray()).put("baseSwatchIndex", 2);
            elements.put(new JSONObject().put("id", "e" + t).put("name", "T" + t).put("type", THEME_TYPE)
                    .put("created", t).put("modified", t)
                    .put("representations", new JSONArray().put(new JSONObject()
                            .put("type", "application/vnd.adobe.colortheme+json")
                            .put("values", new JSONObject().put("colortheme", new JSONObject().put("data", data))))));
        }
        // The library's created and modified times both take the given time, which decides which
        // library becomes current.
        JSONObject lib = new JSONObject().put("id", id).put("name", name).put("created", modified).put("modified", modified)
                .put("collaboration", collaboration).put("elements", elements);
        // Files.write replaces any file with the same id, which is how a test rewrites lib1 before
        // forceSync.
        Files.write(new File(root(), id + ".json").toPath(), lib.toString().getBytes(StandardCharsets.UTF_8));
    }
}
