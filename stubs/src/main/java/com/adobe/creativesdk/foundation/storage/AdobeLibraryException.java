// Stand-in for the Creative SDK's library-store error (the SDK is not served).
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AdobeLibraryException extends AdobeCSDKException {
    public AdobeLibraryException(String message) {
        super(message);
    }

    public AdobeLibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
