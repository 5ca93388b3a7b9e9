/*
 * Shows an image picked either from local storage or through the cloud asset browser, and extracts
 * a five-color theme from it that the user can adjust and save. On every resume the image is
 * loaded again, either decoded from a local URI with downsampling or fetched through
 * AdobeAssetUtils, and passed to sendForProfile. sendForProfile crops a selection margin off each
 * edge and asks ColorProfiler to profile the crop asynchronously for the current mood. Results
 * come back as messages on a main-looper Handler, which fills m_ThemeColorValues, updates the
 * palette and moves the overlay markers. The overlay and palette views observe each other, and the
 * activity also observes the overlay, so that a hand-moved marker switches the mood to CUSTOM and
 * records the picked color. Save packs the colors, the theme name and the local source path into
 * an intent for ThemeInfoActivity.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.adobe.creativeapps.colorapp.ColorProfiler;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.utils.AdobeAssetUtils;
import com.adobe.creativeapps.colorapp.views.AutoAdjustImageView;
import com.adobe.creativeapps.colorapp.views.ColorSelectionOverlayView;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetImageDimensions;
import com.adobe.creativesdk.foundation.storage.AdobeSelection;
import com.adobe.creativesdk.foundation.storage.AdobeSelectionAsset;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowser;
import com.adobe.creativesdkColor.HarmonyEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registered as an observer of the overlay view in onCreate, so marker edits reach update().
 */
public class ImageReadyActivity extends ActionBarActivity implements Observer {

    // 5-color mode
    private int[] m_ThemeColorValues;
    /**
     * Sets the length of m_ThemeColorValues and of the palette's initial colors, and is sent as
     * the "colorNum" extra on save.
     */
    private static final int NUM_COLORS = 5;

    private AutoAdjustImageView imageView;
    private ProgressDialog mProgressDialog;
    private Handler mMainHandler;

    private ColorProfiler mColorProf;

    /**
     * Built from the launching intent on each cloud load; only its first selection is used.
     */
    private AdobeUXAssetBrowser.ResultProvider mAssetBrowserResult;

    // Default theme name, taken from the image file name
    private String defaultThemeName;
    // Source URI of a local image; null for cloud assets
    private String localImageSourcePath;

    private ColorSelectionOverlayView overlayView;
    private ColorThemeView paletteView;

    private PopupWindow m_MoodMenuW;
    /**
     * Filled in onCreate by updateAssetFetchDimensions and passed to processSelection as the
     * requested size of the cloud image.
     */
    private AdobeAssetImageDimensions mDefaultAssetDimensions;

    private static final int RENDITION_MAX_WIDTH = 500;
    private static final int RENDITION_MAX_HEIGHT = 500;

    /**
     * The full bitmap that is shown and fed to the overlay lens. This activity owns it and
     * recycles it when it is replaced.
     */
    Bitmap m_BitmapForProfile;
    /**
     * The margin-cropped copy that goes to the profiler; pick coordinates in profile results are
     * relative to this crop.
     */
    Bitmap m_BitmapForProfileWithMargin;

    /**
     * COLORFUL until the user picks another mood; CUSTOM stops automatic profiling so hand-placed
     * markers are kept.
     */
    private HarmonyEngine.Mood m_CurrentMood = HarmonyEngine.Mood.COLORFUL;

    /**
     * Inset in pixels trimmed from every edge before profiling, read from the overlay view in
     * onCreate.
     */
    private int m_SelectionMargin;

    private View m_SaveButton;

    /**
     * Raised while the handler pushes profiler results into the overlay, so marker-change
     * notifications that arrive during that call are not treated as user edits that force CUSTOM.
     */
    private Boolean m_ignoreColorSelectorChangeNotification = false;

    /**
     * Int arrays start zero-filled, so the theme holds five zero colors until the first profile
     * result arrives.
     */
    public ImageReadyActivity() {
        m_ThemeColorValues = new int[NUM_COLORS];
        defaultThemeName = null;
        localImageSourcePath = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Local media is the default when the extra is absent. This runs on every resume, so the
        // image is loaded again each time, and profiled again unless the mood is CUSTOM.
        if (getIntent().getBooleanExtra("LocalMedia", true)) {
            handleLocalMedia();
        } else {
            handleCloudMedia();
        }
        AppAnalytics.trackViewLoadEvent(getLocalClassName().replace("activity.", ""));
    }

    /**
     * Replaces the displayed bitmap and its margin crop, recycling the previous ones, then starts
     * an async profile with the current mood unless it is CUSTOM, which keeps hand-placed colors.
     * src becomes owned here, so callers must not recycle it.
     */
    private void sendForProfile(Bitmap src) {
        if (m_BitmapForProfile != null) {
            m_BitmapForProfile.recycle();
        }
        m_BitmapForProfile = src;
        imageView.setImageBitmap(m_BitmapForProfile);
        overlayView.setColorLenseBitmap(m_BitmapForProfile);
        // Example: an 800x600 bitmap with a margin of 20 insets to (20,20,780,580), a 760x560
        // region. Callers scale up bitmaps narrower or shorter than twice the margin before they
        // get here.
        Rect bmpDim = new Rect(0, 0, m_BitmapForProfile.getWidth(), m_BitmapForProfile.getHeight());
        bmpDim.inset(m_SelectionMargin, m_SelectionMargin);

        if (m_BitmapForProfileWithMargin != null) {
            m_BitmapForProfileWithMargin.recycle();
        }

        // The previous crop is recycled first, so only one cropped copy is alive at a time.
        m_BitmapForProfileWithMargin = Bitmap.createBitmap(m_BitmapForProfile, bmpDim.left, bmpDim.top, bmpDim.width(), bmpDim.height());
        if (m_CurrentMood != HarmonyEngine.Mood.CUSTOM) {
            mColorProf.profileImageAsync(m_BitmapForProfileWithMargin, m_CurrentMood.getValue());
        }
    }

    /**
     * Fills outRect with the default display's pixel size, anchored at (0,0); used as the fit
     * target when scaling images.
     */
    private static void getScreenResolution(Context context, RectF outRect) {
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        outRect.set(0,0,metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Decodes a content URI at roughly screen size, or returns null if either stream cannot be
     * opened or decoding fails. Two streams are opened because the bounds-only pass consumes the
     * first one. Example: a 4000x3000 image on a 1080x1920 screen fits with scale min(0.27, 0.64),
     * giving 1080x810. Width is the longer side, so sampleSize = 4000/1080 ≈ 3.7, which rounds to
     * 4 and decodes to about 1000x750. BitmapFactory itself applies inSampleSize as a power of
     * two.
     */
    public static Bitmap getScaledBitmapFromFile(Context context, Uri imageURI, int thumbMargin) {
        Bitmap res = null;
        InputStream inputStream1 = null, inputStream2 = null;
        BitmapFactory.Options bmpOption = new BitmapFactory.Options();

        try {
            inputStream1 = context.getContentResolver().openInputStream(imageURI);
            inputStream2 = context.getContentResolver().openInputStream(imageURI);
        }
        catch (Exception e) {
        }

        if ((inputStream1 != null) && (inputStream2 != null)) {
			/* Decode the infomation without actually load the bitmap into memory */
            bmpOption.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream1, null, bmpOption);

            RectF screenDim = new RectF();
            getScreenResolution(context, screenDim);

            RectF bmpDim = new RectF(0f, 0f, bmpOption.outWidth, bmpOption.outHeight);
            Matrix m = new Matrix();
            m.setRectToRect(bmpDim, screenDim, Matrix.ScaleToFit.START);
            m.mapRect(bmpDim);

            float sampleSize = 1f;
            // The ratio is taken on the source's longer side. Because the fit scales uniformly,
            // either side gives the same factor.
            if (bmpOption.outHeight > bmpOption.outWidth) {
                sampleSize = (float) bmpOption.outHeight / bmpDim.height();
            }
            else {
                sampleSize = (float) bmpOption.outWidth / bmpDim.width();
            }

            // Only downsampling happens here. An image already smaller than the screen gives a
            // ratio of 1 or less and is decoded at full size.
            bmpOption.inSampleSize = sampleSize > 1.f ? Math.round(sampleSize) : 1;

            /*Set back the flag so now we decode the bitmap into the memory. */
            bmpOption.inJustDecodeBounds = false;

            res = BitmapFactory.decodeStream(inputStream2, null, bmpOption);

            // An image too small for the margin crop is stretched to its screen-fit size. Example:
            // 30x20 with a thumbMargin of 40 on a 1080x1920 screen scales by min(36, 96) = 36,
            // giving 1080x720.
            if (res != null && ((res.getWidth() < thumbMargin) || (res.getHeight() < thumbMargin))) {
                Bitmap scaledUpBm = Bitmap.createScaledBitmap(res, Math.round(bmpDim.width()), Math.round(bmpDim.height()), true);
                res.recycle();
                res = scaledUpBm;
            }
        }

        // Both streams are closed whether or not decoding succeeded; close errors are ignored.
        try {
            if (inputStream1 != null) inputStream1.close();
            if (inputStream2 != null) inputStream2.close();
        }
        catch (IOException e) {
        }

        return res;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees (90, 180 or 270). Any other value,
     * including the mirrored orientations, and any read failure give 0.
     */
    public static int getCameraPhotoOrientation(String imagePath){
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Reads the "LocalImageUri" extra and does nothing when it is absent. The theme name is the
     * file name up to its first dot, so "sunset.beach.jpg" gives "sunset".
     */
    public void handleLocalMedia() {
        String sUri = getIntent().getStringExtra("LocalImageUri");
        if (sUri != null) {
            Uri imageURI = Uri.parse(sUri);
            // This file-based URI is built only from the path and is used only for its last
            // segment; decoding uses the parsed URI.
            Uri imageUri = Uri.fromFile(new File(imageURI.getPath()));

            if (imageUri != null) {
                localImageSourcePath = sUri;
                defaultThemeName = imageUri.getLastPathSegment().split("\\.")[0];

                try {
                    // m_SelectionMargin is already set, since onCreate runs before onResume.
                    // Decode failures, and exceptions while decoding or cropping, close the
                    // activity.
                    Bitmap bitmap = getScaledBitmapFromFile(this, imageURI, 2 * m_SelectionMargin);
                    if (bitmap != null) {
                        sendForProfile(bitmap);
                    }
                    else {
                        this.finish();
                    }
                } catch (Exception ex) {
                    this.finish();
                }
            }
        }
    }

    /**
     * Loads the first asset-browser selection behind a cancelable progress dialog, and cancelling
     * the dialog closes the activity. The theme name is taken only when the selection is an
     * AdobeSelectionAsset; otherwise defaultThemeName keeps whatever value it had. An empty
     * selection list makes get(0) throw.
     */
    public void handleCloudMedia() {
        mAssetBrowserResult = new AdobeUXAssetBrowser.ResultProvider(getIntent());

        ArrayList<AdobeSelection> mSelectedAssets = mAssetBrowserResult.getSelectionAssetArray();

        AdobeSelection mSelectedAsset = mSelectedAssets.get(0);

        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage(getString(R.string.cc_loading_message));
        mProgressDialog.show();
        mProgressDialog.setCancelable(true);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ImageReadyActivity.this.finish();
            }
        });

        if (mSelectedAsset instanceof AdobeSelectionAsset) {
            AdobeSelectionAsset aSel = (AdobeSelectionAsset) mSelectedAsset;
            AdobeAssetFile aFile = (AdobeAssetFile) aSel.getSelectedItem();
            defaultThemeName = aFile.getName().split("\\.")[0];
        }

        // Since theme picked is from cloud, no local path
        localImageSourcePath = null;

        //load the asset
        AdobeAssetUtils.processSelection(mSelectedAsset, mDefaultAssetDimensions, new AdobeAssetUtils.OnBitmapHandler() {
            // The bitmap callback hops to the UI thread before touching the views or the shared
            // bitmap fields.
            @Override
            public void onBitmapArrived(final Bitmap srcs) {
                ImageReadyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap src = srcs;
                        // Applies the same small-image rule as getScaledBitmapFromFile, scaling to
                        // the screen-fit size when either side is below twice the margin.
                        if ((src.getWidth() < 2*m_SelectionMargin) || (src.getHeight() < 2*m_SelectionMargin)) {
                            RectF screenDim = new RectF();
                            getScreenResolution(ImageReadyActivity.this, screenDim);

                            RectF bmpDim = new RectF(0f, 0f, src.getWidth(), src.getHeight());
                            Matrix m = new Matrix();
                            m.setRectToRect(bmpDim, screenDim, Matrix.ScaleToFit.START);
                            m.mapRect(bmpDim);

                            Bitmap scaledUpBm = Bitmap.createScaledBitmap(src,
                                    Math.round(bmpDim.width()), Math.round(bmpDim.height()), true);
                            // The original is recycled once its scaled copy exists; in the other
                            // branch ownership passes to sendForProfile unchanged.
                            src.recycle();
                            sendForProfile(scaledUpBm);
                        }
                        else {
                            sendForProfile(src);
                        }

                        // The dialog closes only after profiling has been started.
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }
                });
            }

            // On failure the dialog closes, an error toast is shown and the activity finishes.
            @Override
            public void onBitmapError() {
                ImageReadyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        Toast.makeText(ImageReadyActivity.this,
                                ImageReadyActivity.this.getResources().getString(R.string.cc_asset_load_error), Toast.LENGTH_SHORT).show();

                        ImageReadyActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Moves the menu check mark, child 0 of each item, from the old mood's item to the new one,
     * but only once the popup has been built. It then re-profiles the stored crop unless the new
     * mood is CUSTOM.
     */
    void onMoodChanged(HarmonyEngine.Mood rule)
    {
        ViewGroup currentMenu = null;
        if (m_MoodMenuW != null) {
            currentMenu = (ViewGroup) findMenuItemByMood(m_MoodMenuW.getContentView(), m_CurrentMood);
            currentMenu.getChildAt(0).setVisibility(View.INVISIBLE);
        }
        m_CurrentMood = rule;

        if (m_MoodMenuW != null) {
            currentMenu = (ViewGroup) findMenuItemByMood(m_MoodMenuW.getContentView(), m_CurrentMood);
            currentMenu.getChildAt(0).setVisibility(View.VISIBLE);
        }

        if (m_CurrentMood != HarmonyEngine.Mood.CUSTOM) {
            mColorProf.profileImageAsync(m_BitmapForProfileWithMargin, m_CurrentMood.getValue()); }
    }

    /**
     * Every value is nested in one Bundle under "ThemeToCreate_ColorValues". localImageSourcePath
     * is null for cloud images, and defaultThemeName is left out when it is null.
     */
    private void saveExtractedColors() {

        Intent intent = new Intent(this, ThemeInfoActivity.class);

        Bundle extras = new Bundle();
        extras.putInt("colorNum", NUM_COLORS);
        if (defaultThemeName != null) {
            extras.putString("defaultThemeName", defaultThemeName);
        }
        extras.putString("localImageSourcePath", localImageSourcePath);
        extras.putIntArray("ColorArray", m_ThemeColorValues);
        intent.putExtra("ThemeToCreate_ColorValues", extras);

        // Start
        this.startActivity(intent);

        this.overridePendingTransition(R.anim.top_slide_in, R.anim.no_animation);
    }

    /**
     * Looks up the framework's navigation bar dimension by name for the given orientation; it
     * returns 0 when the resource is not found.
     */
    private int getNavigationBarHeight(Context context, int orientation) {
        Resources resources = context.getResources();

        int id = resources.getIdentifier(
                orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * onCreate builds the views and listeners, the observer links, the result handler and the
     * profiler. onResume relies on m_SelectionMargin and mColorProf being set here.
     */
    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_color_lens);

        imageView = (AutoAdjustImageView) findViewById(R.id.AAimageView);
        overlayView = (ColorSelectionOverlayView) findViewById(R.id.overlayView);
        paletteView = (ColorThemeView) findViewById(R.id.paletteView);

        m_SaveButton = findViewById(R.id.Action_Save);
        m_SaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveExtractedColors();
            }
        });

        View moodButton = findViewById(R.id.Action_Mood);

        // The palette starts with five zero-valued colors until the first profile result replaces
        // them.
        int[] defColors = new int[NUM_COLORS];
        paletteView.addColorViewsWithColors(defColors, true);

        moodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mood popup is built on the first tap and reused afterwards.
                if (m_MoodMenuW == null) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.color_extraction_mood_menu, null);
                    m_MoodMenuW = new PopupWindow(ImageReadyActivity.this);
                    m_MoodMenuW.setContentView(popupView);
                    m_MoodMenuW.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                    m_MoodMenuW.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                    m_MoodMenuW.setFocusable(true);

                    m_MoodMenuW.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));

                    View.OnClickListener menuItemClick = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // findMoodFromId maps Custom_mood to CUSTOM through its default
                            // branch.
                            onMoodChanged(findMoodFromId(v.getId()));

                            // Dismissal is posted 100 ms later, so the moved check mark is on
                            // screen briefly before the menu closes.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    m_MoodMenuW.dismiss();
                                }
                            }, 100);
                        }
                    };

                    popupView.findViewById(R.id.Colorful).setOnClickListener(menuItemClick);
                    popupView.findViewById(R.id.Bright).setOnClickListener(menuItemClick);
                    popupView.findViewById(R.id.Mute).setOnClickListener(menuItemClick);
                    popupView.findViewById(R.id.Deep).setOnClickListener(menuItemClick);
                    popupView.findViewById(R.id.Dark).setOnClickListener(menuItemClick);
                    popupView.findViewById(R.id.Custom_mood).setOnClickListener(menuItemClick);
                }

                // The current mood's item is marked visible each time the menu opens.
                ViewGroup currentMenu = (ViewGroup) findMenuItemByMood(m_MoodMenuW.getContentView(), m_CurrentMood);
                currentMenu.getChildAt(0).setVisibility(View.VISIBLE);
                // Offsets are measured from the bottom-right corner: x is a fixed dimension, and y
                // is a quarter of the bottom toolbar height plus the portrait navigation bar
                // height.
                int x = (int) getResources().getDimension(R.dimen.color_theme_edit_rgb_bar_top_margin_size);
                int y = (int) (getResources().getDimension(R.dimen.color_theme_edit_bottom_toolbar_height) * 0.25f);
                y += getNavigationBarHeight(ImageReadyActivity.this, Configuration.ORIENTATION_PORTRAIT);

                m_MoodMenuW.showAtLocation(m_MoodMenuW.getContentView(), Gravity.BOTTOM|Gravity.RIGHT, x, y);
            }
        });

        // The overlay and palette observe each other so that changes in one show up in the other;
        // the activity also observes the overlay.
        overlayView.addObserver(paletteView);
        paletteView.addObserver(overlayView);
        overlayView.addObserver(this);

        // Runs on the main looper, so profile results posted from any thread update the views
        // safely.
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Profiling result posted by ColorProfiler
                if (msg.what == ColorProfiler.MSG_PROFILE_RESULT) {
                    ColorProfiler.ProfileResult profRes = (ColorProfiler.ProfileResult) msg.obj;
                    float width = profRes.mBitmap.getWidth();
                    float height = profRes.mBitmap.getHeight();

                    ArrayList<PointF> points = new ArrayList<PointF>(m_ThemeColorValues.length);
                    // When fewer than five colors are picked, i is clamped to the last pick.
                    // Example: with 3 picks, j=3 and j=4 reuse pick 2, so five points are added
                    // with the last three equal, and slots 3 and 4 keep their old values.
                    for (int j = 0; j < m_ThemeColorValues.length; ++j) {
                        int i = j;
                        if (i >= profRes.mPickedColors.length) {
                            i = profRes.mPickedColors.length - 1;
                        }

                        ColorProfiler.ColorPick cp = profRes.mPickedColors[i];
                        m_ThemeColorValues[i] = Color.rgb(cp.r, cp.g, cp.b);

                        // Maps the pick from crop coordinates to fractions of the full bitmap,
                        // treating mBitmap's size as the cropped size. Example: margin 20, crop
                        // width 760, cp.x 380 gives (20+380)/800 = 0.5.
                        points.add(new PointF((m_SelectionMargin + cp.x)/(2f*m_SelectionMargin + width),
                                (m_SelectionMargin + cp.y)/(2f*m_SelectionMargin + height)));

                        paletteView.updateColor(i, m_ThemeColorValues[i]);
                    }

                    // The palette is made non-clickable after results are applied.
                    paletteView.setClickable(false);

                    m_ignoreColorSelectorChangeNotification = true;
                    overlayView.updateColorMarkers(points, m_ThemeColorValues,  false);
                    m_ignoreColorSelectorChangeNotification = false;
                }
            }
        };
        // Read once the views exist; the loaders use twice this value as their minimum side.
        m_SelectionMargin = overlayView.getSelectionMargin();

        mColorProf = new ColorProfiler(mMainHandler);
        updateAssetFetchDimensions();
    }

    /**
     * Returns the popup item for a mood, or null if the mood has no case here. Callers cast the
     * result and call getChildAt(0) on it.
     */
    View findMenuItemByMood(View parent, HarmonyEngine.Mood mood) {

        View itemFound = null;
        switch (mood) {
            case COLORFUL:
                itemFound = parent.findViewById(R.id.Colorful);
                break;
            case BRIGHT:
                itemFound = parent.findViewById(R.id.Bright);
                break;
            case MUTE:
                itemFound = parent.findViewById(R.id.Mute);
                break;
            case DEEP:
                itemFound = parent.findViewById(R.id.Deep);
                break;
            case DARK:
                itemFound = parent.findViewById(R.id.Dark);
                break;
            case CUSTOM:
                itemFound = parent.findViewById(R.id.Custom_mood);
                break;
            default:
                break;
        }

        return itemFound;
    }

    /**
     * Any id other than the five fixed moods maps to CUSTOM.
     */
    HarmonyEngine.Mood findMoodFromId(int id) {
        HarmonyEngine.Mood mood = HarmonyEngine.Mood.CUSTOM;
        switch (id) {
            case R.id.Colorful: mood = HarmonyEngine.Mood.COLORFUL; break;
            case R.id.Bright: mood = HarmonyEngine.Mood.BRIGHT; break;
            case R.id.Mute: mood = HarmonyEngine.Mood.MUTE; break;
            case R.id.Deep: mood = HarmonyEngine.Mood.DEEP; break;
            case R.id.Dark: mood = HarmonyEngine.Mood.DARK; break;
            default: break;
        }

        return mood;
    }

    /**
     * Uses the full screen width and the height minus the top and bottom capture bars, truncated
     * to ints. Example: 1080x1920 with bars of 150 and 200 gives 1080x1570.
     */
    Pair<Integer, Integer> getCaptureScreenDimensions() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        float topBarHeight = getResources().getDimension(R.dimen.capture_top_bar_height);
        float bottomBarHeight = getResources().getDimension(R.dimen.capture_bottom_bar_height);

        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;

        float captureWidth = screenWidth;
        float captureHeight = screenHeight - topBarHeight - bottomBarHeight;

        return Pair.create((int) captureWidth, (int) captureHeight);
    }

    void updateAssetFetchDimensions() {
        Pair<Integer, Integer> captureDimensions = getCaptureScreenDimensions();

        // Use full screen for highest resolution while loading images from cloud.
        mDefaultAssetDimensions = new AdobeAssetImageDimensions(captureDimensions.first, captureDimensions.second);
    }

    /**
     * A marker move or color change coming from the user switches the mood to CUSTOM once. A color
     * change is also stored at the reported index, and only when both the index and the color are
     * present.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof ColorSelectionOverlayView.Notification) {
            ColorSelectionOverlayView.Notification wrapped_data  = (ColorSelectionOverlayView.Notification) data;
            HashMap<String, Object> info = (HashMap<String, Object>) wrapped_data.getInfo();
            if (info != null && info.containsKey("changeType")) {
                ColorSelectionOverlayView.ColorMarkersViewChangeType changeType = (ColorSelectionOverlayView.ColorMarkersViewChangeType) info.get("changeType");
                if ((changeType == ColorSelectionOverlayView.ColorMarkersViewChangeType.ColorMarkerPositionChanged) ||
                        (changeType == ColorSelectionOverlayView.ColorMarkersViewChangeType.ColorMarkerColorChanged)) {
                    if (!m_ignoreColorSelectorChangeNotification) {
                        if (m_CurrentMood != HarmonyEngine.Mood.CUSTOM) {
                            onMoodChanged(HarmonyEngine.Mood.CUSTOM);
                        }
                    }
                }

                if (changeType == ColorSelectionOverlayView.ColorMarkersViewChangeType.ColorMarkerColorChanged) {
                    Integer index = (Integer) info.get("index");
                    Integer color = (Integer) info.get("color");
                    if (index != null) {
                        if (color != null) {
                            m_ThemeColorValues[index] = color;
                        }
                    }
                }
            }

        }
    }

    /**
     * A progress dialog still open when the activity stops is dismissed; the next cloud load in
     * onResume creates a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Wraps the base context with Calligraphy so that its font handling applies to views inflated
     * by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
