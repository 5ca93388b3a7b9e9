package com.adobe.creativeapps.colorapp.utils;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.behance.sdk.BehanceSDK;
import com.behance.sdk.BehanceSDKUserProfile;
import com.behance.sdk.IBehanceSDKUserCredentials;

/**
 * Keeps the signed-in user's Behance profile, which the profile page and the drawer show.
 */
public class UserProfileHandler {

    public interface IAdobeGetUserProfileListener {
        void onGetUserProfileSuccess();
    }

    private static UserProfileHandler sharedInstance;
    private volatile BehanceSDKUserProfile mUserProfile;

    public static synchronized UserProfileHandler getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new UserProfileHandler();
        }
        return sharedInstance;
    }

    /**
     * The cached profile, or null before the first successful update and after flush.
     */
    public BehanceSDKUserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * Fetches the profile off the main thread with the signed-in user's credentials, as
     * ProfileFragment gives them to the Behance SDK. The listener is called on the main thread,
     * and only when a profile was got; otherwise the cache is left as it was.
     */
    public void updateUserProfile(final IAdobeGetUserProfileListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BehanceSDK behanceSDK = BehanceSDK.getInstance();
                behanceSDK.initialize(new IBehanceSDKUserCredentials() {
                    @Override
                    public String getClientId() {
                        return AdobeAuthIdentityManagementService.getSharedInstance().getClientID();
                    }

                    @Override
                    public String getUserBehanceAccountId() {
                        return AdobeAuthIdentityManagementService.getSharedInstance().getAdobeID();
                    }
                });
                BehanceSDKUserProfile profile = behanceSDK.getUserProfile();
                if (profile != null) {
                    mUserProfile = profile;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetUserProfileSuccess();
                        }
                    });
                }
            }
        }).start();
    }

    public void flush() {
        mUserProfile = null;
    }
}
