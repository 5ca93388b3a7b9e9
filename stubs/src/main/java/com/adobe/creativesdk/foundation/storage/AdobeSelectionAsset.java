// Stand-in for the Creative SDK's selected-asset result (the SDK is not served): one file picked in the files browser.
package com.adobe.creativesdk.foundation.storage;

public class AdobeSelectionAsset extends AdobeSelection {
    private final AdobeAssetFile item;

    AdobeSelectionAsset(AdobeAssetFile item) {
        this.item = item;
    }

    /** The picked AdobeAssetFile. */
    public Object getSelectedItem() {
        return item;
    }
}
