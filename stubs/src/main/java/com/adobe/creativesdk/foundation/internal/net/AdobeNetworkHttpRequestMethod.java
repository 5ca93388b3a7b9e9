// Stand-in for the Creative SDK's HTTP method names (the SDK is not served): the four verbs the theme service client sends.
package com.adobe.creativesdk.foundation.internal.net;

public enum AdobeNetworkHttpRequestMethod {
    AdobeNetworkHttpRequestMethodGET("GET"),
    AdobeNetworkHttpRequestMethodPUT("PUT"),
    AdobeNetworkHttpRequestMethodPOST("POST"),
    AdobeNetworkHttpRequestMethodDELETE("DELETE");

    final String verb;

    AdobeNetworkHttpRequestMethod(String verb) {
        this.verb = verb;
    }
}
