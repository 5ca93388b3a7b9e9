// Stand-in for the mobile analytics library (not served): records each call in memory and logs it; getRecordedEvents() lets tests read the record.
package com.adobe.mobile;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Analytics {
    private static final String TAG = "Analytics";
    private static final List<String> recorded = new ArrayList<>();

    public static void trackState(String state, Map<String, Object> contextData) {
        record("trackState", state, contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        record("trackAction", action, contextData);
    }

    public static void trackTimedActionStart(String action, Map<String, Object> contextData) {
        record("trackTimedActionStart", action, contextData);
    }

    public static void trackTimedActionUpdate(String action, Map<String, Object> contextData) {
        record("trackTimedActionUpdate", action, contextData);
    }

    /** Each entry reads "type: name {context data}", e.g. "trackState: Home {k=v}", oldest first. */
    public static synchronized List<String> getRecordedEvents() {
        return new ArrayList<>(recorded);
    }

    private static synchronized void record(String type, String name, Map<String, Object> contextData) {
        // The caller keeps changing its map, so a sorted snapshot is stored.
        String data = contextData == null ? "{}" : new TreeMap<>(contextData).toString();
        recorded.add(type + ": " + name + " " + data);
        Log.d(TAG, Config.debugLogging ? type + ": " + name + " " + data : type + ": " + name);
    }
}
