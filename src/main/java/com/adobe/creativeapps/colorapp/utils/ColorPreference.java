/*
 * Caches one SharedPreferences handle per file name in a static map and offers static string and
 * boolean reads and writes plus key removal. Each of these methods first resolves its file through
 * getInstance. The first request for a given file name needs ColorApplication.getContext() to
 * return a usable context.
 */
package com.adobe.creativeapps.colorapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.creativeapps.colorapp.ColorApplication;

import java.util.HashMap;

public class ColorPreference {

    /**
     * Keyed by preference file name; an entry is added on first request and stays for the life of
     * the process, since nothing here removes entries.
     */
    private static HashMap<String, SharedPreferences> prefsFileList = new HashMap<>();

    public static String ID_PROFILE_FIRST_NAME = "_PROFILE_FIRST_NAME";
    public static String ID_PROFILE_LAST_NAME = "_PROFILE_LAST_NAME";
    public static String ID_PROFILE_OCCUPATION = "_PROFILE_OCCUPATION";
    public static String ID_PROFILE_COMPANY = "_PROFILE_COMPANY";
    public static String ID_PROFILE_ADDRESS = "_PROFILE_ADDRESS";

    /**
     * Returns the cached handle when present, otherwise opens the private file once and stores it,
     * so repeated calls with the same name reuse one object.
     */
    private static SharedPreferences getInstance(String prefFileName) {
        SharedPreferences preference;
        if (prefsFileList.containsKey(prefFileName)) {
            preference = prefsFileList.get(prefFileName);
        } else {
            preference = ColorApplication.getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
            prefsFileList.put(prefFileName, preference);
        }
        return preference;
    }

    public static void savePreference(String prefFileName, String key, String value) {
        SharedPreferences preferences = getInstance(prefFileName);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // readPreference right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static String readPreference(String prefFileName, String key, String defVal) {
        SharedPreferences preferences = getInstance(prefFileName);
        // Returns defVal when the key is absent; a key stored with a non-string type makes
        // getString throw ClassCastException.
        return preferences.getString(key, defVal);
    }

    public static void savePreference(String prefFileName, String key, boolean value) {
        SharedPreferences preferences = getInstance(prefFileName);
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean readPreference(String prefFileName, String key, boolean defVal) {
        SharedPreferences preferences = getInstance(prefFileName);
        return preferences.getBoolean(key, defVal);
    }

    public static void deletePreference(String prefFileName, String key) {
        SharedPreferences preferences = getInstance(prefFileName);
        // Removing a key that does not exist leaves the file unchanged.
        preferences.edit().remove(key).apply();
    }
}
