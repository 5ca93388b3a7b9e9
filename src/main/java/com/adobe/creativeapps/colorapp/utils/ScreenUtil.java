/*
 * Reads system display metrics once per value and caches the density and the width and height. The
 * width and height are stored in three-slot arrays indexed by the orientation argument.
 */
package com.adobe.creativeapps.colorapp.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Utility class for screen metrics.
 */
public class ScreenUtil {

    /**
     * -1 marks a value not yet read; the arrays have three slots, so orientation must be 0, 1 or 2
     * or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static float density = -1.0f, width[] = {-1.0f, -1.0f, -1.0f}, height[] = {-1.0f, -1.0f, -1.0f};
    private static Resources resource = Resources.getSystem();

    public static float getScreenDensity() {
        if (-1.0f == density) {
            final DisplayMetrics outMetrics = resource.getDisplayMetrics();
            density = outMetrics.density;
        }
        return density;
    }

    public static float getWidthInPx(final int orientation) {
        if (-1.0f == width[orientation]) {
            final DisplayMetrics outMetrics = resource.getDisplayMetrics();
            // The stored width is whatever the display reports at the first call for that slot;
            // the orientation argument only picks the slot. For example, a first getWidthInPx(1)
            // made in landscape stores the landscape width in slot 1.
            width[orientation] = (float)outMetrics.widthPixels;
        }
        return width[orientation];
    }

    public static float getHeightInPx(final int orientation) {
        if (-1.0f == height[orientation]) {
            final DisplayMetrics outMetrics = resource.getDisplayMetrics();
            height[orientation] = (float)outMetrics.heightPixels;
        }
        return height[orientation];
    }
}
