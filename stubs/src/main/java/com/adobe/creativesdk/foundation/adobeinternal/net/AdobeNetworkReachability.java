// Stand-in for the Creative SDK's network reachability (the SDK is not served): the network kinds a sync may use.
package com.adobe.creativesdk.foundation.adobeinternal.net;

public class AdobeNetworkReachability {
    public enum AdobeNetworkStatusCode {
        AdobeNetworkNotReachable, AdobeNetworkReachableViaMobileData, AdobeNetworkReachableViaWiFi
    }
}
