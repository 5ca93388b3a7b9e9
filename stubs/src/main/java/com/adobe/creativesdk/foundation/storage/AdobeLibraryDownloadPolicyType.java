// Stand-in for the Creative SDK's library download policy (the SDK is not served); the local store keeps everything, so it is only recorded.
package com.adobe.creativesdk.foundation.storage;

public enum AdobeLibraryDownloadPolicyType {
    AdobeLibraryDownloadPolicyTypeManifestOnly
}
