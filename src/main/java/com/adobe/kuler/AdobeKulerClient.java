/*
 * Wraps the colour theme service as one process-wide client that observers subscribe to. Each
 * public action builds a completion handler and hands a request to the shared
 * AdobeKulerEndpointModel. On the reply, the handler logs it. For create, asset lookup and
 * migration, the handler also posts a KulerClientNotification whose notificationType is one of the
 * public string constants. Publishing runs in two stages: the theme is created first, and its tags
 * are posted only after that create succeeds. Migration status lives in static fields, filled in
 * asynchronously by the profile query that getSharedInstance starts, and is read back through
 * isMigrationPending and getNumOfThemesToMigrate.
 */
package com.adobe.kuler;

import android.graphics.Color;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.model.AdobeColor;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdobeKulerClient extends Observable {
    /**
     * Holds the last key given to setXAPIKey; the key only reaches the http service when kem
     * already exists at the time of the call.
     */
    private static String xAPIKey;
    /**
     * Volatile is required for the double-checked locking in getSharedInstance, so another thread
     * never sees a reference to a partly built instance.
     */
    private static volatile AdobeKulerClient mSharedInstance;
    /**
     * Static endpoint model used by every instance; getSharedInstance replaces it each time it
     * builds a new instance.
     */
    private static AdobeKulerEndpointModel kem;
    /**
     * Static and untouched by resetKulerClient, so a status read once holds for every later
     * instance in the process. It stays UNCHECKED after a failed profile query, which lets the
     * next getSharedInstance call ask again.
     */
    private static MigrationState bMigrationDone = MigrationState.UNCHECKED;
    /**
     * Set from the profile reply's unmigratedCount and stays 0 until such a reply parses.
     */
    private static int numOfThemesToMigrate = 0;

    /**
     * These strings are the values of KulerClientNotification.notificationType that observers
     * compare against, and each one is posted by exactly one handler below.
     */
    public static final String kKulerThemeCreateFail = "KulerThemeCreateFail";
    public static final String kKulerThemeCreatePass = "KulerThemeCreatePass";
    public static final String KulerThemeFoundByAssetId = "KulerThemeFoundByAssetId";
    public static final String KulerThemeNotFoundByAssetId = "KulerThemeNotFoundByAssetId";
    public static final String kKulerThemeMigrationPass = "KulerThemeMigrationPass";
    public static final String kKulerThemeMigrationFail = "KulerThemeMigrationFail";

    /************************************************
     * Used to hold info an operation result for notification
     ************************************************/
    public class KulerClientNotification {
        /**
         * Only some fields are filled, depending on the type. A create pass sets theme and
         * themeId. A create fail and both migration notices set only the type. An asset lookup
         * sets assetId, and adds url, date and themeId when a theme is found.
         */
        public String url = null;
        public String date = null;
        public String assetId = null;
        public String themeId = null;
        public AdobeColorTheme theme = null;
        public String notificationType = null;
    }


    /**************************************************
     * Migration States
     **************************************************/
    private enum MigrationState {
        /**
         * UNCHECKED lasts until a profile reply arrives; CHECKED_AND_FALSE means that reply
         * reported migration 0, so themes still await migration.
         */
        UNCHECKED,
        CHECKED_AND_TRUE,
        CHECKED_AND_FALSE
    }

    /******************************************
     * getSharedInstance()
     *******************************************/
    public static AdobeKulerClient getSharedInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (null == mSharedInstance) {
            // Is the first time this method is called, initialize
            synchronized (AdobeKulerClient.class) {
                // Double check for thread safety
                if (null == mSharedInstance) {
                    // Initialize http service class
                    kem = new AdobeKulerEndpointModel();
                    // Called after kem is created, so the key is forwarded to the shared http
                    // service and not only stored in xAPIKey.
                    setXAPIKey("YOUR_X_API_KEY");

                    // Initialize this class
                    mSharedInstance = new AdobeKulerClient();
                }
            }
        }

        // Check migration status
        if (bMigrationDone == MigrationState.UNCHECKED && !AppController.getSharedInstance().isOnPrivateCloud()) {
            // Runs on every call while the state is UNCHECKED, so each call made before the first
            // profile reply arrives sends another profile query. On a private cloud it is skipped,
            // the state stays UNCHECKED, and isMigrationPending keeps returning false.
            getMigrationStatus();
        }

        return mSharedInstance;
    }

    /**
     * Clears only the instance reference. The next getSharedInstance builds a new client and
     * endpoint model, while the migration state, theme count and the endpoint model's static http
     * service carry over.
     */
    public static void resetKulerClient() {
        mSharedInstance = null;
    }


    /**
     * Before the first getSharedInstance call this only records the key, and setup then replaces
     * it with the key getSharedInstance sets itself; after setup it also updates the shared http
     * service.
     */
    public static void setXAPIKey(String apiKey) {
        xAPIKey = apiKey;
        if (kem != null)
            kem.setXAPIKey(xAPIKey);
    }

    /********************************
     * Is user signed in ?
     ********************************/
    private static boolean isSignedIn() {
        // Checked before create, tag update and migration; delete and asset lookup send their
        // requests without this check.
        return AdobeUXAuthManager.getSharedAuthManager().isAuthenticated();
    }


    /********************************
     * Query endpoint directly
     ********************************/
    private void createKulerTheme(Map<String, String> mapParams, byte[] data, AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler createCallback) {
        // When signed out nothing is sent and the callback never runs, so publishToKuler posts no
        // notification of either kind.
        if (isSignedIn()) {
            kem.createKulerTheme(mapParams, data, createCallback);
        }
    }

    private void updateKulerThemeTags(String themeId, byte[] data, AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler tagUpdateCallback) {
        if (isSignedIn()) {
            kem.updateKulerThemeTags(themeId, data, tagUpdateCallback);
        }
    }


    /************************************************
     * Create Theme to Publish to Kuler
     *
     * Sample format:
     *      {
     *          "assets": {
     *              "assetid": "urn:xxx:asdf",
     *              "libraryid": "urn:lrid:zzzz"
     *          },
     *          "swatches": [
     *          {
     *              "mode": "rgb",
     *              "values": [0.1, 0.2, 0.3]
     *          },
     *          {
     *              "mode": "rgb",
     *              "values": [0.2, 0.3, 0.4]
     *          }
     *          ],
     *          "name": "ColorName"
     *      }
     ************************************************/
    private JSONObject convertAdobeColorThemeToDLFormat(AdobeColorTheme theme) {
        /***
         "swatches": [
                {
                    "mode": "rgb",
                    "values": [0.1, 0.2, 0.3]
                }]
         ***/

        JSONArray jArray = new JSONArray();
        // Each colour becomes an rgb swatch with channels scaled to 0..1. For example, red 255,
        // green 128, blue 0 gives [1.000000, 0.501961, 0.000000], since %f prints six decimals
        // (with a dot in every locale).
        for(int i = 0; i <theme._colors.size(); i++) {
            AdobeColor color = theme._colors.get(i);
            JSONObject jo = null;
            try {
                String jStr = String.format(Locale.US, "{ \"mode\": \"rgb\", \"values\": [%f, %f, %f]}", Color.red(color.getColor())/255.0, Color.green(color.getColor())/255.0, Color.blue(color.getColor())/255.0 );
                jo = new JSONObject(jStr);
            }
            catch (JSONException e)
            {
                // Should never fail
            }
            // Swatches are appended in the order of theme._colors, so the published colours keep
            // the theme's order.
            jArray.put(jo);
        }

        /***
         "assets": {
                "assetid": "urn:xxx:asdf",
                "libraryid": "urn:lrid:zzzz"
            }
         ***/
        JSONObject asset = null;
        // The ids are placed between quotes exactly as they are. For example, element id A and
        // library id L give {"assetid":"A","libraryid":"L"}. If parsing throws, asset stays null.
        String assetStr = "{ \"assetid\": \"" + theme.getThemeElementId() + "\"," + "\"libraryid\": \"" + theme._libraryId + "\"}";
        try {
            asset = new JSONObject(assetStr);
        }
        catch (JSONException e)
        {
            // Should never fail
        }

        // Create the final JSON object
        JSONObject themeJsonObject = new JSONObject();
        try {
            // org.json removes a key when put is given null, so a null asset leaves the body with
            // no assets entry.
            themeJsonObject.put("assets", asset);
            themeJsonObject.put("swatches", jArray);
            themeJsonObject.put("name", theme._label);
        }
        catch (JSONException e)
        {
            // We should never get this exception
        }

        // publishToKuler sends this object's string form as the POST body that creates the theme.
        return themeJsonObject;
    }


    /************************************************
     * Publish to Kuler
     ************************************************/
    public void publishToKuler(final AdobeColorTheme theme) {
        // A null theme sends nothing and notifies no observer.
        if (theme != null) {
            final boolean bHasProperTagsFinal;
            final JSONArray tags;
            JSONObject tag = null;
            boolean bHasProperTags = false;

            // Each tag that is not blank becomes {"value": trimmed tag}. For tags " warm ", "" and
            // "sky", this gives [{"value":"warm"},{"value":"sky"}] and sets the flag to true. A
            // list of only blank tags leaves the flag false, so stage 2 is never sent.
            tags = new JSONArray();
            List<String> tagsList = theme.getThemeTags();
            if (tagsList != null) {

                int N = tagsList.size();
                for (int i = 0; i < N; i++) {
                    if (!tagsList.get(i).trim().isEmpty()) {
                        try {
                            tag = new JSONObject();
                            tag.put("value", tagsList.get(i).trim());

                            // Only assign this true if there was a tag successfully created and added
                            bHasProperTags = true;
                        } catch (JSONException e) {
                            // Should never get here.. invalid format
                        }
                        tags.put(tag);
                    }
                }
            }

            // Need it to be final since inner classes can access only final variables
            bHasProperTagsFinal = bHasProperTags;

            // Handler for Stage 2
            AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler tagUpdateCallback = new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
                // Stage 2 results are only logged; observers have already received the create
                // notice and hear nothing about the tag update.
                @Override
                public void onSuccess(String result) {
                    AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Success: ", result);
                }

                @Override
                public void onError(final String interalError) {
                    AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Failure: ", interalError);
                }
            };

            // Handler for Stage1
            AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler createCallback = new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
                // themeId is the last path segment of the create response's location header,
                // extracted by the endpoint model.
                @Override
                public void onSuccess(String themeId) {
                    AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Success: ", themeId);

                    KulerClientNotification notice = new KulerClientNotification();
                    notice.theme = theme;
                    notice.themeId = themeId;
                    notice.notificationType = kKulerThemeCreatePass;
                    // Observable skips its observers unless setChanged is called first.
                    setChanged();
                    // Observers are told about the create before the tag request is sent, so a
                    // pass notice does not mean the tags were saved.
                    notifyObservers(notice);

                    // If we have Tag request the update API after theme create is successful
                    if (bHasProperTagsFinal)
                        updateKulerThemeTags(themeId, tags.toString().getBytes(), tagUpdateCallback);
                }

                @Override
                public void onError(final String internalError) {
                    AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Failure: ", internalError);

                    // A failure notice carries no theme or id, so observers cannot tell which
                    // publish failed when several are in flight.
                    KulerClientNotification notice = new KulerClientNotification();
                    notice.notificationType = kKulerThemeCreateFail;
                    setChanged();
                    notifyObservers(notice);
                }
            };

            // Stage 1 - Send a Create Theme query
            createKulerTheme(null, convertAdobeColorThemeToDLFormat(theme).toString().getBytes(), createCallback);
        }
    }


    /**************************************************
     * Delete a kuler theme present in kuler cloud
     **************************************************/
    public void deleteKulerTheme(AdobeColorTheme theme, String themeId)
    {
        // Delete posts no notification and has no sign-in check; its outcome is only logged.
        AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler deleteHandler = new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Success: ",  response);
            }

            @Override
            public void onError(final String interalError)
            {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Failure: ",  interalError);
            }
        };

        // Sends a DELETE to themes/ followed by themeId.
        kem.deleteKulerTheme(themeId, deleteHandler);
    }


    /***********************************************
     * Check asset in Kuler
     **********************************************/
    public void getThemeInfoByAssetId(final String assetId) {
        // A successful, parseable reply posts exactly one notice, either found or not found for
        // assetId; transport errors are only logged.
        AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler infoCallback = new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
            @Override
            public void onSuccess(final String result) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Success: ", result);
                try {
                    // If the reply is not JSON, or a found theme lacks href, editedAt or id, the
                    // JSONException is swallowed and no notice is posted.
                    JSONObject jsonObj = new JSONObject(result);

                    final KulerClientNotification notice = new KulerClientNotification();
                    notice.assetId = assetId;

                    // totalCount arrives as a string and is parsed. For example, "2" gives 2, so
                    // the first of the two listed themes supplies href as url, editedAt as date
                    // and id as themeId.
                    if ((jsonObj != null) && (Integer.parseInt(jsonObj.getString("totalCount") ) > 0))
                    {
                        JSONObject tmpObj = jsonObj.getJSONArray("themes").getJSONObject(0);
                        notice.url = tmpObj.getString("href");
                        notice.date = tmpObj.getString("editedAt");
                        notice.themeId = tmpObj.getString("id");
                        notice.notificationType = KulerThemeFoundByAssetId;
                    } else {
                        notice.notificationType = KulerThemeNotFoundByAssetId;
                    }
                    setChanged();
                    notifyObservers(notice);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(final String internalError) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Failure: ", internalError);
            }
        };

        // The asset id is wrapped in a JSON search query by the endpoint model.
        kem.searchKulerThemeByAssetId(assetId, infoCallback);
    }

    /**************************************************
     * Check migration status
     **************************************************/
    private static void getMigrationStatus() {
        // Handler
        AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler callback = new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
            // For {"migration":"0","unmigratedCount":"5"}, the state becomes CHECKED_AND_FALSE
            // with 5 themes to migrate. For {"migration":"1"}, reading the missing count throws
            // after migrationSt is already set, so the state becomes CHECKED_AND_TRUE and the
            // count keeps its earlier value.
            @Override
            public void onSuccess(String jsonRes) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Success: ", jsonRes);

                // -100 is a non-zero default, so a reply with no migration field is treated as
                // migration done.
                int migrationSt = -100;
                try {
                    migrationSt = Integer.parseInt ( new JSONObject(jsonRes).getString("migration") );
                    numOfThemesToMigrate = Integer.parseInt ( new JSONObject(jsonRes).getString("unmigratedCount") );
                }
                catch (JSONException e) {
                    //  Client error object received for status
                }

                // Only an explicit 0 means migration is still pending
                if (migrationSt == 0)
                    bMigrationDone = MigrationState.CHECKED_AND_FALSE;
                else
                    bMigrationDone = MigrationState.CHECKED_AND_TRUE;
            }

            // Leaving the state UNCHECKED here lets the next getSharedInstance call send the
            // profile query again.
            @Override
            public void onError(final String internalError) {
                // We do nothing since we don't know if there are themes to migrate
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler API Failure: ", internalError);
            }
        };

        // Static because getSharedInstance calls it before it returns the instance, so it reaches
        // the service through the static kem.
        kem.queryKulerProfile(callback);
    }

    /**
     * Returns false both before any status is known and after migration is reported done, so
     * callers cannot tell those two cases apart.
     */
    public boolean isMigrationPending() {
        return bMigrationDone == MigrationState.CHECKED_AND_FALSE;
    }

    public int getNumOfThemesToMigrate() {
        return numOfThemesToMigrate;
    }

    /**
     * When signed out, nothing is sent and no notice is posted. On success the reply body is
     * ignored, and observers receive only the pass or fail type.
     */
    public void startMigration(String libraryId) {
        if (isSignedIn())
        {
            AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler callback = new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
                @Override
                public void onSuccess(final String jsonRes) {
                    AdobeLogger.log(ColorApplication.LOG_LEVEL,"Kuler Migration Pass: ", "");

                    KulerClientNotification notice = new KulerClientNotification();
                    notice.notificationType = kKulerThemeMigrationPass;
                    setChanged();
                    notifyObservers(notice);
                }

                @Override
                public void onError(final String interalError) {
                    AdobeLogger.log(ColorApplication.LOG_LEVEL, "Kuler Migration Fail: ", interalError);

                    KulerClientNotification notice = new KulerClientNotification();
                    notice.notificationType = kKulerThemeMigrationFail;
                    setChanged();
                    notifyObservers(notice);
                }
            };
            // Neither handler updates bMigrationDone or numOfThemesToMigrate, so after a pass
            // isMigrationPending and getNumOfThemesToMigrate keep returning their earlier values.
            kem.triggerMigration(libraryId, callback);
        }
    }
}
