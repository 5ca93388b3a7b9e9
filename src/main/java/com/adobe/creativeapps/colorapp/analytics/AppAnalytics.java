package com.adobe.creativeapps.colorapp.analytics;

import android.content.Context;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.internal.ApplicationCredentials;
import com.adobe.creativesdk.foundation.internal.analytics.AdobeAnalyticsSession;
import com.adobe.creativesdk.foundation.internal.analytics.IAdobeAnalyticsSessionCallback;
import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class captures all the Analytic Events
 */

public class AppAnalytics {
    // Analytics
    public static String AnalyticTrackCCImageCapture = "mobile.shape.ccImageCapture";
    public static String AnalyticTrackGalleryImageCature = "mobile.shape.galleryImageCapture";
    public static String AnalyticTrackCameraImageCapture = "mobile.shape.cameraImageCapture";
    public static String AnalyticTrackAssetShare = "mobile.shape.assetShare";

    /**
     * Base context data for every view and action event. trackViewLoadEvent and trackActionWithId
     * write into this same map, so keys they add stay for later events until overwritten.
     */
    protected static Map<String, Object> _dict;
    /**
     * Stays true until initAnalyticsSession reads the stored setting.
     */
    protected static Boolean _sendUserReports = true;
    /**
     * Created once by startAnalyticsSession and reused on every later start. It stays null if
     * reporting was off at every start.
     */
    protected static IAdobeAnalyticsSessionCallback _analyticsSessionDelegate = null;
    protected static Context _currentContext = null;

    /**
     * This method initializes Analytic Session
     *
     * @param context - Context
     */
    public static void initAnalyticsSession(Context context) {
        // Must run before setSendUserReports, which starts or stops the session with this saved
        // context.
        _currentContext = context;

        Config.setContext(context);

        // Reads the persisted choice that setSendUserReports stores.
        _sendUserReports = ColorApplication.shoudSendAnalytics();

        String appLocale = Locale.getDefault().toString();
        String productVersion = context.getResources().getString(R.string.app_version);

        // Rebuilt on each call, which drops page and event keys added by earlier tracking calls.
        _dict = new HashMap<>();

        _dict.put("adb.page.pageInfo.productCategory", "mobile");
        _dict.put("adb.page.pageInfo.productVersion", productVersion);
        _dict.put("adb.page.pageInfo.namespace", "color");
        _dict.put("adb.page.pageInfo.language", appLocale);
        _dict.put("adb.user.profile.attributes.clientId", new ApplicationCredentials().getClientID());
    }

    /**
     * This method starts analytic session
     *
     * @param context - Context
     */
    public static void startAnalyticsSession(Context context){
        // When reporting is off nothing is registered, so the delegate can remain null.
        if (_sendUserReports) {
            if (_analyticsSessionDelegate == null) {
                _analyticsSessionDelegate = new IAdobeAnalyticsSessionCallback() {
                    @Override
                    public void trackState(String screenName, Map<String, Object> contextData) {
                        Analytics.trackState(screenName, contextData);
                    }

                    @Override
                    public void trackAction(String action, Map<String, Object> contextData) {
                        Analytics.trackAction(action, contextData);
                    }

                    @Override
                    public void trackTimedActionStart(String action, Map<String, Object> contextData) {
                        Analytics.trackTimedActionStart(action, contextData);
                    }

                    @Override
                    public void trackTimedActionUpdate(String action, Map<String, Object> contextData) {
                        Analytics.trackTimedActionUpdate(action, contextData);
                    }

                    @Override
                    public void trackTimedActionEnd(String action, Map<String, Object> contextData) {
                        // Intentionally left empty
                    }
                };
            }

            // Registers the delegate that forwards session events to the mobile Analytics calls.
            AdobeAnalyticsSession.getSharedInstance().registerDelegate(_analyticsSessionDelegate, context);
        }
    }

    /**
     * This method stops the current analytic session
     *
     * @param context - Context
     */
    public static void stopAnalyticsSession(Context context) {
        AdobeAnalyticsSession.getSharedInstance().unregisterDelegate(context);
    }

    /**
     * This method turns analytics debug logging ON/OFF
     *
     * @param debugMode - true to enable debug logging
     */
    public static void setAnalyticsDebugMode(Boolean debugMode) {
        Config.setDebugLogging(debugMode);
    }

    /**
     * This method sets analytics on/off
     *
     * @param sendUserReports - true to send analytics
     */
    public static void setSendUserReports(Boolean sendUserReports) {
        _sendUserReports = sendUserReports;
        // Persists the choice so the next initAnalyticsSession reads the same value.
        ColorApplication.setSendAnalytics(sendUserReports);

        // Both branches use the context saved by initAnalyticsSession.
        if (_sendUserReports == false) {
            stopAnalyticsSession(_currentContext);
        } else {
            startAnalyticsSession(_currentContext);
        }
    }

    /**
     * This method returns the set analytics settings
     *
     * @return true/false
     */
    public static Boolean shouldSendUserReports() {
        return _sendUserReports;
    }

    /**
     * This method tracks application screen state for user events
     *
     * @param screenName - name of the screen
     * @param data - context data
     */
    public static void trackState(String screenName, Map<String, Object> data) {
        if (shouldSendUserReports()) {
            Analytics.trackState(screenName, data);
        }

    }

    /**
     * This method tracks user event action on application
     *
     * @param action - name of the action
     * @param data - context data
     */
    public static void trackAction(String action, Map<String, Object> data) {
        if (shouldSendUserReports()) {
            Analytics.trackAction(action, data);
        }

    }

    /**
     * This method logs the view that was just instantiated.
     *
     * @param viewSource - name of the view that was loaded
     */

    public static void trackViewLoadEvent(String viewSource)
    {
        // Only track the analytics event if the user has given permission in the settings

        if(shouldSendUserReports())
        {
            // This is the same map object as _dict, not a copy.
            Map<String, Object> dictViewLoad = _dict;
            dictViewLoad.put("adb.page.pageInfo.pageName", viewSource);
            dictViewLoad.put("adb.page.pageInfo.category.primaryCategory", viewSource);
            // Requires startAnalyticsSession to have run while reporting was on; otherwise the
            // delegate is null.
            _analyticsSessionDelegate.trackState(viewSource, dictViewLoad);
        }
    }

    /**
     * This method tracks an action performed on a screen
     *
     * @param actionId Name of the action that needs to be recorded
     * @param viewSource The screen in which the action is calling from
     */
    public static void trackActionWithId(String actionId, String viewSource)
    {
        if (shouldSendUserReports())
        {
            Map<String, Object> dictViewLoad = _dict;
            dictViewLoad.put("adb.page.pageInfo.pageName", viewSource);
            dictViewLoad.put("adb.page.pageInfo.category.primaryCategory", viewSource);
            // eventName remains in _dict after this call and is sent with later view-load events
            // too.
            dictViewLoad.put("adb.event.eventInfo.eventName", actionId);

            // Same delegate requirement as trackViewLoadEvent.
            _analyticsSessionDelegate.trackAction(actionId, dictViewLoad);
        }
    }

}
