package com.adobe.creativesdkColor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.adobe.creativeapps.colorapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The colour-edit pickers inflated from the edit screen's layout: attributes read, shapes drawn where they belong. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // draw calls are recorded; the native renderer has no Linux Arm build
public class PickersTest {

    @Test
    public void pickersFromLayoutReadTheirAttributesAndDraw() {
        View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.activity_color_theme_edit, null);
        root.findViewById(R.id.rgb_container).setVisibility(View.VISIBLE);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        Resources res = root.getResources();
        int selectorRadius = res.getDimensionPixelSize(R.dimen.Selector_radius);

        // HSPicker: wheel image (cp1, 800 px) and 5 selectors (cp0); the fifth at full red sits on the rim at angle 0.
        HSPicker hs = (HSPicker) root.findViewById(R.id.HSPicker);
        hs.setColor(4, 0f, 1f, 1f);
        Recorder wheel = draw(hs);
        assertEquals(800, wheel.bitmapWidth);
        assertEquals(1 + 5 * 2, wheel.circles.size());
        float rad = Math.min(Math.min(hs.getWidth(), hs.getHeight()), 800) * 0.45f;
        float[] red = wheel.circles.get(10);
        assertEquals(hs.getWidth() / 2f + rad, red[0], 1f);
        assertEquals(hs.getHeight() / 2f, red[1], 1f);
        assertEquals(res.getDimensionPixelSize(R.dimen.col_selector_inactive_radius), red[2], 0.01f);
        assertEquals(Color.RED, (int) red[3]);

        // ValueBar: bar inset to 0.9 x 0.6 of the view, thumb at value 0.5 in the middle.
        ValueBar vb = (ValueBar) root.findViewById(R.id.VPicker);
        vb.set_HSV(120f, 1f, 0.5f);
        Recorder bar = draw(vb);
        int w = vb.getWidth(), h = vb.getHeight();
        assertEquals(new RectF((int) (w * 0.1f), (int) (h * 0.4f), w - (int) (w * 0.1f), h - (int) (h * 0.4f)), bar.rects.get(0));
        assertEquals(w / 2f, bar.circles.get(0)[0], 1f);
        assertEquals(selectorRadius, bar.circles.get(0)[2], 0.01f);

        // RGBPicker: three bars; for pure blue the red and green thumbs sit at the bottom, blue at the top.
        RGBPicker rgb = (RGBPicker) root.findViewById(R.id.RGBPicker);
        rgb.setColor(new float[] {240f, 1f, 1f});
        Recorder bars = draw(rgb);
        assertEquals(3, bars.rects.size());
        assertEquals(3, bars.circles.size());
        assertEquals(rgb.getHeight() * 0.96f, bars.circles.get(0)[1], 1f);
        assertEquals(rgb.getHeight() * 0.96f, bars.circles.get(1)[1], 1f);
        assertEquals(rgb.getHeight() * 0.04f, bars.circles.get(2)[1], 1f);
        assertEquals(rgb.getWidth() * 0.8f, bars.circles.get(2)[0], 1f);
        assertEquals(selectorRadius, bars.circles.get(2)[2], 0.01f);
    }

    private static Recorder draw(View view) {
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        Recorder canvas = new Recorder(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /** A canvas that also keeps the rectangles, circles (x, y, radius, colour) and bitmap width drawn on it. */
    private static class Recorder extends Canvas {
        final List<RectF> rects = new ArrayList<>();
        final List<float[]> circles = new ArrayList<>();
        int bitmapWidth;

        Recorder(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawRect(RectF r, Paint p) {
            rects.add(new RectF(r));
            super.drawRect(r, p);
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint p) {
            circles.add(new float[] {x, y, radius, p.getColor()});
            super.drawCircle(x, y, radius, p);
        }

        @Override
        public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
            bitmapWidth = b.getWidth();
            super.drawBitmap(b, src, dst, p);
        }
    }
}
