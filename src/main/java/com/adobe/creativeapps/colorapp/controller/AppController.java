/*
 * Keeps one lazily created shared controller that remembers the last folded color theme view and
 * its id, and holds static caches of clouds and cloud logo bitmaps that deleteCachedData empties
 * together. It also works out the width of a color view by splitting the screen width into NUM
 * equal parts. CloudListAdapter fills the logo cache from its download task and reads it back when
 * rows are bound.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.graphics.Bitmap;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.utils.ScreenUtil;
import com.adobe.creativeapps.colorapp.utils.ViewDimension;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class AppController {
    public static final int NUM = 5;
    private static AppController uniqueInstance = null;
    private String lastFoldedViewId = "";
    private ColorThemeView lastFoldedView = null;


    /**
     * Keyed by cloud GUID. CloudListAdapter puts a logo here after a download succeeds and looks
     * it up before starting another one.
     */
    public static Map<String, Bitmap> mCloudLogoBitmaps = new Hashtable<>();
    public static ArrayList<AdobeCloud> mCachedCloudList =  new ArrayList<>();

    private AppController() {
    }

    public static AppController getSharedInstance() {
        if (uniqueInstance == null) {
            synchronized (AppController.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (uniqueInstance == null) {
                    uniqueInstance = new AppController();
                }
            }
        }
        return uniqueInstance;
    }

    public LibraryManager getLibraryManager() {
        return LibraryManager.getSharedInstance();
    }

    public String getLastFoldedViewId() {
        return lastFoldedViewId;
    }

    // Returns true if the default cloud is a private cloud
    public boolean isOnPrivateCloud()
    {
        return AdobeCloudManager.getSharedCloudManager().getDefaultCloud().isPrivateCloud();
    }
    public void setLastFoldedViewId(String id) {
        // Null becomes an empty string, which is also the starting value, so getLastFoldedViewId
        // never returns null.
        if (id == null) lastFoldedViewId = ""; else lastFoldedViewId = id;
    }

    public ColorThemeView getLastFoldedView() {
        return lastFoldedView;
    }

    public void setLastFoldedView(ColorThemeView v) {
        lastFoldedView = v;
    }

    public ViewDimension getColorViewDimension() {
        int currentOrientation = ColorApplication.getOrientation();
        // For example, a 1080 px wide screen gives each of the five views 216 px.
        float w = ScreenUtil.getWidthInPx(currentOrientation) / NUM;
        return new ViewDimension(w, -1.0F);
    }

    public static void deleteCachedData() {
        mCachedCloudList.clear();
        mCloudLogoBitmaps.clear();
    }
}
