/*
 * Sends colour-service requests through the SDK's network service. Each sendRequest call creates a
 * new request in a shared field, adds the API key and JSON content-type headers, and sets the
 * method with either query parameters or a body. It then hands the request to the base class with
 * the caller's completion handler. The access token is set once, when the service is constructed.
 */
package com.adobe.kuler;

import android.os.Handler;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequest;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpRequestMethod;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkRequestPriority;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

public class AdobeKulerHttpService extends AdobeNetworkHttpService {

    /**
     * Sent as the x-api-key header on every request; it stays null until setXAPIKey is called.
     */
    private String xAPIKey = null;
    /**
     * Replaced at the start of each sendRequest and read by settingCommonHeaderFields, so headers
     * must be set only after the new request is created.
     */
    private AdobeNetworkHttpRequest connectionRequest = null;

    public AdobeKulerHttpService(String url, String applicationName, Map<String, String> additionalHTTPHeaders) {
        super(url, applicationName, additionalHTTPHeaders);
        // For private pipeline authorization needs to be set
        AdobeAuthIdentityManagementService imsService = AdobeAuthIdentityManagementService.getSharedInstance();
        // The token is taken from the shared identity service at the moment this object is built.
        setAccessToken(imsService.getAccessToken());

    }

    public void setXAPIKey(String apiKey) {
        xAPIKey = apiKey;
    }

    private void settingCommonHeaderFields() {
        AdobeAuthIdentityManagementService.getSharedInstance();
        // Content-Type is set to JSON for every method, including GET and DELETE, which send no
        // body.
        connectionRequest.setRequestProperty("x-api-key", xAPIKey);
        connectionRequest.setRequestProperty("Content-Type", "application/json");
    }

    //This is primary send request for all HTTP methods
    public void sendRequest(String sEndPoint, String requestMethod, Map<String, String> queryParams, byte[] data, final IAdobeNetworkCompletionHandler completionCallback) {
        // On Android, new Handler() binds to the calling thread's Looper and throws on a thread
        // without one; in that case the handler stays null and is passed on as null.
        Handler callBackRequiredForHandler = null;
        try {
            callBackRequiredForHandler = new Handler();
        }
        catch (Exception e) {
            // If this is a standalone thread then calling this constructor will give an exception
        }

        try {
            connectionRequest = new AdobeNetworkHttpRequest();
            URI uri = new URI(sEndPoint);
            URL url = uri.toURL();
            connectionRequest.setUrl(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A bad endpoint returns here without calling completionCallback, so the caller never
            // gets a result.
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        // ADDITIONAL HTTP HEADERS
        settingCommonHeaderFields();

        // GET takes query parameters and no body; PUT and POST take the body and ignore query
        // parameters; DELETE takes neither. Any other method string matches no case, and the
        // request keeps whatever method AdobeNetworkHttpRequest starts with.
        switch (requestMethod) {
            case "GET":
                connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodGET);
                connectionRequest.setQueryParams(queryParams);
                break;
            case "PUT":
                connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPUT);
                connectionRequest.setBody(data);
                break;
            case "POST":
                connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodPOST);
                connectionRequest.setBody(data);
                break;
            case "DELETE":
                connectionRequest.setRequestMethod(AdobeNetworkHttpRequestMethod.AdobeNetworkHttpRequestMethodDELETE);
                break;
        }

        // The request, the caller's completion handler and the Handler, which may be null, are
        // handed to the base class, which carries out the call.
        getResponseForDataRequest(connectionRequest, AdobeNetworkRequestPriority.NORMAL, completionCallback, callBackRequiredForHandler);
    }
}
