// Stand-in for the Creative SDK's generic completion callback (the SDK is not served).
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericCompletionCallback<T> {
    void onCompletion(T result);
}
