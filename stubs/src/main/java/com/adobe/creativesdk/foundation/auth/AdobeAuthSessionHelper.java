// Stand-in for the Creative SDK's sign-in session helper (the SDK is not served): reports the sign-in status to its callback.
package com.adobe.creativesdk.foundation.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helpers registered between onCreate and onDestroy receive the statuses posted by the sign-in
 * manager. onResume reports the current status directly on the caller's thread, with a null
 * exception.
 */
public class AdobeAuthSessionHelper {
    public enum AdobeAuthStatus { AdobeAuthLoggedIn, AdobeAuthLoggedOut, AdobeAuthLogoutAttemptFailed }

    public interface IAdobeAuthStatusCallback {
        void call(AdobeAuthStatus status, AdobeAuthException e);
    }

    private static final List<AdobeAuthSessionHelper> LIVE = new CopyOnWriteArrayList<>();

    private final IAdobeAuthStatusCallback callback;

    public AdobeAuthSessionHelper(IAdobeAuthStatusCallback cb) {
        callback = cb;
    }

    public void onCreate(Bundle b) {
        LIVE.add(this);
    }

    public void onResume() {
        report(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()
                ? AdobeAuthStatus.AdobeAuthLoggedIn : AdobeAuthStatus.AdobeAuthLoggedOut);
    }

    public void onPause() {
    }

    public void onDestroy() {
        LIVE.remove(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void report(AdobeAuthStatus status) {
        if (callback != null) {
            callback.call(status, null);
        }
    }

    /** Reports a status to every live helper on the main looper. */
    static void reportToLive(final AdobeAuthStatus status) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AdobeAuthSessionHelper h : LIVE) {
                h.report(status);
            }
        });
    }
}
