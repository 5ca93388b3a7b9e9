// Stand-in for the Creative SDK's HTTP response (the SDK is not served): status, headers (lower-case names) and body.
package com.adobe.creativesdk.foundation.internal.net;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class AdobeNetworkHttpResponse {
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final byte[] data;

    AdobeNetworkHttpResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getDataString() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
