// Stand-in for the Creative SDK's notification ids (the SDK is not served).
package com.adobe.creativesdk.foundation.internal.notification;

public enum AdobeInternalNotificationID {
    AdobeAuthLoginNotification,
    AdobeAuthLoginExternalNotification,
    AdobeAuthLogoutNotification,
    AdobeCloudManagerDefaultCloudUpdatedNotification
}
