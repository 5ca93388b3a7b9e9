// Stand-in for the Creative SDK's profile-picture loader (the SDK is not served): decodes the image at a URL off the main thread; there is no avatar service.
package com.adobe.creativesdk.foundation.internal.collaboration.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class AdobeGetUserProfilePic {
    public static void getAvatarFromURL(final String url, final IAdobeProfilePicCallback cb) {
        if (url == null || url.isEmpty()) {
            post(cb, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                try (InputStream in = new URL(url).openStream()) {
                    image = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w("AdobeGetUserProfilePic", "Cannot load avatar from " + url, e);
                }
                post(cb, image);
            }
        }, "avatar-loader").start();
    }

    public static void getAvatarFromUserID(String adobeId, IAdobeProfilePicCallback cb) {
        // No avatar service stands behind this: the caller keeps its placeholder.
        post(cb, null);
    }

    private static void post(final IAdobeProfilePicCallback cb, final Bitmap image) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    cb.onComplete(image);
                } else {
                    cb.onError();
                }
            }
        });
    }
}
