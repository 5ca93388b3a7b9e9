// Stand-in for the Creative SDK's sign-in manager (the SDK is not served): signs a local user (system property csdk.adobe.id) in and out at once.
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;

import java.util.HashMap;

/**
 * Both login and logout first set the volatile id. They then post the new status to live session
 * helpers on the main looper and to the notification centre, so observers see the state already
 * changed.
 */
public class AdobeUXAuthManager {
    private static final AdobeUXAuthManager INSTANCE = new AdobeUXAuthManager();

    private volatile String adobeId;

    public static AdobeUXAuthManager getSharedAuthManager() {
        return INSTANCE;
    }

    public boolean isAuthenticated() {
        return adobeId != null;
    }

    public void login(AdobeAuthSessionLauncher launcher) {
        adobeId = System.getProperty("csdk.adobe.id", "colorapp-user@localhost");
        AdobeAuthSessionHelper.reportToLive(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(
                new AdobeNotification(AdobeInternalNotificationID.AdobeAuthLoginNotification, new HashMap<String, Object>()));
    }

    public void logout() {
        adobeId = null;
        AdobeAuthSessionHelper.reportToLive(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(
                new AdobeNotification(AdobeInternalNotificationID.AdobeAuthLogoutNotification, new HashMap<String, Object>()));
    }

    public AdobeAuthUserProfile getUserProfile() {
        String id = adobeId;
        return id == null ? null : new AdobeAuthUserProfile(id);
    }
}
