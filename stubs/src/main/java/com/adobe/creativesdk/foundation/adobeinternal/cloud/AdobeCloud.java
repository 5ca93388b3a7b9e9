// Stand-in for the Creative SDK's cloud (the SDK is not served): a name, a GUID derived from it, public or private, and its storage session.
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Equality and hash go by the GUID, a name-based UUID of "cloud:" plus the name, so the private
 * flag never affects equality.
 */
public class AdobeCloud {
    private final String name;
    private final String guid;
    private final boolean privateCloud;
    private final AdobeStorageSession storageSession = new AdobeStorageSession();

    AdobeCloud(String name, boolean privateCloud) {
        this.name = name;
        this.guid = UUID.nameUUIDFromBytes(("cloud:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        this.privateCloud = privateCloud;
    }

    public String getName() {
        return name;
    }

    public String getGUID() {
        return guid;
    }

    public boolean isPrivateCloud() {
        return privateCloud;
    }

    public URL getLogoURL() {
        return null;
    }

    public AdobeStorageSession getSessionForService(AdobeCloudServiceType type) {
        return type == AdobeCloudServiceType.AdobeCloudServiceTypeStorage ? storageSession : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdobeCloud && ((AdobeCloud) o).guid.equals(guid);
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }
}
