// Stand-in for the Creative SDK's logger (the SDK is not served): hands each message on to android.util.Log.
package com.adobe.creativesdk.foundation.internal.utils.logging;

import android.util.Log;

public class AdobeLogger {
    public static void log(Level level, String tag, String message) {
        log(level, tag, message, null);
    }

    public static void log(Level level, String tag, String message, Throwable t) {
        int priority = level == Level.ERROR ? Log.ERROR : level == Level.WARN ? Log.WARN
                : level == Level.INFO ? Log.INFO : Log.DEBUG;
        Log.println(priority, tag, String.valueOf(message) + (t == null ? "" : "\n" + Log.getStackTraceString(t)));
    }
}
