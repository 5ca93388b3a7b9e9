// Stand-in for the Creative SDK's cloud manager (the SDK is not served): clouds from system property csdk.clouds (`Name` or `Name:private`, comma-separated).
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Clouds are read lazily by getDefaultCloud and read again by refreshClouds, which also drops a
 * chosen default that is no longer listed. A sign-out clears both. Until a default is set, the
 * first listed cloud is returned, and only refreshClouds requires a signed-in user.
 */
public class AdobeCloudManager {
    private static final AdobeCloudManager INSTANCE = new AdobeCloudManager();
    private static final String PRIVATE_SUFFIX = ":private";

    private ArrayList<AdobeCloud> clouds; // null until first read
    private AdobeCloud defaultCloud;

    private AdobeCloudManager() {
        // A sign-out forgets the clouds and the choice; they are read again for the next user.
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(
                AdobeInternalNotificationID.AdobeAuthLogoutNotification, (observable, data) -> {
                    synchronized (this) {
                        clouds = null;
                        defaultCloud = null;
                    }
                });
    }

    public static AdobeCloudManager getSharedCloudManager() {
        return INSTANCE;
    }

    public synchronized AdobeCloud getDefaultCloud() {
        if (clouds == null) {
            clouds = readClouds();
        }
        if (defaultCloud == null && !clouds.isEmpty()) {
            return clouds.get(0);
        }
        return defaultCloud;
    }

    public void setDefaultCloud(AdobeCloud cloud) {
        synchronized (this) {
            defaultCloud = cloud;
        }
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().postNotification(new AdobeNotification(
                AdobeInternalNotificationID.AdobeCloudManagerDefaultCloudUpdatedNotification, new HashMap<String, Object>()));
    }

    public void refreshClouds(final IAdobeGenericCompletionCallback<ArrayList<AdobeCloud>> onDone,
                              final IAdobeGenericErrorCallback<AdobeCSDKException> onError, Handler handler) {
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            target.post(() -> {
                if (onError != null) {
                    onError.onError(new AdobeAuthException("No user is signed in"));
                }
            });
            return;
        }
        final ArrayList<AdobeCloud> result;
        synchronized (this) {
            clouds = readClouds();
            if (defaultCloud != null && !clouds.contains(defaultCloud)) {
                defaultCloud = null;
            }
            result = new ArrayList<>(clouds);
        }
        target.post(() -> {
            if (onDone != null) {
                onDone.onCompletion(result);
            }
        });
    }

    private static ArrayList<AdobeCloud> readClouds() {
        ArrayList<AdobeCloud> list = new ArrayList<>();
        // With the property unset, the list is the single public cloud "Creative Cloud". "A,
        // A:private" keeps only the public A, since clouds compare by name alone.
        for (String entry : System.getProperty("csdk.clouds", "Creative Cloud").split(",")) {
            String name = entry.trim();
            boolean isPrivate = name.endsWith(PRIVATE_SUFFIX);
            if (isPrivate) {
                name = name.substring(0, name.length() - PRIVATE_SUFFIX.length()).trim();
            }
            AdobeCloud cloud = new AdobeCloud(name, isPrivate);
            if (!name.isEmpty() && !list.contains(cloud)) {
                list.add(cloud);
            }
        }
        return list;
    }
}
