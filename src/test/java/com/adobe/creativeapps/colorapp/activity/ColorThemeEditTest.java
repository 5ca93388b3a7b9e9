/*
 * Robolectric tests for the theme colour editor. launch() builds the intent the editor reads: five
 * colours as color0..color4, colorNum, selectedIndex, baseIndex, mode and an optional
 * themeAssetId. The tests then use the hue and saturation wheel, the value bar, the RGB picker,
 * the rule popup and the text fields. Results are read back from the ColorDrawable backgrounds of
 * colorBlocksContainer's children. Most comparisons go through assertColor, which allows 3 per
 * channel for rounding through HSV. In "edit" mode Done returns the colours as the activity
 * result; in "add" mode it starts ThemeInfoActivity.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static com.adobe.creativeapps.colorapp.TestSupport.text;
import static com.adobe.creativeapps.colorapp.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorThemeEditTest {

    /**
     * Equal channels give zero saturation, and 128 shows as "128" in RVal and "808080" in the hex
     * field.
     */
    private static final int GREY = Color.rgb(128, 128, 128);

    @Test
    public void editDraggingTheWheelMovesTheBaseAndTheRuleMovesTheOthers() {
        // base (2) is the active colour and grey, so its selector sits at the wheel's centre
        int[] colors = {Color.BLUE, Color.GREEN, GREY, Color.YELLOW, Color.CYAN};
        // Selected and base are both index 2, so the pickers edit the base.
        Activity a = launch(colors, 2, 2, "edit");
        assertEquals(colors[0], block(a, 0));
        assertEquals("128", text(a, R.id.RVal));
        assertEquals("808080", text(a, R.id.HexVal));

        // A rule is chosen first so the other four blocks follow the base as it moves.
        chooseRule(a, R.id.Analogus);
        View wheel = a.findViewById(R.id.HSPicker);
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f;
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy);
        touch(wheel, MotionEvent.ACTION_MOVE, cx + 10000, cy);   // to the rim at angle 0: red, full saturation
        touch(wheel, MotionEvent.ACTION_UP, cx + 10000, cy);
        // Hue 0 and full saturation at grey's value of 128/255 give (128, 0, 0); GVal shows "00",
        // padded to two digits.
        assertColor(hsv(0, 1, 128 / 255f), block(a, 2));
        assertEquals("128", text(a, R.id.RVal));
        assertEquals("00", text(a, R.id.GVal));
        assertColor(hsv(300, 1, 128 / 255f), block(a, 1));   // -30 on the wheel
        assertColor(hsv(17.5f, 1, 128 / 255f), block(a, 3)); // +30 on the wheel

        View bar = a.findViewById(R.id.VPicker);
        touch(bar, MotionEvent.ACTION_DOWN, 10000, bar.getHeight() / 2f);   // full value
        // At full value the base is pure red, and block 4, +60 on the wheel, is hue 35.
        assertColor(Color.RED, block(a, 2));
        assertColor(hsv(35, 1, 1), block(a, 4));

        a.findViewById(R.id.go_to_rgb).performClick();
        // Idles so the RGB picker is laid out and has a size before it is touched.
        TestSupport.idle();
        View rgb = a.findViewById(R.id.RGBPicker);
        touch(rgb, MotionEvent.ACTION_DOWN, rgb.getWidth() * 0.8f, rgb.getHeight() / 2f);
        touch(rgb, MotionEvent.ACTION_MOVE, rgb.getWidth() * 0.8f, 0);   // blue slider to the top
        // Red stays at 255, and with blue at 255 the base becomes magenta.
        assertColor(Color.MAGENTA, block(a, 2));
        assertEquals("FF00FF", text(a, R.id.HexVal));

        a.findViewById(R.id.Action_Done).performClick();
        Intent result = shadowOf(a).getResultIntent();
        // In edit mode Done sets RESULT_OK and finishes, returning the colours and baseIndex as
        // extras.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(Color.MAGENTA, result.getIntExtra("color2", 0));
        assertColor(block(a, 0), result.getIntExtra("color0", 0));
        assertEquals(2, result.getIntExtra("baseIndex", -1));
    }

    @Test
    public void addModeDoneOpensThemeInfoWithTheColours() {
        int[] colors = {Color.BLUE, Color.GREEN, GREY, Color.YELLOW, Color.CYAN};
        Activity a = launch(colors, 0, 2, "add");
        a.findViewById(R.id.Action_Done).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemeInfoActivity.class.getName(), next.getComponent().getClassName());
        int[] sent = next.getBundleExtra("ThemeToCreate_ColorValues").getIntArray("ColorArray");
        for (int i = 0; i < 5; i++) {
            // Without edits, add mode sends the five colours through unchanged.
            assertColor(colors[i], sent[i]);
        }
    }

    @Test
    public void eachRulePlacesTheOthersAroundTheBaseOnTheWheel() {
        int base = hsv(0, 0.8f, 0.6f);
        float[] b = new float[3];
        Color.RGBToHSV(Color.red(base), Color.green(base), Color.blue(base), b);
        // s and v are read back from the int colour, so expectations include the rounding of 0.8
        // and 0.6 to 8-bit channels.
        float s = b[1], v = b[2];
        Activity a = launch(new int[]{Color.BLUE, Color.GREEN, base, Color.YELLOW, Color.CYAN}, 2, 2, "edit");
        // hue offsets are taken on the picker's artistic wheel: -60, -30, +30, +60 there are these hues
        Object[][] rules = {
                {R.id.Analogus, new float[][]{{267.3f, s, v}, {300, s, v}, {17.5f, s, v}, {35, s, v}}},
                {R.id.Monochromatic, new float[][]{{0, s, v / 2}, {0, s / 2, v}, {0, s / 2, (1 + v) / 2}, {0, (1 + s) / 2, v * 0.75f}}},
                {R.id.Triad, new float[][]{{203.2f, s, v}, {203.2f, s, v * 0.6f}, {59.2f, s, v * 0.6f}, {59.2f, s, v}}},
                {R.id.Complementary, new float[][]{{0, s / 2, v}, {0, s, v * 0.6f}, {137, s, v}, {137, s, v * 0.6f}}},
                {R.id.Compound, new float[][]{{170.9f, s, v}, {170.9f, s, v * 0.6f}, {99.1f, s, v * 0.6f}, {99.1f, s, v}}},
                {R.id.Shades, new float[][]{{0, s, v / 4}, {0, s, v / 2}, {0, s, v * 0.75f}, {0, s, (1 + v) / 2}}},
        };
        // others[k] is the block that expected[k] describes; block 2 is the base. For Shades with
        // v ≈ 0.6 this gives values 0.15, 0.3, 0.45 and 0.8 for blocks 0, 1, 3 and 4.
        int[] others = {0, 1, 3, 4};
        for (Object[] rule : rules) {
            chooseRule(a, (Integer) rule[0]);
            float[][] expected = (float[][]) rule[1];
            for (int k = 0; k < 4; k++) {
                assertColor(hsv(expected[k][0], expected[k][1], expected[k][2]), block(a, others[k]));
            }
            // Applying a rule never alters the base itself.
            assertEquals(base, block(a, 2));
        }

        // custom leaves the others where they are when the base moves
        chooseRule(a, R.id.Custom_rule);
        int[] before = {block(a, 0), block(a, 1), block(a, 3), block(a, 4)};
        View bar = a.findViewById(R.id.VPicker);
        // With the custom rule, moving the value bar changes only the base.
        touch(bar, MotionEvent.ACTION_DOWN, 10000, bar.getHeight() / 2f);
        assertColor(hsv(0, s, 1), block(a, 2));
        assertEquals(before[0], block(a, 0));
        assertEquals(before[3], block(a, 4));

        // a long press makes block 4 (pure value, no hue) the base: shades follow it
        chooseRule(a, R.id.Shades);
        ((ViewGroup) a.findViewById(R.id.colorBlocksContainer)).getChildAt(4).performLongClick();
        // Idles so the long-press base change has been applied before blocks are read.
        TestSupport.idle();
        float[] nb = new float[3];
        int cyan = block(a, 4);
        // The new base's HSV gives the expectations: block 0 at a quarter of its value, block 2 at
        // three quarters.
        Color.RGBToHSV(Color.red(cyan), Color.green(cyan), Color.blue(cyan), nb);
        assertColor(hsv(nb[0], nb[1], nb[2] / 4), block(a, 0));
        assertColor(hsv(nb[0], nb[1], nb[2] * 0.75f), block(a, 2));
        a.findViewById(R.id.Action_Done).performClick();
        // The returned baseIndex follows the long press.
        assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("baseIndex", -1));

        // a full-value base: the variant meant to be brighter steps down to 7/8 rather than repeat another
        int bright = Color.rgb(0x1E, 0x90, 0xFF);
        // b is reused for the bright base; its largest channel is 0xFF, so its value is 1.
        Color.RGBToHSV(0x1E, 0x90, 0xFF, b);
        Activity f = launch(new int[]{Color.BLUE, Color.GREEN, bright, Color.YELLOW, Color.CYAN}, 2, 2, "edit");
        chooseRule(f, R.id.Monochromatic);
        // With v = 1, (1 + v)/2 would be 1 and repeat the base, so the third entry expects 0.875
        // instead.
        float[][] mono = {{b[1], 0.5f}, {b[1] / 2, 1}, {b[1] / 2, 0.875f}, {(1 + b[1]) / 2, 0.75f}};
        for (int k = 0; k < 4; k++) {
            assertColor(hsv(b[0], mono[k][0], mono[k][1]), block(f, others[k]));
        }
        chooseRule(f, R.id.Shades);
        // The Shades series at v = 1 is 0.25, 0.5, 0.75, and 0.875 in place of 1.
        float[] shades = {0.25f, 0.5f, 0.75f, 0.875f};
        for (int k = 0; k < 4; k++) {
            assertColor(hsv(b[0], b[1], shades[k]), block(f, others[k]));
        }
        assertEquals(bright, block(f, 2));
    }

    @Test
    public void rgbAndHexFieldsParseFilterAndPad() {
        // Block 0 is selected, so the fields show it: R pads 7 to "07", and the hex is 07C8FF.
        Activity a = launch(new int[]{Color.rgb(7, 200, 255), Color.GREEN, GREY, Color.YELLOW, Color.CYAN}, 0, 2, "edit");
        assertEquals("07", text(a, R.id.RVal));
        assertEquals("200", text(a, R.id.GVal));
        assertEquals("07C8FF", text(a, R.id.HexVal));

        EditText r = a.findViewById(R.id.RVal);
        // Replacing the R text updates the block and the hex field at once: 250 is FA.
        r.getText().replace(0, r.length(), "250");
        assertEquals(Color.rgb(250, 200, 255), block(a, 0));
        assertEquals("FAC8FF", text(a, R.id.HexVal));
        r.getText().append("0");                       // 2500 is out of 0-255: refused
        assertEquals("250", text(a, R.id.RVal));
        assertEquals(Color.rgb(250, 200, 255), block(a, 0));

        ((EditText) a.findViewById(R.id.HexVal)).setText("050A0B");
        // Hex input refills R, G and B, each padded to two digits; only the selected block 0
        // changes.
        assertEquals(Color.rgb(5, 10, 11), block(a, 0));
        assertEquals("05", text(a, R.id.RVal));
        assertEquals("10", text(a, R.id.GVal));
        assertEquals("11", text(a, R.id.BVal));
        assertEquals(GREY, block(a, 2));
        assertEquals(Color.GREEN, block(a, 1));
    }

    @Test
    public void aThemeIdThatNoLibraryThemeHasStillGetsTheRules() {
        TestSupport.signIn();
        // Signed in, with a theme id no library theme has: the rules must still work.
        Activity a = launch(new int[]{Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.CYAN}, 2, 2, "edit", "e404");
        chooseRule(a, R.id.Shades);
        // Shades from pure red puts block 0 at a quarter of full value.
        assertColor(hsv(0, 1, 0.25f), block(a, 0));
        TestSupport.signOut();
    }

    private static Activity launch(int[] colors, int selected, int base, String mode) {
        return launch(colors, selected, base, mode, null);
    }

    private static Activity launch(int[] colors, int selected, int base, String mode, String themeAssetId) {
        Intent intent = new Intent();
        // themeAssetId may be null; the short overload passes null.
        intent.putExtra("themeAssetId", themeAssetId);
        intent.putExtra("colorNum", 5);
        for (int i = 0; i < 5; i++) {
            intent.putExtra("color" + i, colors[i]);
        }
        intent.putExtra("selectedIndex", selected);
        intent.putExtra("baseIndex", base);
        intent.putExtra("mode", mode);
        ActivityController<ColorThemeEditActivity> c =
                Robolectric.buildActivity(ColorThemeEditActivity.class, intent).setup();
        // Idles so posted layout and setup work finishes before the test reads views.
        TestSupport.idle();
        return c.get();
    }

    private static void chooseRule(Activity a, int id) {
        a.findViewById(R.id.Action_Rule).performClick();
        // The rule menu is a PopupWindow; the latest one is assumed to be the menu the rule button
        // just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        menu.getContentView().findViewById(id).performClick();
        TestSupport.idle();
    }

    private static int block(Activity a, int i) {
        View b = ((ViewGroup) a.findViewById(R.id.colorBlocksContainer)).getChildAt(i);
        // Throws ClassCastException if a block's background is not a plain ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) b.getBackground()).getColor();
    }

    private static int hsv(float h, float s, float v) {
        // Hue in degrees 0–360, saturation and value 0–1; the result is opaque.
        return Color.HSVToColor(new float[]{h, s, v});
    }

    private static void assertColor(int expected, int actual) {
        // Each RGB channel may differ by up to 3; alpha is not compared.
        boolean near = Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
        // The message shows only the RGB part, masking off alpha.
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), near);
    }
}
