// Stand-in for the Creative SDK's library sync status (the SDK is not served): whether the local store is syncing and when it last finished.
package com.adobe.creativesdk.foundation.storage;

public class AdobeLibrarySyncStatus {
    boolean syncing;
    long lastSyncTime;

    public boolean isSyncing() {
        return syncing;
    }

    /** Milliseconds since the epoch of the last finished sync; 0 before the first one. */
    public long getLastSyncTime() {
        return lastSyncTime;
    }
}
