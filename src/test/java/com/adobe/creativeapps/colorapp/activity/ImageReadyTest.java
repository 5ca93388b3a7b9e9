/*
 * Robolectric tests that feed a five-stripe image to the image screen and check the palette it
 * picks. The image arrives by file URI, by the asset browser's result, or by a content URI. Each
 * test waits until the palette's first colour matches, then compares the whole palette with the
 * stripes regardless of order. The mood and drag test also checks the checked mood in the popup,
 * the extras passed to the theme info screen, and the colour kept after a restart. The last test
 * calls the profiler directly once per mood and reads its results through a main-looper Handler.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adobe.creativeapps.colorapp.ColorProfiler;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowser;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowserActivity;
import com.adobe.creativesdkColor.HarmonyEngine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.adobe.creativeapps.colorapp.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageReadyTest {

    // five equal stripes: deep red, pale yellow, muted brown-grey, deep blue, near black
    static final int RED = Color.rgb(140, 0, 0), PALE = Color.rgb(255, 255, 120), MUTED = Color.rgb(140, 120, 105),
            DEEP = Color.rgb(0, 60, 115), DARK = Color.rgb(20, 20, 25);
    /**
     * Both stripes and stripesPng pick a column's colour as STRIPES[x * 5 / w], so the in-memory
     * bitmap and the PNG have the same layout, left to right in this order. All five colours
     * differ, which lets a sorted comparison prove that five picks are exactly the five stripes.
     */
    static final int[] STRIPES = {RED, PALE, MUTED, DEEP, DARK};

    /**
     * For w = 200 each stripe is 40 columns wide: x = 0..39 is RED, 40..79 is PALE, and 160..199
     * is DARK. When w is not a multiple of 5, the integer division makes the stripes differ in
     * width by one column.
     */
    static Bitmap stripes(int w, int h) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[y * w + x] = STRIPES[x * 5 / w];
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards. It holds the PNGs, and the
     * second test also points csdk.files.dir at it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void galleryImageIsProfiledMoodsReprofileDraggedMarkerTurnsCustomAndSaveOpensThemeInfo() throws Exception {
        // With 200 columns the stripe boundaries fall at multiples of 40, which the drag
        // coordinates below rely on.
        File png = stripesPng("sunset.png", 200, 100);
        Intent intent = new Intent().putExtra("LocalMedia", true).putExtra("LocalImageUri", Uri.fromFile(png).toString());
        ActivityController<ImageReadyActivity> screen = Robolectric.buildActivity(ImageReadyActivity.class, intent).setup();
        Activity a = screen.get();
        ColorThemeView palette = a.findViewById(R.id.paletteView);
        // Before any mood is chosen, the red stripe is expected first. settle also idles the
        // looper afterwards so marker animations end before the palette is read.
        settle(() -> palette.getColors()[0] == RED);
        assertSameColours(palette.getColors());

        // The mood action opens a popup, fetched as the application's latest popup window;
        // choosing Dark must reorder the palette so DARK comes first.
        a.findViewById(R.id.Action_Mood).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.Dark).performClick();
        settle(() -> palette.getColors()[0] == DARK);
        // check reads the visibility of an item's first child, which is treated as the item's
        // check mark.
        assertEquals(View.VISIBLE, check(menu, R.id.Dark));

        // marker 0 sits on the dark stripe's first sampled pixel; drag it onto the pale stripe
        View image = a.findViewById(R.id.AAimageView), overlay = a.findViewById(R.id.overlayView);
        // sx and sy convert image pixels to view pixels, because the image view need not be shown
        // at 200 by 100. The press lands at image column 161, inside the dark stripe (160..199),
        // and m + 1 rows down, m being the active marker radius resource in pixels. The release
        // lands at column 60, row 50, which is inside the pale stripe (40..79).
        float sx = image.getWidth() / 200f, sy = image.getHeight() / 100f;
        int m = a.getResources().getDimensionPixelSize(R.dimen.col_marker_active_radius);
        touch(overlay, MotionEvent.ACTION_DOWN, image.getLeft() + (160 + 1) * sx, image.getTop() + (m + 1) * sy);
        touch(overlay, MotionEvent.ACTION_MOVE, image.getLeft() + 60 * sx, image.getTop() + 50 * sy);
        touch(overlay, MotionEvent.ACTION_UP, image.getLeft() + 60 * sx, image.getTop() + 50 * sy);
        // After a hand drag the palette's first colour is the one under the drop point. The mood
        // menu moves its check from Dark to Custom_mood.
        assertEquals(PALE, palette.getColors()[0]);
        assertEquals(View.VISIBLE, check(menu, R.id.Custom_mood));
        assertEquals(View.INVISIBLE, check(menu, R.id.Dark));

        // Save starts ThemeInfoActivity with a bundle. The default theme name is the file name
        // without its extension ("sunset.png" gives "sunset"), and the local source path is the
        // URI that was passed in.
        a.findViewById(R.id.Action_Save).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeInfoActivity.class.getName(), next.getComponent().getClassName());
        android.os.Bundle b = next.getBundleExtra("ThemeToCreate_ColorValues");
        assertEquals(PALE, b.getIntArray("ColorArray")[0]);
        assertEquals("sunset", b.getString("defaultThemeName"));
        assertEquals(Uri.fromFile(png).toString(), b.getString("localImageSourcePath"));

        // back from theme info: the reload keeps the hand-picked colour
        screen.pause().stop().restart().resume();
        // The sleep and a settle with an always-true condition give the reload that follows the
        // restart time to run before the palette is read.
        Thread.sleep(1000);
        settle(() -> true);
        assertEquals(PALE, palette.getColors()[0]);
    }

    @Test
    public void ccFilesPickIsLoadedThroughAssetUtilsAndNamesTheTheme() throws Exception {
        // The PNG is written before the property is set and before the browser screen starts. Its
        // first list row is then clicked, and the later "harbour" name assertion shows that this
        // row is the picked file.
        stripesPng("harbour.png", 200, 100);
        System.setProperty("csdk.files.dir", tmp.getRoot().getPath());
        Activity browser = Robolectric.buildActivity(AdobeUXAssetBrowserActivity.class).setup().get();
        ListView list = findList(browser.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent picked = shadowOf(browser).getResultIntent();

        // LocalMedia false together with the browser's result extras sends the screen down its
        // cloud-asset path.
        Intent intent = new Intent().putExtra("LocalMedia", false).putExtras(picked);
        Activity a = Robolectric.buildActivity(ImageReadyActivity.class, intent).setup().get();
        ColorThemeView palette = a.findViewById(R.id.paletteView);
        settle(() -> palette.getColors()[0] == RED);
        assertSameColours(palette.getColors());
        // Once the cloud load has finished, its progress dialog must no longer show.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.Action_Save).performClick();
        android.os.Bundle b = shadowOf(a).getNextStartedActivity().getBundleExtra("ThemeToCreate_ColorValues");
        assertEquals("harbour", b.getString("defaultThemeName"));
        // A cloud pick carries no local source path into the theme bundle.
        assertNull(b.getString("localImageSourcePath"));
    }

    @Test
    public void contentUriIsLoadedAndUndecodableImagesCloseTheScreen() throws Exception {
        File png = stripesPng("pic.png", 200, 100);
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The supplier opens a new FileInputStream each time it is asked. An IOException becomes
        // an AssertionError, since the lambda cannot throw checked exceptions.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(content, () -> {
            try {
                return new java.io.FileInputStream(png);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        Activity a = Robolectric.buildActivity(ImageReadyActivity.class,
                new Intent().putExtra("LocalImageUri", content.toString())).setup().get();
        ColorThemeView palette = a.findViewById(R.id.paletteView);
        settle(() -> palette.getColors()[0] == RED);
        assertFalse(a.isFinishing());

        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device: no bitmap from bytes that are no image
        File broken = tmp.newFile("broken.png");
        java.nio.file.Files.write(broken.toPath(), "not an image".getBytes());
        Activity local = Robolectric.buildActivity(ImageReadyActivity.class,
                new Intent().putExtra("LocalImageUri", Uri.fromFile(broken).toString())).setup().get();
        // For an undecodable local file the screen is already finishing when setup returns. The
        // cloud path finishes later, so it is polled with waitUntil and must also show the asset
        // load error toast.
        assertTrue(local.isFinishing());

        Activity cloud = Robolectric.buildActivity(ImageReadyActivity.class, new Intent().putExtra("LocalMedia", false)
                .putExtra(AdobeUXAssetBrowser.EXTRA_SELECTED_PATH, broken.getPath())).setup().get();
        TestSupport.waitUntil(cloud::isFinishing);
        assertEquals(cloud.getString(R.string.cc_asset_load_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null when the
     * tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * TYPE_INT_RGB keeps no alpha, so the opaque Color.rgb values are stored unchanged. The file
     * goes into the temporary folder under the given name and replaces any earlier file of that
     * name.
     */
    private File stripesPng(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, STRIPES[x * 5 / w]);
            }
        }
        File f = new File(tmp.getRoot(), name);
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * waitUntil polls until cond holds. The extra second of main-looper time then lets the marker
     * animations finish.
     */
    private static void settle(java.util.function.BooleanSupplier cond) {
        TestSupport.waitUntil(cond);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // marker animations
    }

    /**
     * Sorted copies are compared as strings so a failure shows both lists. A palette with a
     * repeated colour or the wrong length fails, because the five stripe colours are all distinct.
     */
    private static void assertSameColours(int[] got) {
        int[] sorted = got.clone(), all = STRIPES.clone();
        Arrays.sort(sorted);
        Arrays.sort(all);
        assertEquals(Arrays.toString(all), Arrays.toString(sorted));
    }

    /**
     * The view found for the item is cast to ViewGroup, so the item id must name a layout whose
     * first child is the mark.
     */
    private static int check(PopupWindow menu, int item) {
        return ((android.view.ViewGroup) menu.getContentView().findViewById(item)).getChildAt(0).getVisibility();
    }

    @Test
    public void eachMoodPutsItsBestFittingColourFirst() {
        Object[][] moods = {
                {HarmonyEngine.Mood.COLORFUL, RED}, {HarmonyEngine.Mood.BRIGHT, PALE}, {HarmonyEngine.Mood.MUTE, MUTED},
                {HarmonyEngine.Mood.DEEP, DEEP}, {HarmonyEngine.Mood.DARK, DARK}};
        // The handler runs on the main looper and keeps only MSG_PROFILE_RESULT messages, so
        // results holds nothing but profiler output.
        final List<ColorProfiler.ProfileResult> results = new ArrayList<>();
        ColorProfiler profiler = new ColorProfiler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ColorProfiler.MSG_PROFILE_RESULT) {
                    results.add((ColorProfiler.ProfileResult) msg.obj);
                }
            }
        });
        Bitmap bmp = stripes(200, 100);
        for (Object[] mood : moods) {
            // Clearing before each request makes the wait below end on this mood's result, not the
            // previous one's.
            results.clear();
            profiler.profileImageAsync(bmp, ((HarmonyEngine.Mood) mood[0]).getValue());
            TestSupport.waitUntil(() -> !results.isEmpty());
            ColorProfiler.ProfileResult r = results.get(0);
            int[] got = new int[r.mPickedColors.length];
            for (int i = 0; i < got.length; i++) {
                ColorProfiler.ColorPick p = r.mPickedColors[i];
                got[i] = Color.rgb(p.r, p.g, p.b);
                // Each pick's x and y must point at a pixel of exactly the colour it reports.
                assertEquals("pick lies on its colour", got[i], bmp.getPixel(p.x, p.y));
            }
            assertEquals(mood[0] + " first", mood[1], got[0]);
            int[] sorted = got.clone(), all = STRIPES.clone();
            Arrays.sort(sorted);
            Arrays.sort(all);
            assertEquals(mood[0] + " gives all five", Arrays.toString(all), Arrays.toString(sorted));
        }
    }
}
