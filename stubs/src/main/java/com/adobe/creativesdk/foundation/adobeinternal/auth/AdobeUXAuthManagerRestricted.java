// Stand-in for the Creative SDK's restricted sign-in manager (the SDK is not served): sign-up and user state through the local sign-in.
package com.adobe.creativesdk.foundation.adobeinternal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

public class AdobeUXAuthManagerRestricted {
    private static final AdobeUXAuthManagerRestricted INSTANCE = new AdobeUXAuthManagerRestricted();
    private static String accessGroupAccountType;

    private String[] additionalParameters;

    public static AdobeUXAuthManagerRestricted getSharedAuthManagerRestricted() {
        return INSTANCE;
    }

    public static void setAccessGroupAccountType(String type) {
        accessGroupAccountType = type;
    }

    public void setAdditionalAuthenticationParameters(String p1, String deviceId, String deviceModel, String p4, String p5) {
        additionalParameters = new String[] {p1, deviceId, deviceModel, p4, p5};
    }

    public void promptForSignUp(AdobeAuthSessionLauncher launcher) {
        AdobeUXAuthManager.getSharedAuthManager().login(launcher);
    }

    public AdobeAuthUserProfile getUserProfile() {
        return AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
    }

    public String getAdobeID() {
        AdobeAuthUserProfile profile = getUserProfile();
        return profile == null ? null : profile.getAdobeID();
    }

    public boolean isAuthenticated() {
        return AdobeUXAuthManager.getSharedAuthManager().isAuthenticated();
    }

    /** Signs the local user in again when the session is gone (the local sign-in needs no prompt). */
    public void reAuthenticate() {
        if (!isAuthenticated()) {
            AdobeUXAuthManager.getSharedAuthManager().login(null);
        }
    }
}
