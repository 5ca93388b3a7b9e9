// Stand-in for the Behance SDK's "user not authenticated" error (the SDK is not served); unchecked.
package com.behance.sdk.exception;

public class BehanceSDKUserNotAuthenticatedException extends RuntimeException {
    public BehanceSDKUserNotAuthenticatedException(String message) {
        super(message);
    }
}
