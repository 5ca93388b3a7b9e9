// Stand-in for the Creative SDK's storage quota callback (the SDK is not served); the numbers are in GB.
package com.adobe.creativesdk.foundation.internal.storage.model.services;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public interface IAdobeStorageSessionQuotaCallback {
    void onCompletion(Number used, Number available, Number total);

    void onError(AdobeCSDKException e);
}
