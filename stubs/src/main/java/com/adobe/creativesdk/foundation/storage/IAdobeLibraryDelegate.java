// Stand-in for the Creative SDK's library store delegate (the SDK is not served): the events AdobeLibraryManager reports.
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

/**
 * Receives library store events; AdobeLibraryManager's sync calls syncStarted, then each queued
 * library or element event, then syncFinished, all on its Handler.
 */
public interface IAdobeLibraryDelegate {
    void elementWasAdded(AdobeLibraryComposite library, String elementId);

    void elementWasUpdated(AdobeLibraryComposite library, String elementId);

    void elementWasRemoved(AdobeLibraryComposite library, String elementId);

    void libraryWasAdded(AdobeLibraryComposite library);

    void libraryWasUpdated(AdobeLibraryComposite library);

    void libraryWasDeleted(String libraryId);

    void libraryWasUnshared(String libraryId);

    boolean libraryPreDelete(String libraryId);

    void syncStarted();

    void syncFinished();

    void syncAvailable(AdobeNetworkReachability.AdobeNetworkStatusCode status);

    void syncUnavailable(AdobeNetworkReachability.AdobeNetworkStatusCode status);

    void onSyncProgress(AdobeLibraryComposite library, long progress);

    void onSyncError(AdobeLibraryComposite library, AdobeCSDKException error);
}
