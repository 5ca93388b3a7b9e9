// Stand-in for the Creative SDK's network error (the SDK is not served): the failed request's description and HTTP status.
package com.adobe.creativesdk.foundation.network;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AdobeNetworkException extends AdobeCSDKException {
    private final int statusCode;

    public AdobeNetworkException(String description, int statusCode, Throwable cause) {
        super(description, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
