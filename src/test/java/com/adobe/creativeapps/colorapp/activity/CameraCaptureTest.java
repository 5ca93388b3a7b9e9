/*
 * Robolectric tests for the camera capture screen, with PictureCamera standing in for the device
 * camera. Setup registers a back camera (id 0) with off and torch flash modes and a front camera
 * (id 1) with none. Each activity test goes through liveColours, which waits for a preview
 * callback, feeds one synthetic NV21 frame of five coloured bands built by frame(), and checks
 * that all five colours reach the palette, each within 4 per channel. The tests then drive taps,
 * drags and buttons and check visibility, camera parameters and the started intents.
 * PictureCamera.previewing is static and shared, so cameras() clears it and every camera switch
 * clears it again before waiting.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;
import com.adobe.creativeapps.colorapp.views.ColorSelectionCameraLayout;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.adobe.creativeapps.colorapp.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraCaptureTest.PictureCamera.class)
public class CameraCaptureTest {

    /** Robolectric's camera, remembering the one previewing and answering takePicture with a JPEG as a device does. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Set by whichever shadow last received a non-null preview callback. Nothing clears it
         * when a camera is released, so tests null it themselves before a switch; otherwise
         * waitUntil would see the old camera at once.
         */
        static PictureCamera previewing;
        /**
         * Set by the shutter test before launch; takePicture hands these bytes on unchanged.
         */
        static byte[] jpeg;

        /**
         * The Camera being shadowed, so tests can read the flash mode the activity set on its
         * parameters.
         */
        @RealObject
        Camera camera;

        @Implementation
        @Override
        protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            super.setPreviewCallbackWithBuffer(cb);
            // A null callback leaves previewing as it was; only a real callback marks this camera
            // as the live one.
            if (cb != null) {
                previewing = this;
            }
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            // Answers synchronously through the JPEG callback alone: the shutter and raw callbacks
            // are never called, and the Camera argument is null.
            jpg.onPictureTaken(jpeg, null);
        }
    }

    static final int W = 640, H = 480;   // Robolectric's largest preview size

    @Before
    public void cameras() {
        // Ids 0 and 1 are the ids that getLastOpenedCameraId is checked against later.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Camera 0 is opened only to give its parameters off and torch as supported flash modes;
        // the flash test expects torch to be available on it.
        Camera c = Camera.open(0);
        shadowOf(c.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        c.release();
        Camera f = Camera.open(1);
        f.getParameters().remove("flash-mode-values");   // a front camera with no flash
        f.release();
        // Cleared so liveColours waits for this test's activity to start previewing.
        PictureCamera.previewing = null;
    }

    @Test
    public void previewFramesAreProfiledTapFreezesAndDoneOpensThemeInfo() {
        // setup() runs create, start and resume, which is where the activity opens a camera and
        // starts previewing.
        Activity a = Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
        ColorThemeView palette = liveColours(a);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertNear(ImageReadyTest.RED, palette.getColors()[0]);   // colourful mood first

        View overlay = a.findViewById(R.id.overlay_selection_View);
        // A tap near the bottom centre freezes the preview: the frozen image and Done appear and
        // the shutter button hides.
        tap(overlay, overlay.getWidth() / 2f, overlay.getHeight() - 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.overlay_imageview).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.Action_Done).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.Action_Camera).getVisibility());

        // the red rows are shown turned upright as the right-most fifth; marker 0 sits at its top left
        int m = a.getResources().getDimensionPixelSize(R.dimen.col_marker_active_radius);
        float w = overlay.getWidth();
        touch(overlay, MotionEvent.ACTION_DOWN, w * 0.8f + 2, m + 2);
        touch(overlay, MotionEvent.ACTION_MOVE, w * 0.3f, overlay.getHeight() / 2f);   // onto the deep blue fifth
        touch(overlay, MotionEvent.ACTION_UP, w * 0.3f, overlay.getHeight() / 2f);
        // Dragging marker 0 from the red band onto the deep blue band replaces palette colour 0.
        assertNear(ImageReadyTest.DEEP, palette.getColors()[0]);

        a.findViewById(R.id.Action_Done).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeInfoActivity.class.getName(), next.getComponent().getClassName());
        // Done passes the palette, in order, as "ColorArray" inside the
        // "ThemeToCreate_ColorValues" bundle.
        assertTrue(Arrays.equals(palette.getColors(), next.getBundleExtra("ThemeToCreate_ColorValues").getIntArray("ColorArray")));

        // A second tap in the same place unfreezes: the shutter returns, Done goes GONE and the
        // frozen image INVISIBLE.
        tap(overlay, overlay.getWidth() / 2f, overlay.getHeight() - 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.Action_Camera).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.Action_Done).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.overlay_imageview).getVisibility());
    }

    @Test
    public void shutterTakesThePictureSavesItToTheGalleryAndOpensThemeInfo() throws Exception {
        // Saving to the gallery is switched on so the capture is written to a file and announced
        // to the media scanner.
        ColorApplication.storeSaveToGalleryPreference(true);
        // A black 1280×960 image, twice the 640×480 preview on each side, encoded as JPEG with the
        // JVM's ImageIO.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(1280, 960, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", jpeg);
        PictureCamera.jpeg = jpeg.toByteArray();

        Activity a = Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
        ColorThemeView palette = liveColours(a);
        a.findViewById(R.id.Action_Camera).performClick();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.overlay_imageview).getVisibility());

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeInfoActivity.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("ThemeToCreate_ColorValues");
        assertTrue(Arrays.equals(palette.getColors(), b.getIntArray("ColorArray")));
        // localImageSourcePath holds a file URI string; the file must exist inside a folder named
        // by caputred_Image_Dir.
        File saved = new File(Uri.parse(b.getString("localImageSourcePath")).getPath());
        assertTrue(saved.isFile());
        assertEquals(a.getString(R.string.caputred_Image_Dir), saved.getParentFile().getName());
        // The first broadcast must be the media scanner request for exactly that file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void flashAndCameraButtonsSwitchEditOpensTheEditorCancelAndBackOpenTheThemeList() {
        Activity a = Robolectric.buildActivity(CameraCaptureActivity.class).setup().get();
        liveColours(a);
        // Turning the flash on sets torch on the live camera and swaps the button for
        // turn_off_flash.
        a.findViewById(R.id.turn_on_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PictureCamera.previewing.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, a.findViewById(R.id.turn_off_flash).getVisibility());

        PictureCamera.previewing = null;
        a.findViewById(R.id.go_to_front_cam).performClick();
        TestSupport.waitUntil(() -> PictureCamera.previewing != null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // the front camera lists no flash modes: it still opens with its flash set off
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, PictureCamera.previewing.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, a.findViewById(R.id.go_to_back_cam).getVisibility());
        assertEquals(a.getString(R.string.camera_preview_freez), ((TextView) a.findViewById(R.id.toast_message_text)).getText().toString());

        PictureCamera.previewing = null;
        a.findViewById(R.id.go_to_back_cam).performClick();
        TestSupport.waitUntil(() -> PictureCamera.previewing != null);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PictureCamera.previewing.camera.getParameters().getFlashMode());
        a.findViewById(R.id.turn_off_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, PictureCamera.previewing.camera.getParameters().getFlashMode());

        ColorThemeView palette = a.findViewById(R.id.color_theme_palette_show);
        // The mood button opens the editor in "add" mode with the palette as color0..color4
        // extras; only colour 3 is checked here.
        a.findViewById(R.id.Action_Mood_Camera).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ColorThemeEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("add", edit.getStringExtra("mode"));
        assertEquals(palette.getColors()[3], edit.getIntExtra("color3", 0));

        a.findViewById(R.id.Action_Cancel).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeListActivity.class.getName(), list.getComponent().getClassName());
        // Cancel restarts the theme list as a fresh task; back does the same.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, list.getFlags());
        a.onBackPressed();
        assertEquals(ThemeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCameraLayoutBelowItsParentsTopReportsTheHoleInPreviewCoordinates() {
        ColorSelectionCameraLayout l = new ColorSelectionCameraLayout(RuntimeEnvironment.getApplication(), null);
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Laid out 100 pixels down in its parent, yet the expected rectangle starts at bar, so
        // getVisibleCameraRect reports in the layout's own coordinates.
        l.layout(0, 100, 480, 900);   // no preview yet: the camera view fills the layout, past the hole
        int bar = l.findViewById(R.id.top_container).getMeasuredHeight();
        // The hole is the height left between the top and bottom containers: 800 minus both
        // measured heights.
        int hole = 800 - bar - l.findViewById(R.id.bottom_container).getMeasuredHeight();
        assertEquals(new Rect(0, bar, 480, bar + hole), l.getVisibleCameraRect());
    }

    /** An NV21 frame of five bands of rows, each one colour of ImageReadyTest.STRIPES. */
    static byte[] frame() {
        // NV21: W×H luma bytes, then W×H/2 bytes of interleaved V,U pairs, one pair per 2×2 block;
        // 307200 + 153600 = 460800 bytes.
        byte[] f = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            // y*5/H maps rows to bands: with H = 480, rows 0–95 get band 0, rows 96–191 band 1, up
            // to rows 384–479 for band 4.
            int c = ImageReadyTest.STRIPES[y * 5 / H];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            for (int x = 0; x < W; x++) {
                // BT.601 limited-range luma. Values above 127 wrap to negative bytes, which is how
                // unsigned samples are stored.
                f[y * W + x] = (byte) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b);
                // Chroma is written once per 2×2 block, from its top-left pixel.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // Chroma row y/2 starts W bytes apart after the luma plane; an even x lands on
                    // a pair's first byte, which NV21 gives to V.
                    int uv = W * H + (y / 2) * W + x;
                    // V (Cr) first, then U (Cb) at uv + 1.
                    f[uv] = (byte) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b);
                    f[uv + 1] = (byte) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b);
                }
            }
        }
        return f;
    }

    /** Waits for the back camera, hands it a frame and waits for its five colours. */
    private static ColorThemeView liveColours(Activity a) {
        // Blocks until the activity's camera has registered its preview callback.
        TestSupport.waitUntil(() -> PictureCamera.previewing != null);
        ColorThemeView palette = a.findViewById(R.id.color_theme_palette_show);
        PictureCamera.previewing.invokePreviewCallback(frame());
        // Colour 4 becoming non-zero marks the palette as filled from the frame.
        TestSupport.waitUntil(() -> palette.getColors()[4] != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // marker animations
        int[] got = palette.getColors();
        // Order is not checked; each stripe colour just has to be close to some palette entry.
        for (int c : ImageReadyTest.STRIPES) {
            boolean found = false;
            for (int g : got) {
                found |= near(c, g);
            }
            assertTrue(Integer.toHexString(c) + " in " + Arrays.toString(got), found);
        }
        return palette;
    }

    /**
     * Alpha is ignored; each RGB channel may differ by at most 4.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= 4 && Math.abs(Color.green(a) - Color.green(b)) <= 4
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 4;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), near(expected, actual));
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Idles after the up event so work posted by the touch has run before the caller asserts.
        TestSupport.idle();
    }
}
