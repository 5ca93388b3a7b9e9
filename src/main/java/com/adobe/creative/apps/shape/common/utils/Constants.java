/*
 * Holds shared constants for the app, most of them strings equal to their own names, along with
 * two request codes and a default server port. It also builds fixed file paths inside the app
 * cache directory and lazily loads a font from the app assets. The font is kept in a static field,
 * so it is created once per process from whichever Context asks first.
 */
package com.adobe.creative.apps.shape.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class Constants {
    public static final String SHAPE_SVG_PATH = "SHAPE_SVG_PATH";
    public static final String SHAPE_PNG_PATH = "SHAPE_PNG_PATH";
    public static final String HAS_EDGE_COLOR = "HAS_EDGE_COLOR";
    public static final String SNACK_BAR_MESSAGE = "SNACK_BAR_MESSAGE";
    public static final String SNACK_BAR_ACTION_TEXT = "SNACK_BAR_ACTION_TEXT";
    public static final String SNACK_BAR_TYPE = "SNACK_BAR_TYPE";
    public static final String ACTION = "ACTION";
    public static final String MESSAGE_SNACK_BAR = "MESSAGE_SNACK_BAR";


    /**
     * The port is kept as a string, next to its preference key.
     */
    public static final String DEFAULT_SERVER_PORT="8956";
    public static final String PREF_SERVER_PORT = "prefServerPort";

    public static final String SHAPE_NAME = "SHAPE_NAME";
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String URL_SNACK_BAR="URL_SNACK_BAR";
    public static final String NONE="NONE";
    public static final String SNACK_BAR_URL = "SNACK_BAR_URL";
    public static final String DISPLAY_SNACK_BAR = "DISPLAY_SNACK_BAR";
    public static final String CAMERA_IMAGE = "CAMERA_IMAGE";
    public static final String GALLERY_IMAGE = "GALLERY_IMAGE";
    public static final String PNG_IMAGE = "PNG_IMAGE";
    public static final String COPY_SHAPE = "COPY_SHAPE";
    public static final String SHAPE_ID = "SHAPE_ID";
    public static final String LIBRARY_ID="LIBRARY_ID";
    private static String FINAL_SVG_FILE_NAME = "out.shape";
    private static String FINAL_PNG_FILE_NAME = "out.png";
    private static Typeface adobeCleanFont = null ;
    public static final String ADOBE_FONT_PATH = "fonts/AdobeClean-Light.otf";
    public static final String LAUNCH_TYPE = "LAUNCH_TYPE";
    public static final String CREATIVE_CLOUD_IMAGE = "CREATIVE_CLOUD_IMAGE";
    public static final String TAG = "ShapeApp";
    /**
     * The two request codes have distinct values, 100 and 200, so a result for one cannot be taken
     * for the other.
     */
    public static final int REQUEST_CODE_CC = 100;
    public static final int REQUEST_CODE_CAMERA = 200;
    public static final String LINE_SIZE = "LINE_SIZE";
    public static final String URI = "URI";
	public static final String ONE_UP_HTML_PATH = "file:///android_asset/html/oneupwebview.html";
	/**
	 * This field is not final, unlike most of its neighbours, so any code can reassign it.
	 */
	public static String IMAGE_MIME_TYPE_ANY = "image/*";
	public static final String COACHMARK_CAPTURE_SCREEN = "COACHMARK_CAPTURE_SCREEN";
	public static final String COACHMARK_PREVIEW_SCREEN = "COACHMARK_PREVIEW_SCREEN";
	public static final String COACHMARK_LIBRARY_SCREEN = "COACHMARK_LIBRARY_SCREEN";
	public static final String COACHMARK_LIBRARY_SCREEN_SHAPE_CREATED = "COACHMARK_LIBRARY_SCREEN_SHAPE_CREATED";
	public static final String COACHMARK_SAVE_SCREEN = "COACHMARK_SAVE_SCREEN";

	/**
	 * The file name is fixed, so each call gives the same path and a new write replaces the
	 * previous file.
	 */
	public static final String getFinalSvgFilePath(Context applicationContext) {
        return applicationContext.getCacheDir() + File.separator + FINAL_SVG_FILE_NAME;
    }

    public static final String getFinalPngFilePath(Context applicationContext) {
        return applicationContext.getCacheDir() + File.separator + FINAL_PNG_FILE_NAME;
    }

    /**
     * Creates the font from the assets on the first call; later calls return the cached instance
     * and do not use their context.
     */
    public static Typeface getAdobeCleanFont(Context context) {
        if(adobeCleanFont == null) {
            adobeCleanFont = Typeface.createFromAsset(context.getAssets(), Constants.ADOBE_FONT_PATH);
        }
        return adobeCleanFont ;
    }
}
