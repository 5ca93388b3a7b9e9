// Stand-in for the Creative SDK's design-library filter mode (the SDK is not served).
package com.adobe.creativesdk.foundation.storage;

public enum AdobeAssetDesignLibraryItemFilterType {
    ADOBE_ASSET_DESIGNLIBRARYITEM_FILTER_INCLUSION
}
