// Stand-in for the mobile analytics library's configuration (not served): keeps the context and the debug-logging switch.
package com.adobe.mobile;

import android.content.Context;

public class Config {
    static Context context;
    static boolean debugLogging;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void setDebugLogging(Boolean enabled) {
        debugLogging = enabled != null && enabled;
    }
}
