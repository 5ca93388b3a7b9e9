// Stand-in for the Creative SDK's base exception (the SDK is not served): a message and an optional cause.
package com.adobe.creativesdk.foundation.internal.utils;

public class AdobeCSDKException extends Exception {
    public AdobeCSDKException(String message) {
        super(message);
    }

    public AdobeCSDKException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getDescription() {
        return getMessage();
    }
}
