// Stand-in for the Creative SDK's HTTP request (the SDK is not served): URL, method, headers, query parameters and body.
package com.adobe.creativesdk.foundation.internal.net;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdobeNetworkHttpRequest {
    private URL url;
    private AdobeNetworkHttpRequestMethod method = AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private Map<String, String> queryParams;
    private byte[] body;

    public void setUrl(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    public void setRequestProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map<String, String> getRequestProperties() {
        return properties;
    }

    public void setRequestMethod(AdobeNetworkHttpRequestMethod method) {
        this.method = method;
    }

    public AdobeNetworkHttpRequestMethod getRequestMethod() {
        return method;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }
}
