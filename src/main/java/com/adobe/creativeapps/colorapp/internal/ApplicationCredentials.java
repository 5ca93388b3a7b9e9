/*
 * Supplies fixed client credentials through getters and configures the shared Adobe auth manager
 * for this device.
 */
package com.adobe.creativeapps.colorapp.internal;

import android.content.ContextWrapper;
import android.os.Build;

import com.adobe.DeviceInfo.DeviceInfoProvider;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;

public class ApplicationCredentials {
    private static final String creativeSDKClientId = "YOUR_CLIENT_ID";
    private static final String creativeSDKClientProdSecret = "YOUR_CLIENT_SECRET"; //PROD SECRET

    public String getClientID() {
        return creativeSDKClientId;
    }

    public String getClientSecret() {
        return creativeSDKClientProdSecret;
    }

    public void setApplicationCredentials(ContextWrapper activity) {
        AdobeUXAuthManagerRestricted uxManagerRestricted = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();
        // Sends the device's unique ID from the given context and its model name as extra
        // authentication parameters; the other three are left null.
        uxManagerRestricted.setAdditionalAuthenticationParameters(null,
                DeviceInfoProvider.getUniqueDeviceID(activity),
                Build.MODEL,
                null,
                null);
        // Static call, so the account type is set globally rather than per instance.
        AdobeUXAuthManagerRestricted.setAccessGroupAccountType("com.adobe.creativesdk.foundation.auth.adobeID");
    }
}
