// Stand-in for the Behance SDK entry point (the SDK is not served): holds the credentials, gives the signed-in user's profile; editing re-reads the profile setting.
package com.behance.sdk;

import android.app.Activity;

import com.behance.sdk.exception.BehanceSDKUserNotAuthenticatedException;

public class BehanceSDK {
    private static final BehanceSDK instance = new BehanceSDK();
    private IBehanceSDKUserCredentials credentials;
    private BehanceSDKUserProfile profile;
    private String profileAccountId;

    public static BehanceSDK getInstance() {
        return instance;
    }

    public synchronized void initialize(IBehanceSDKUserCredentials credentials) {
        this.credentials = credentials;
    }

    /** The current user's profile, or null when not initialized or no user account id is given. */
    public synchronized BehanceSDKUserProfile getUserProfile() {
        String accountId = accountId();
        if (accountId == null) {
            return null;
        }
        if (profile == null || !accountId.equals(profileAccountId)) {
            profile = BehanceSDKUserProfile.fromSetting();
            profileAccountId = accountId;
        }
        return profile;
    }

    public void launchEditProfileWorkFlow(Activity activity, IBehanceSDKEditProfileListener listener) {
        synchronized (this) {
            String accountId = accountId();
            if (accountId == null) {
                throw new BehanceSDKUserNotAuthenticatedException("No signed-in user to edit the profile of");
            }
            profile = BehanceSDKUserProfile.fromSetting();
            profileAccountId = accountId;
        }
        if (listener != null) {
            listener.onEditProfileSuccess();
        }
    }

    private String accountId() {
        return credentials == null ? null : credentials.getUserBehanceAccountId();
    }
}
