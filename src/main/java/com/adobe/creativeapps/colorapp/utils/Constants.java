/*
 * Holds shared keys, file names, a MIME type, a request code, the log tag and the application
 * mode, plus a font loaded once from assets. The mode is a mutable static that defaults to
 * TESTING.
 */
package com.adobe.creativeapps.colorapp.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Constants used in different views and activities.
 */
public class Constants {

    public enum ApplicationMode {
        TESTING, PRODUCTION
    }

    public static final String ADOBE_FONT_PATH = "fonts/AdobeClean-Light.otf";

    public static final String CREATIVE_CLOUD_IMAGE = "CREATIVE_CLOUD_IMAGE";

    public static final String CAMERA_IMAGE = "CAMERA_IMAGE";

    /**
     * Same value as CAMERA_IMAGE, so both names refer to the same string.
     */
    public static final String CAMERA_IMAGE_FILE_NAME = "CAMERA_IMAGE";

    public static final String FINAL_IMAGES = "final_images";

    public static final String INTERMEDIATE_PNG = "intermediate.png";

    public static final String LINE_SIZE = "LINE_SIZE";

    public static final String IMAGE_NAME = "IMAGE_NAME";

    public static final String LAUNCH_TYPE = "LAUNCH_TYPE";

    public static String PROGRESS = "PROGRESS";

    public static String SHAPE_SVG_MIME_TYPE = "image/vnd.adobe.shape+svg";

    public final static int CREATIVE_SDK_SAMPLE_REQUEST_CODE = 100;

    public final static String TAG = "ColorApp";

    // Decides whether app is in testing mode or is in production.
    public static ApplicationMode APPLICATION_MODE = ApplicationMode.TESTING;

    /**
     * Stays null until getAdobeCleanFont is first called.
     */
    private static Typeface adobeCleanFont = null;

    public static Typeface getAdobeCleanFont(Context context){
        // Only the first call reads the asset through the given context; later calls ignore the
        // context and return the cached Typeface.
        if(adobeCleanFont == null){
            adobeCleanFont = Typeface.createFromAsset(context.getAssets(), ADOBE_FONT_PATH);
        }
        return adobeCleanFont;
    }
}
