/*
 * Holds one application-wide Context in a lazily created shared holder. The setter stores
 * context.getApplicationContext(), so the application context is kept even when an Activity is
 * passed. The getter returns null until the setter has been called.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.content.Context;

public class ColorAppCommonApplicationContextHolder {
    static ColorAppCommonApplicationContextHolder _staticApplicationContextHolder = null;
    private Context _applicationContext = null;

    private ColorAppCommonApplicationContextHolder() {};

    public static ColorAppCommonApplicationContextHolder getSharedApplicationContextHolder() {
        if (_staticApplicationContextHolder == null) {
            _staticApplicationContextHolder = new ColorAppCommonApplicationContextHolder();
        }

        return _staticApplicationContextHolder;
    }

    public Context getApplicationContext() {
        return _applicationContext;
    }

    public void setApplicationContext(Context context) {
        _applicationContext = context.getApplicationContext();
    }
}
