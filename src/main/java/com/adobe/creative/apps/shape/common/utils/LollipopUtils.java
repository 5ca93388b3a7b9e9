package com.adobe.creative.apps.shape.common.utils;

import android.os.Build;
import android.view.View;

/**
 * Calls that exist only from Lollipop (API 21) on; older systems skip them.
 */
public class LollipopUtils {

    public static void setElevation(View view, float elevationPx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevationPx);
        }
    }
}
