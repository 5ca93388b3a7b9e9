// Stand-in for the Creative SDK's notification (the SDK is not served): an id and an info map.
package com.adobe.creativesdk.foundation.internal.notification;

import java.util.Map;

public class AdobeNotification {
    private final AdobeInternalNotificationID id;
    private final Map<String, Object> info;

    public AdobeNotification(AdobeInternalNotificationID id, Map<String, Object> info) {
        this.id = id;
        this.info = info;
    }

    public AdobeInternalNotificationID getId() {
        return id;
    }

    public Map<String, Object> getInfo() {
        return info;
    }
}
