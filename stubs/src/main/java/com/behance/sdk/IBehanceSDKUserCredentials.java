// Stand-in for the Behance SDK's user credentials (the SDK is not served): an abstract class, so callers may override 2 or all 5 methods.
package com.behance.sdk;

public abstract class IBehanceSDKUserCredentials {
    public abstract String getClientId();

    public abstract String getUserBehanceAccountId();

    public boolean isEnterpriseUser() {
        return false;
    }

    public boolean isBehanceAuth() {
        return false;
    }

    public String getUserAccessToken() {
        return null;
    }
}
