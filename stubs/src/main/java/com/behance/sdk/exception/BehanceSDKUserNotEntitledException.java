// Stand-in for the Behance SDK's "user not entitled" error (the SDK is not served); unchecked.
package com.behance.sdk.exception;

public class BehanceSDKUserNotEntitledException extends RuntimeException {
    public BehanceSDKUserNotEntitledException(String message) {
        super(message);
    }
}
