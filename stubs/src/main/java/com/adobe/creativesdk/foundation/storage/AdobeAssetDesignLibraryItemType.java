// Stand-in for the Creative SDK's design-library item kinds (the SDK is not served).
package com.adobe.creativesdk.foundation.storage;

public enum AdobeAssetDesignLibraryItemType {
    AdobeAssetDesignLibraryItemImages
}
