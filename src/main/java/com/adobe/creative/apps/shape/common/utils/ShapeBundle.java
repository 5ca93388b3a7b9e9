/*
 * Wraps an Android Bundle and exposes only string, int and boolean puts. getBundle returns the
 * live instance, so any puts made after the call still appear in it.
 */
package com.adobe.creative.apps.shape.common.utils;

import android.os.Bundle;

public class ShapeBundle{
    private Bundle bundle;
    ShapeBundle()
    {
        bundle= new Bundle();
    }
    public ShapeBundle(int capacity)
    {
        bundle= new Bundle(capacity);
    }

    public void putString(String key, String value)
    {
        bundle.putString(key,value);
    }

    public void putInt(String key, int value)
    {
        bundle.putInt(key,value);
    }

    public void putBoolean(String key, boolean value)
    {
        bundle.putBoolean(key, value);
    }

    public Bundle getBundle()
    {
        return bundle;
    }


}
