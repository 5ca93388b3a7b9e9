// Stand-in for the Creative SDK's HTTP service delegate (the SDK is not served): the service's state callbacks.
package com.adobe.creativesdk.foundation.internal.net;

public interface IAdobeNetworkHttpServiceDelegate {
    default void HTTPServiceIsActive(AdobeNetworkHttpService service) {
    }

    boolean HTTPServiceAuthenticationDidFail(AdobeNetworkHttpService service);

    void HTTPServiceDidDisconnect(AdobeNetworkHttpService service);
}
