/*
 * Saves the default library id as a string in a private SharedPreferences file named
 * "ColorAppSettingsManager". It reaches that file through the application context held by
 * ColorAppCommonApplicationContextHolder, which must be set before any call here. Reading returns
 * null when no id has been saved.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class ColorAppSettingsManager {
    private static final String DEFAULT_LIB_ID_KEY = "defaultLibraryId";

    private static Context getContext() {
        return ColorAppCommonApplicationContextHolder
                .getSharedApplicationContextHolder().getApplicationContext();
    }

    private static SharedPreferences getCommonLearnedPreference() {

        // The same file name and MODE_PRIVATE are used on every call, so reads and writes always
        // share one preferences file.
        return getContext().getSharedPreferences(
                "ColorAppSettingsManager", Context.MODE_PRIVATE);
    }

    /**
     * @param key preference key
     * @param defaultString value returned when the key is not set
     * @return the stored string value
     */
    private static String getPreference(String key, String defaultString) {
        SharedPreferences sp = getCommonLearnedPreference();
        return sp.getString(key, defaultString);
    }

    private static void CommitPreference(String key, String value) {
        SharedPreferences sp = getCommonLearnedPreference();
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(key, value);
        // commit writes to storage before returning, so the value is saved by the time
        // setDefaultLibraryId returns.
        edit.commit();
    }

    public static String defaultLibraryId() {
        // The null default makes an unset key come back as null, not as an empty string.
        String defaultLibraryId = getPreference(DEFAULT_LIB_ID_KEY, null);
        return defaultLibraryId;
    }

    public static void setDefaultLibraryId(String defaultLibraryId) {
        // Under SharedPreferences rules, passing null for the value removes the key, so
        // defaultLibraryId then returns null.
        CommitPreference(DEFAULT_LIB_ID_KEY, defaultLibraryId);
    }
}
