// Stand-in for the Creative SDK's CC files browser settings (the SDK is not served): the cloud to browse and a design-library item filter.
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;

public class AdobeUXAssetBrowserConfiguration {
    public AdobeCloud cloud;
    /** Recorded only: the stand-in browser lists image files, not library items. */
    public AdobeAssetDesignLibraryItemFilter designLibraryItemFilter;

    public AdobeUXAssetBrowserConfiguration() {
    }
}
