// Stand-in for the Creative SDK's generic error callback (the SDK is not served).
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericErrorCallback<E> {
    void onError(E error);
}
