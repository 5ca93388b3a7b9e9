// Stand-in for the Creative SDK's signed-in user profile (the SDK is not served): the local user's Adobe ID.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthUserProfile {
    private final String adobeId;

    AdobeAuthUserProfile(String adobeId) {
        this.adobeId = adobeId;
    }

    public String getAdobeID() {
        return adobeId;
    }

    public boolean isEnterpriseUser() {
        return false;
    }
}
