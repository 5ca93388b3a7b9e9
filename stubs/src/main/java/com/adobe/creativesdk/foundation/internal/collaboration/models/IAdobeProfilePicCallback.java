// Stand-in for the Creative SDK's profile-picture callback (the SDK is not served).
package com.adobe.creativesdk.foundation.internal.collaboration.models;

import android.graphics.Bitmap;

public interface IAdobeProfilePicCallback {
    void onComplete(Bitmap image);

    void onError();
}
