// Stand-in for the Creative SDK's cloud service kinds (the SDK is not served).
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

public enum AdobeCloudServiceType {
    AdobeCloudServiceTypeStorage
}
