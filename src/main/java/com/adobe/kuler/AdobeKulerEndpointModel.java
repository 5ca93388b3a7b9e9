/*
 * Turns each colour-service operation into a URL under one base URI plus an HTTP method, and hands
 * it to a single AdobeKulerHttpService that every instance shares through a static field. Each
 * query wraps the caller's IKulerThemeFetchCompletionHandler in a network completion handler. That
 * handler returns the response body as a string on success, or the error's description on failure.
 * Create instead returns the new theme's id, taken from the location header. An instance must be
 * constructed before any query or setXAPIKey runs, because those use the static http service
 * directly.
 */
package com.adobe.kuler;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkCompletionHandler;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/***********************************************************
 * This class wraps network calls to the DL API endpoint.
 ***********************************************************/
public class AdobeKulerEndpointModel {
    /*****************************************
     **              MEMBERS
     *******************************************/
    private static AdobeKulerHttpService _httpService = null;   // Instance of the http service class

    private static String KULER_BASE_URI = System.getProperty("kuler.base.uri", "https://color.adobe.com/api/v2/");      // DL's base uri
    /**
     * Given to the http service as the application name.
     */
    private static String APP_NAME = "AndroidColorApp";                             // Name of the app sending network requests for logging

    /**
     * _httpService is static: the first instance creates it, and later instances share it with
     * the API key it already has.
     */
    public AdobeKulerEndpointModel() {
        // Initialize the http service
        if (_httpService == null) {
            // Built with no extra headers. Later constructions skip this, so the base URI and the
            // access token read during this construction stay for the life of the process.
            _httpService = new AdobeKulerHttpService(KULER_BASE_URI, APP_NAME, null);
        }
    }

    /**
     * Affects every instance, since they all share one http service.
     */
    public void setXAPIKey(String apiKey) {
        _httpService.setXAPIKey(apiKey);
    }


    /*************************************
     **              QUERIES
     *************************************/

    /****************************************
     *  Generic Completion Handler
     ***************************************/
    public interface IKulerThemeFetchCompletionHandler {
        // "response" is a JSON format string
        // for a delete query there is no meaningful response
        void onSuccess(final String response);

        // Returns a string description of the error
        void onError(final String internalError);
    }

    /***************************************
     * Query will fetch profile info
     ***************************************/
    public void queryKulerProfile(final IKulerThemeFetchCompletionHandler clientCallback) {
        // The callback handler
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                // The raw JSON profile is passed on; AdobeKulerClient reads migration and
                // unmigratedCount from it.
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // A GET with no query parameters and no body.
        String sEndPoint = KULER_BASE_URI + "profile"; //Profile End Point
        _httpService.sendRequest(sEndPoint, "GET", null, null, callback);

    }

    /****************************************
     * Query for searching a particular theme
     ****************************************/
    public void searchKulerThemeByAssetId(String assetId, final IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // Every Java platform must support UTF-8, so the catch is not expected to run; if it did,
        // no request would be sent and no callback would follow.
        try {
            // For asset id abc, the query is {"asset_id":"abc"}, which encodes to
            // %7B%22asset_id%22%3A%22abc%22%7D. URLEncoder writes spaces as + and real pluses as
            // %2B, so replaceAll changes only the spaces, into %20.
            String urlStr = "{\"asset_id\":\"" + assetId +"\"}";
            String sEndPoint = KULER_BASE_URI + "search?q=" + URLEncoder.encode(urlStr, "UTF-8").replaceAll("\\+", "%20");
            _httpService.sendRequest(sEndPoint, "GET", null, null, callback);
        }
        catch (UnsupportedEncodingException e ) {
        }
    }


    /****************************************
     * Query for creating a theme
     ****************************************/
    public void createKulerTheme(Map<String, String> queryParams, final byte[] data, final IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                String themeId;
                List<String> locH;
                // The id is the last path segment of the first location value, so
                // .../themes/abc123 gives abc123. split drops trailing empty strings, so
                // .../themes/abc123/ gives abc123 as well. When the header is absent, neither
                // client callback runs.
                if ((locH = response.getHeaders().get("location")) != null) {
                    String[] bits = (locH.get(0)).split("/");
                    themeId = bits[bits.length - 1];

                    clientCallback.onSuccess(themeId);
                }
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        String sEndPoint = KULER_BASE_URI + "themes/";
        // queryParams is passed on, but the http service applies query parameters only to GET, so
        // for this POST only data is sent.
        _httpService.sendRequest(sEndPoint, "POST", queryParams, data, callback);
    }

    /****************************************
     * Query for fetching a theme
     ****************************************/

    // NOTE: This still needs to unwrapped to get individual things out specific to a theme
    public void queryKulerTheme(String themeId, final IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                // Only this query checks for a null response; when it is null, neither client
                // callback runs.
                if (response != null) {
                    clientCallback.onSuccess(response.getDataString());
                }
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // themeId is appended without encoding.
        String sEndPoint = KULER_BASE_URI + "themes/" + themeId;
        _httpService.sendRequest(sEndPoint, "GET", null, null, callback);
    }

    /****************************************
     * Query for updating theme tag
     ****************************************/
    public void updateKulerThemeTags(String themeId, final byte[] data, final IKulerThemeFetchCompletionHandler tagUpdateCallback){
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response){
                tagUpdateCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                tagUpdateCallback.onError(error.getDescription());
            }
        };

        // The body is the tag array that publishToKuler builds, for example [{"value":"warm"}].
        String sEndPoint = KULER_BASE_URI + "themes/" + themeId + "/tags";
        _httpService.sendRequest(sEndPoint, "POST", null, data, callback);
    }

    /****************************************
     * Query for deleting a theme
     ***************************************/

    public void deleteKulerTheme(final String themeId, final IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // Uses the same URL as queryKulerTheme, with DELETE instead of GET.
        String sEndPoint = KULER_BASE_URI + "themes/" + themeId;
        _httpService.sendRequest(sEndPoint, "DELETE", null, null, callback);
    }


    /****************************************
     * Query for getting a theme's tag
     ***************************************/

    public void getKulerThemeTags(String themeId, final IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // A GET on the same tags path that updateKulerThemeTags posts to.
        String sEndPoint = KULER_BASE_URI + "themes/" + themeId + "/tags";
        _httpService.sendRequest(sEndPoint, "GET", null, null, callback);
    }

    /****************************************
     * Query for deleting a theme's tag
     ***************************************/

    public void deleteKulerThemeTag(String themeId, String tagId, final IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                // Only this query accepts a null callback; the request is still sent and its
                // result is dropped.
                if (clientCallback != null) {
                    clientCallback.onSuccess(response.getDataString());
                }
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                if (clientCallback != null) {
                    clientCallback.onError(error.getDescription());
                }
            }
        };
        try {
            // The tag id is encoded with spaces as %20, so "warm tone" becomes warm%20tone, while
            // themeId is appended as it is.
            String sEndPoint = KULER_BASE_URI + "themes/" + themeId + "/tags/" + URLEncoder.encode(tagId, "UTF-8").replaceAll("\\+", "%20");
            _httpService.sendRequest(sEndPoint, "DELETE", null, null, callback);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /****************************************
     * Query for triggering migration
     ****************************************/
    public void triggerMigration(String libraryId, final IKulerThemeFetchCompletionHandler clientCallback) {
        IAdobeNetworkCompletionHandler callback = new IAdobeNetworkCompletionHandler() {
            @Override
            public void onSuccess(final AdobeNetworkHttpResponse response) {
                clientCallback.onSuccess(response.getDataString());
            }

            @Override
            public void onError(final AdobeNetworkException error) {
                clientCallback.onError(error.getDescription());
            }
        };

        // A POST with no body; the library id is the last path segment.
        String sEndPoint = KULER_BASE_URI + "migrate/" + libraryId;
        _httpService.sendRequest(sEndPoint, "POST", null, null, callback);
    }
}
