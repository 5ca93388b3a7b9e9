// Stand-in for the Behance SDK's edit-profile listener (the SDK is not served).
package com.behance.sdk;

public interface IBehanceSDKEditProfileListener {
    void onEditProfileSuccess();

    void onEditProfileFailure();
}
