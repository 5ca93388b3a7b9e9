// Stand-in for the Creative SDK's library startup options (the SDK is not served): where the local store lives and which element types it shows.
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;

import java.util.ArrayList;
import java.util.EnumSet;

public class AdobeLibraryStartupOptions {
    /** Recorded only: the local store has every element on disk. */
    public AdobeLibraryDownloadPolicyType _autoDownloadPolicy;
    /** Folder holding one JSON file per library; startup fails when null. */
    public String _rootFolder;
    /** Recorded only: changes are written at once and sync() runs when asked. */
    public boolean _syncOnCommit;
    /** Recorded only: the local store needs no network. */
    public EnumSet<AdobeNetworkReachability.AdobeNetworkStatusCode> _syncAllowedByNetworkStatusMask;
    /** Element types that getElementsWithFilter returns; null or empty means all. */
    public ArrayList<String> _elementTypesFilter;

    public AdobeLibraryStartupOptions() {
    }
}
