/*
 * Tests ThemeInfoActivity under Robolectric in its two modes. One mode creates a theme from color
 * values and an optional source image; the other edits an existing library theme. Each test starts
 * the local theme server, signs in and waits for the library's first sync. A new-theme launch ends
 * by starting ThemeListActivity with the name, tags, colors and publish choice as extras; an
 * existing-theme launch ends by finishing with a result. Helpers add themes to the library, build
 * both launch bundles, and make a 200×100 striped PNG that a content URI serves as a gallery pick.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;
import com.adobe.kuler.AdobeKulerClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JUnit creates a new instance per test, so library and the temporary folder that holds the
 * generated image files belong to one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LibraryManager library;

    @Before
    public void signedInWithALibrary() throws Exception {
        TestSupport.server();
        TestSupport.signIn();
        library = LibraryManager.getSharedInstance();
        // Waiting for the first sync gives addNewTheme and the lookups below a library to work in.
        TestSupport.waitUntil(library::isFirstSyncDone);
    }

    @Test
    public void newThemeTakesTheCounterNameTagsAndPublishAndConfirmReturnsToTheThemeList() throws Exception {
        ColorApplication.storeThemeCountPreference("7");
        String image = galleryImage();
        Activity a = launchNew(ImageReadyTest.STRIPES, image, "");
        EditText name = a.findViewById(R.id.edit_name);
        // With the stored counter at 7 the hint is Theme7, and opening the screen moves the stored
        // counter on to 8.
        assertEquals("Theme7", name.getHint().toString());
        assertEquals("8", ColorApplication.getThemeCountPreference("1"));
        assertTrue(((Switch) a.findViewById(R.id.kulerPublish)).isChecked());
        assertArrayEquals(ImageReadyTest.STRIPES, ((ColorThemeView) a.findViewById(R.id.themeView)).getColors());
        // The captured-from row is shown when a source image was passed; the launch without an
        // image below finds it GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.capturedFromRow).getVisibility());

        ((EditText) a.findViewById(R.id.tags)).setText("red , blue,green");
        // Tags are split on commas and trimmed, so "red , blue,green" becomes red, blue and green.
        a.findViewById(R.id.confirm).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeListActivity.class.getName(), list.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK starts the list as a fresh task, clearing the info screen from
        // the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, list.getFlags());
        // The name field was left empty, so the hint name Theme7 is used.
        assertEquals("Theme7", list.getStringExtra("themename"));
        assertEquals(Arrays.asList("red", "blue", "green"), Arrays.asList(list.getStringArrayExtra("tags")));
        assertArrayEquals(ImageReadyTest.STRIPES, list.getIntArrayExtra("colors"));
        assertTrue(list.getBooleanExtra("publish", false));
        assertEquals(image, list.getStringExtra("localImagePath"));
    }

    @Test
    public void typedNameNeedsThreeCharactersEmptiedGivenNameKeepsTheScreenAndEmptyTagsGiveOneEmptyTag() {
        Activity given = launchNew(ImageReadyTest.STRIPES, null, "harbour_lights");
        EditText givenName = given.findViewById(R.id.edit_name);
        assertEquals("harbour_lights", givenName.getText().toString());
        givenName.setText("");
        // A given name fills the text rather than the hint. Emptying it and confirming starts
        // nothing and keeps the screen open, unlike an untouched empty field, which falls back to
        // the hint.
        given.findViewById(R.id.confirm).performClick();
        assertNull(shadowOf(given).getNextStartedActivity());
        assertFalse(given.isFinishing());

        Activity a = launchNew(ImageReadyTest.STRIPES, null, "");
        assertEquals("Theme1", ((EditText) a.findViewById(R.id.edit_name)).getHint().toString());
        assertEquals(View.GONE, a.findViewById(R.id.capturedFromRow).getVisibility());
        EditText name = a.findViewById(R.id.edit_name);
        name.setText("ab");
        // Two characters are refused, so nothing is started.
        a.findViewById(R.id.confirm).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        name.setText("  abc ");
        // The surrounding spaces are trimmed: "  abc " is accepted and sent as abc.
        a.findViewById(R.id.confirm).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals("abc", list.getStringExtra("themename"));
        // An empty tag field yields an array holding one empty string, not an empty array.
        assertArrayEquals(new String[]{""}, list.getStringArrayExtra("tags"));
    }

    @Test
    public void existingThemeShowsItsInfoSourceImageAndRenameAndTagsAreSaved() throws Exception {
        String id = addTheme("Beach", "sand", "sea");
        String image = galleryImage();
        // Storing the gallery URI as this theme's image-path preference is how the info screen
        // finds its source image.
        ColorApplication.storeThemeImagePathURIPreference(id, image);
        Activity a = launchExisting(id, "Beach");
        EditText name = a.findViewById(R.id.edit_name);
        EditText tags = a.findViewById(R.id.tags);
        assertEquals("Beach", name.getText().toString());
        // Tags are shown joined with a comma and a space.
        assertEquals("sand, sea", tags.getText().toString());
        assertArrayEquals(ImageReadyTest.STRIPES, ((ColorThemeView) a.findViewById(R.id.themeView)).getColors());
        // An existing theme opens with the publish switch off.
        assertFalse(((Switch) a.findViewById(R.id.kulerPublish)).isChecked());
        TestSupport.waitUntil(() -> a.findViewById(R.id.to_publish).getVisibility() == View.VISIBLE);   // not published

        assertEquals(View.VISIBLE, a.findViewById(R.id.capturedFromRow).getVisibility());
        a.findViewById(R.id.capturedFromRow).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(SourceImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Tapping the captured-from row opens the preview with the stored path under
        // localImageSourcePath.
        assertEquals(image, preview.getStringExtra("localImageSourcePath"));
        Activity p = Robolectric.buildActivity(SourceImagePreviewActivity.class, preview).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) p.findViewById(R.id.local_image_preview)).getDrawable();
        assertEquals(200, shown.getBitmap().getWidth());
        // The preview decodes the real PNG. Pixel (100, 50) lies in stripe 100 / 40 = 2 of png(),
        // which is compared with ImageReadyTest.MUTED.
        assertEquals(ImageReadyTest.MUTED, shown.getBitmap().getPixel(100, 50));
        // This makes Robolectric's decoder reject bytes that are not a real image, so the empty
        // broken.png fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = tmp.newFile("broken.png");
        Activity none = Robolectric.buildActivity(SourceImagePreviewActivity.class, new Intent()
                .putExtra("localImageSourcePath", Uri.fromFile(broken).toString())).setup().get();
        // A source image that cannot be decoded closes the preview.
        assertTrue(none.isFinishing());

        name.setText("Beach Day");
        tags.setText("sand,sun");
        a.findViewById(R.id.confirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Confirming an existing theme finishes with RESULT_OK and returns the name and
        // newAssetId. The theme under that id must hold the new name and the comma-split tags.
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Beach Day", result.getStringExtra("themeName"));
        AdobeColorTheme saved = library.getColorThemeObject(result.getStringExtra("newAssetId"));
        assertEquals("Beach Day", saved.getThemeName());
        assertEquals(Arrays.asList("sand", "sun"), saved.getThemeTags());
    }

    @Test
    public void publishedThemeOpensItsPageNoNetworkShowsTheDialogAndBackChangesNothing() {
        String id = addTheme("Harbour", "boat");
        final boolean[] published = {false};
        // The one-element array lets the lambda set a flag, and |= keeps it true once any
        // create-pass notice has arrived.
        AdobeKulerClient.getSharedInstance().addObserver((o, n) -> published[0] |=
                AdobeKulerClient.kKulerThemeCreatePass.equals(((AdobeKulerClient.KulerClientNotification) n).notificationType));
        AdobeKulerClient.getSharedInstance().publishToKuler(library.getColorThemeObject(id));
        TestSupport.waitUntil(() -> published[0]);

        Activity a = launchExisting(id, "Harbour");
        TestSupport.waitUntil(() -> a.findViewById(R.id.published).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.to_publish).getVisibility());
        a.findViewById(R.id.view_on_web).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link must start with this local address; the message argument prints the actual link
        // on failure.
        assertTrue(web.getDataString(), web.getDataString().startsWith("http://127.0.0.1:18089/"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, view on web must start nothing and show the no_publish dialog
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.view_on_web).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(a.getString(R.string.no_publish), shadowOf(dialog).getMessage().toString());

        ((EditText) a.findViewById(R.id.edit_name)).setText("Renamed");
        // Back after an edit finishes with RESULT_OK and no data, and the library keeps the old
        // name, so back discards the edit.
        a.findViewById(R.id.action_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
        assertEquals("Harbour", library.getColorThemeObject(id).getThemeName());
    }

    /**
     * Builds a theme from the stripe colors, adds it to the library and returns its id, failing at
     * once if the library cannot find it.
     */
    private String addTheme(String name, String... tags) {
        AdobeColorTheme t = new AdobeColorTheme(ImageReadyTest.STRIPES, true);
        t.setThemeName(name);
        t.setThemeTags(Arrays.asList(tags));
        String id = library.addNewTheme(t);
        assertNotNull(library.getColorThemeObject(id));
        return id;
    }

    /**
     * Bundle for a new theme under ThemeToCreate_ColorValues: five colors, the given default name
     * (empty for none), and a source image path only when one is passed.
     */
    private static Activity launchNew(int[] colors, String image, String givenName) {
        Bundle b = new Bundle();
        b.putInt("colorNum", 5);
        b.putIntArray("ColorArray", colors);
        b.putString("defaultThemeName", givenName);
        if (image != null) {
            b.putString("localImageSourcePath", image);
        }
        return Robolectric.buildActivity(ThemeInfoActivity.class,
                new Intent().putExtra("ThemeToCreate_ColorValues", b)).setup().get();
    }

    /**
     * Bundle for an existing theme under ExistingTheme_Info: its element id, its name and the
     * stripe colors.
     */
    private static Activity launchExisting(String id, String name) {
        Bundle b = new Bundle();
        b.putString("ElementId", id);
        b.putString("ThemeName", name);
        b.putIntArray("ColorArray", ImageReadyTest.STRIPES);
        return Robolectric.buildActivity(ThemeInfoActivity.class,
                new Intent().putExtra("ExistingTheme_Info", b)).setup().get();
    }

    /** A gallery pick: a content URI (the host's ImageView shows content URIs; it has no decoder for file URIs). */
    private String galleryImage() throws Exception {
        File f = png();
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        // The shadow content resolver serves this supplier for the URI, and each open gets a new
        // stream over the PNG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(f);
            } catch (java.io.IOException e) {
                // FileNotFoundException cannot leave the supplier lambda, so it is rethrown as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        return uri.toString();
    }

    private File png() throws Exception {
        // The image is 200×100 RGB with five vertical stripes 40 px wide, each colored STRIPES[x /
        // 40]. For example, x from 0 to 39 is STRIPES[0] and x from 160 to 199 is STRIPES[4].
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                img.setRGB(x, y, ImageReadyTest.STRIPES[x / 40]);
            }
        }
        // Every call writes the same beach.png in this test's temporary folder, replacing any
        // earlier one.
        File f = new File(tmp.getRoot(), "beach.png");
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }
}
