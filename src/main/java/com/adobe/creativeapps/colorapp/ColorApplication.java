/*
 * Every static accessor reads sContext, which is null until onCreate runs, so the static methods
 * must not be called before the Application has been created. onCreate fills that context,
 * registers the Application with the shared context holder, sets the default font and credentials,
 * and then brings up analytics. Every stored preference goes through prefs() and, for flags,
 * through getFlag and setFlag. Writes use apply(), so they return before the disk write finishes.
 * The launch state is the only setting kept in memory rather than in the preferences file.
 */
package com.adobe.creativeapps.colorapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.controller.ColorAppCommonApplicationContextHolder;
import com.adobe.creativeapps.colorapp.internal.ApplicationCredentials;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app's Application: sets up the shared context, fonts, credentials and analytics before any
 * screen, and keeps the app-wide settings in one SharedPreferences file.
 */
public class ColorApplication extends Application {

    /**
     * Kept only in a static field, so every new process starts at LOGIN_ACTIVITY, whatever was set
     * before.
     */
    public enum LaunchState {
        LOGIN_ACTIVITY,
        MAIN_ACTIVITY
    }

    /**
     * Public and mutable, and passed as the level to the SDK logger, for example by ColorProfiler.
     */
    public static Level LOG_LEVEL = Level.DEBUG;

    private static final String PREFS_NAME = "ColorAppSettings";
    private static final String KEY_SAVE_TO_GALLERY = "saveToGallery";
    private static final String KEY_THEME_COUNT = "themeCount";
    /**
     * Joined with a theme asset id to give one key per theme, so "themeImage_" plus "abc" is
     * stored under "themeImage_abc".
     */
    private static final String KEY_THEME_IMAGE_PREFIX = "themeImage_";
    private static final String KEY_COACH_MARK_THEME = "showCoachMarkTheme";
    private static final String KEY_COACH_MARK_LIB = "showCoachMarkLib";
    private static final String KEY_SHOW_MIGRATION_INFO = "showMigrationInfo";
    private static final String KEY_MIGRATION_SHOWN = "migrationShown";
    private static final String KEY_SEND_ANALYTICS = "sendAnalytics";
    private static final String DEFAULT_FONT = "fonts/AdobeClean-Light.otf";

    /**
     * Captured from getApplicationContext in onCreate, so it lives as long as the process and
     * never holds an activity.
     */
    private static Context sContext;
    private static LaunchState sLaunchState = LaunchState.LOGIN_ACTIVITY;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so the static accessors work for the setup calls below
        // and for every later screen.
        sContext = getApplicationContext();
        ColorAppCommonApplicationContextHolder.getSharedApplicationContextHolder().setApplicationContext(this);
        // Becomes the default for text in activities that wrap their base context with
        // CalligraphyContextWrapper, as LibCollaboration does.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(DEFAULT_FONT)
                .build());
        new ApplicationCredentials().setApplicationCredentials(this);
        // The tracking calls use the session delegate, so the session is started along with it
        // (it registers nothing while the user has opted out).
        AppAnalytics.initAnalyticsSession(this);
        AppAnalytics.startAnalyticsSession(this);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Looked up on each call; Android hands back the same cached object for a given name, so
     * repeated lookups are cheap.
     */
    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getFlag(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private static void setFlag(String key, boolean value) {
        // apply() updates memory at once, so an immediate getFlag sees the new value; the disk
        // write happens later and reports no failure.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static LaunchState getLaunchState() {
        return sLaunchState;
    }

    public static void setLaunchState(LaunchState state) {
        sLaunchState = state;
    }

    public static boolean isSaveToGalleryEnabled() {
        // Off until the user turns it on.
        return getFlag(KEY_SAVE_TO_GALLERY, false);
    }

    public static void storeSaveToGalleryPreference(boolean enabled) {
        setFlag(KEY_SAVE_TO_GALLERY, enabled);
    }

    /**
     * Stored as a string. The caller's default is returned while no value has been stored.
     */
    public static String getThemeCountPreference(String defaultValue) {
        return prefs().getString(KEY_THEME_COUNT, defaultValue);
    }

    public static void storeThemeCountPreference(String value) {
        prefs().edit().putString(KEY_THEME_COUNT, value).apply();
    }

    public static String getThemeImagePathURIPreference(String themeAssetId, String defaultValue) {
        return prefs().getString(KEY_THEME_IMAGE_PREFIX + themeAssetId, defaultValue);
    }

    public static void storeThemeImagePathURIPreference(String themeAssetId, String imageUri) {
        prefs().edit().putString(KEY_THEME_IMAGE_PREFIX + themeAssetId, imageUri).apply();
    }

    public static void removeThemeImagePathURIPreference(String themeAssetId) {
        // After removal, the getter returns the caller's default again for that theme.
        prefs().edit().remove(KEY_THEME_IMAGE_PREFIX + themeAssetId).apply();
    }

    public static boolean shouldShowCoachMark_theme() {
        // Both coach-mark flags default to true, so each mark shows until it is set false;
        // PreferencesFragment sets both back to true.
        return getFlag(KEY_COACH_MARK_THEME, true);
    }

    public static void setShowCoachMark_theme(boolean show) {
        setFlag(KEY_COACH_MARK_THEME, show);
    }

    public static boolean shouldShowCoachMark_lib() {
        return getFlag(KEY_COACH_MARK_LIB, true);
    }

    public static void setShowCoachMark_lib(boolean show) {
        setFlag(KEY_COACH_MARK_LIB, show);
    }

    public static boolean shouldShowMigrationInfo() {
        return getFlag(KEY_SHOW_MIGRATION_INFO, true);
    }

    public static void setShowMigrationInfo(boolean show) {
        setFlag(KEY_SHOW_MIGRATION_INFO, show);
    }

    /**
     * A separate flag from the show-migration-info one, and false by default, while that one
     * defaults to true.
     */
    public static boolean getMigrationShown() {
        return getFlag(KEY_MIGRATION_SHOWN, false);
    }

    public static void setMigrationShown(boolean shown) {
        setFlag(KEY_MIGRATION_SHOWN, shown);
    }

    /**
     * Defaults to true, so reports are sent until the user turns them off.
     */
    public static boolean shoudSendAnalytics() {
        return getFlag(KEY_SEND_ANALYTICS, true);
    }

    public static void setSendAnalytics(boolean send) {
        setFlag(KEY_SEND_ANALYTICS, send);
    }

    /**
     * The current Configuration.orientation: 0 undefined, 1 portrait, 2 landscape.
     */
    public static int getOrientation() {
        return sContext.getResources().getConfiguration().orientation;
    }

    public boolean isNetworkAvailable() {
        // An instance method, because it needs the Application's system service. A missing manager
        // or no active network both give false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
