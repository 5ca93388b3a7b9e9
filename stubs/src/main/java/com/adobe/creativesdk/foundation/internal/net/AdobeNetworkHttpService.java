// Stand-in for the Creative SDK's HTTP service (the SDK is not served): real HTTP with HttpURLConnection on a worker thread.
package com.adobe.creativesdk.foundation.internal.net;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdobeNetworkHttpService {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AdobeNetworkHttpService");
        t.setDaemon(true);
        return t;
    });

    private final String baseUrl;
    private final String applicationName;
    private final Map<String, String> additionalHTTPHeaders;
    private volatile String accessToken;

    public AdobeNetworkHttpService(String baseUrl, String applicationName, Map<String, String> additionalHTTPHeaders) {
        this.baseUrl = baseUrl;
        this.applicationName = applicationName;
        this.additionalHTTPHeaders = additionalHTTPHeaders;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void getResponseForDataRequest(final AdobeNetworkHttpRequest request, AdobeNetworkRequestPriority priority,
                                          final IAdobeNetworkCompletionHandler handler, Handler callbackHandler) {
        final Handler target = callbackHandler != null ? callbackHandler : new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            AdobeNetworkHttpResponse response = null;
            AdobeNetworkException error;
            try {
                response = send(request);
                int status = response.getStatusCode();
                error = status >= 200 && status < 300 ? null
                        : new AdobeNetworkException("HTTP " + status + ": " + response.getDataString(), status, null);
            } catch (IOException e) {
                error = new AdobeNetworkException(String.valueOf(e), 0, e);
            }
            final AdobeNetworkHttpResponse result = response;
            final AdobeNetworkException failure = error;
            target.post(() -> {
                if (failure == null) {
                    handler.onSuccess(result);
                } else {
                    handler.onError(failure);
                }
            });
        });
    }

    private AdobeNetworkHttpResponse send(AdobeNetworkHttpRequest request) throws IOException {
        StringBuilder url = new StringBuilder(baseUrl != null ? new URL(new URL(baseUrl), request.getUrl().toString()).toString()
                : request.getUrl().toString());
        if (request.getQueryParams() != null) {
            for (Map.Entry<String, String> p : request.getQueryParams().entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(request.getRequestMethod().verb);
            if (applicationName != null) {
                conn.setRequestProperty("User-Agent", applicationName);
            }
            if (additionalHTTPHeaders != null) {
                for (Map.Entry<String, String> h : additionalHTTPHeaders.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            for (Map.Entry<String, String> h : request.getRequestProperties().entrySet()) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (accessToken != null) {
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            String verb = request.getRequestMethod().verb;
            if (verb.equals("PUT") || verb.equals("POST")) {
                byte[] body = request.getBody() != null ? request.getBody() : new byte[0];
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    headers.put(h.getKey().toLowerCase(java.util.Locale.ROOT), h.getValue());
                }
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream s = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = s.read(buf)) > 0; ) {
                        data.write(buf, 0, n);
                    }
                }
            }
            return new AdobeNetworkHttpResponse(status, headers, data.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
