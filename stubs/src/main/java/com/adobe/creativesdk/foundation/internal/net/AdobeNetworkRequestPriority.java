// Stand-in for the Creative SDK's request priority (the SDK is not served): the one priority the app uses.
package com.adobe.creativesdk.foundation.internal.net;

public enum AdobeNetworkRequestPriority {
    NORMAL
}
