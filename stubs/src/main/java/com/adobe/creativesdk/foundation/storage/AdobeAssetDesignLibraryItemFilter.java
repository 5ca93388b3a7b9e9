// Stand-in for the Creative SDK's design-library item filter of the files browser (the SDK is not served): which library item kinds to include or exclude.
package com.adobe.creativesdk.foundation.storage;

import java.util.EnumSet;

public class AdobeAssetDesignLibraryItemFilter {
    private final EnumSet<AdobeAssetDesignLibraryItemType> items;
    private final AdobeAssetDesignLibraryItemFilterType type;

    private AdobeAssetDesignLibraryItemFilter(EnumSet<AdobeAssetDesignLibraryItemType> items,
                                              AdobeAssetDesignLibraryItemFilterType type) {
        this.items = items;
        this.type = type;
    }

    public static AdobeAssetDesignLibraryItemFilter createFromDesignLibraryItems(
            EnumSet<AdobeAssetDesignLibraryItemType> items, AdobeAssetDesignLibraryItemFilterType type) {
        return new AdobeAssetDesignLibraryItemFilter(EnumSet.copyOf(items), type);
    }
}
