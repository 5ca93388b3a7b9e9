package com.adobe.creativeapps.colorapp.settings;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.storage.model.services.IAdobeStorageSessionQuotaCallback;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;

/**
 * The Creative Cloud session as the profile screens use it: sign-in state, sign-out, and the
 * storage quota of the default cloud.
 */
public class CreativeCloudSource {

    public interface ICreativeCloudLogoutCallback {
        void didLogout(AdobeAuthException error);
    }

    /**
     * error is null on success; the values are in GB.
     */
    public interface ICreativeCloudStorageInfoCallback {
        void storageUpdateInfo(AdobeAssetException error, Number used, Number available, Number total);
    }

    private static CreativeCloudSource sharedInstance;

    public static synchronized CreativeCloudSource getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new CreativeCloudSource();
        }
        return sharedInstance;
    }

    public boolean isLoggedIn() {
        return AdobeUXAuthManager.getSharedAuthManager().isAuthenticated();
    }

    /**
     * The outcome reaches cb through a logout observer that unregisters itself once it has
     * reported.
     */
    public void logout(final ICreativeCloudLogoutCallback cb) {
        final AdobeAuthManager authManager = AdobeAuthManager.sharedAuthManager();
        authManager.registerLogoutClient(new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                cb.didLogout(null);
                authManager.unregisterLogoutClient(this);
            }

            @Override
            public void onError(AdobeAuthException authError) {
                cb.didLogout(authError);
                authManager.unregisterLogoutClient(this);
            }
        });
        AdobeUXAuthManager.getSharedAuthManager().logout();
    }

    /**
     * Asks the default cloud's storage session for its quota, which it gives in GB as
     * ProfileFragment reads it, and reports it on the main thread. With no cloud or no storage
     * session, or when the session fails, the callback gets an error.
     */
    public void getCCStorageInfo(final ICreativeCloudStorageInfoCallback cb) {
        AdobeCloud cloud = AdobeCloudManager.getSharedCloudManager().getDefaultCloud();
        AdobeStorageSession session = (cloud == null) ? null
                : (AdobeStorageSession) cloud.getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypeStorage);
        if (session == null) {
            cb.storageUpdateInfo(new AdobeAssetException("No storage session for the default cloud"), null, null, null);
            return;
        }
        session.getQuotaInformationOnCompletion(new IAdobeStorageSessionQuotaCallback() {
            @Override
            public void onCompletion(Number used, Number available, Number total) {
                cb.storageUpdateInfo(null, used, available, total);
            }

            @Override
            public void onError(AdobeCSDKException error) {
                cb.storageUpdateInfo(new AdobeAssetException(error.getDescription()), null, null, null);
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
