// Stand-in for the Creative SDK's analytics delegate interface (the SDK is not served).
package com.adobe.creativesdk.foundation.internal.analytics;

import java.util.Map;

public interface IAdobeAnalyticsSessionCallback {
    void trackState(String screenName, Map<String, Object> contextData);

    void trackAction(String action, Map<String, Object> contextData);

    void trackTimedActionStart(String action, Map<String, Object> contextData);

    void trackTimedActionUpdate(String action, Map<String, Object> contextData);

    void trackTimedActionEnd(String action, Map<String, Object> contextData);
}
