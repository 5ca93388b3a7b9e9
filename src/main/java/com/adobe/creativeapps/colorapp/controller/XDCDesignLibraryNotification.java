/*
 * Wraps a map of notification details and returns that same map from getInfo, so every holder of
 * it sees any change to it.
 */
package com.adobe.creativeapps.colorapp.controller;

import java.util.Map;

public class XDCDesignLibraryNotification {

    private Map<String, Object> _info = null;

    public XDCDesignLibraryNotification(Map<String, Object> infoMap)
    {
        _info = infoMap;
    }

    public final Map<String, Object> getInfo()
    {
        return _info;
    }

}
