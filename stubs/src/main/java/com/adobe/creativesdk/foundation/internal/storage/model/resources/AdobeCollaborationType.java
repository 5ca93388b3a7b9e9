// Stand-in for the Creative SDK's library sharing kinds (the SDK is not served): private, or shared with the user by someone else.
package com.adobe.creativesdk.foundation.internal.storage.model.resources;

public enum AdobeCollaborationType {
    ADOBE_COLLABORATION_TYPE_PRIVATE,
    ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER
}
