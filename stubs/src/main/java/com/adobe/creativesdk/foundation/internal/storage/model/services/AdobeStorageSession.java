// Stand-in for the Creative SDK's storage session (the SDK is not served): a free 2 GB plan, used = size of the csdk.files.dir folder.
package com.adobe.creativesdk.foundation.internal.storage.model.services;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import java.io.File;

public class AdobeStorageSession {
    private static final AdobeStorageSession SHARED = new AdobeStorageSession();
    private static final double FREE_PLAN_GB = 2.0;
    private static final double BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0;

    public static AdobeStorageSession getSharedInstance() {
        return SHARED;
    }

    /** Reports used, available and total storage in GB, as the profile screens read them. */
    public void getQuotaInformationOnCompletion(final IAdobeStorageSessionQuotaCallback cb, Handler handler) {
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            target.post(() -> cb.onError(new AdobeAuthException("No user is signed in")));
            return;
        }
        new Thread(() -> {
            String dir = System.getProperty("csdk.files.dir");
            final double used = (dir == null ? 0 : sizeOf(new File(dir))) / BYTES_PER_GB;
            target.post(() -> cb.onCompletion(used, Math.max(0, FREE_PLAN_GB - used), FREE_PLAN_GB));
        }, "AdobeStorageSession").start();
    }

    private static long sizeOf(File f) {
        File[] children = f.listFiles();
        if (children == null) {
            return f.isFile() ? f.length() : 0;
        }
        long total = 0;
        for (File c : children) {
            total += sizeOf(c);
        }
        return total;
    }
}
