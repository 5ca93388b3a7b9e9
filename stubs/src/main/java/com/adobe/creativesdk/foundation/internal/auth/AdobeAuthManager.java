// Stand-in for the Creative SDK's internal sign-in manager (the SDK is not served): tells registered clients when a sign-out happens.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each registered client gets onSuccess on every sign-out notification. onError is never called
 * here, and a client is registered at most once.
 */
public class AdobeAuthManager {
    private static final AdobeAuthManager INSTANCE = new AdobeAuthManager();

    private final List<IAdobeAuthLogoutObserver> logoutClients = new CopyOnWriteArrayList<>();

    private AdobeAuthManager() {
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(
                AdobeInternalNotificationID.AdobeAuthLogoutNotification, (observable, data) -> {
                    for (IAdobeAuthLogoutObserver o : logoutClients) {
                        o.onSuccess();
                    }
                });
    }

    public static AdobeAuthManager sharedAuthManager() {
        return INSTANCE;
    }

    public void registerLogoutClient(IAdobeAuthLogoutObserver o) {
        if (o != null && !logoutClients.contains(o)) {
            logoutClients.add(o);
        }
    }

    public void unregisterLogoutClient(IAdobeAuthLogoutObserver o) {
        logoutClients.remove(o);
    }
}
