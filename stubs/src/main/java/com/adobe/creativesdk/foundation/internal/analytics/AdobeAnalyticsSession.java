// Stand-in for the Creative SDK's analytics session (the SDK is not served): keeps the app's delegate while registered.
package com.adobe.creativesdk.foundation.internal.analytics;

import android.content.Context;
import android.util.Log;

public class AdobeAnalyticsSession {
    private static final AdobeAnalyticsSession instance = new AdobeAnalyticsSession();
    private IAdobeAnalyticsSessionCallback delegate;

    public static AdobeAnalyticsSession getSharedInstance() {
        return instance;
    }

    public synchronized void registerDelegate(IAdobeAnalyticsSessionCallback cb, Context ctx) {
        delegate = cb;
        Log.d("AdobeAnalyticsSession", "delegate registered");
    }

    public synchronized void unregisterDelegate(Context ctx) {
        delegate = null;
        Log.d("AdobeAnalyticsSession", "delegate unregistered");
    }
}
