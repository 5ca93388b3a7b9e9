/*
 * Stores the three components exactly as setHSV gives them, with no checks, and converts them to a
 * packed colour int only when getColor is called.
 */
package com.adobe.creativeapps.colorapp.model;

import android.graphics.Color;

/**
 * HSV form of an AdobeColor: hue 0..360, saturation and value 0..1, as Color.colorToHSV gives.
 */
public class AdobeColorHSV {
    private final AdobeColor _owner;
    private double _h;
    private double _s;
    private double _v;

    public AdobeColorHSV(AdobeColor owner) {
        _owner = owner;
    }

    public void setHSV(double h, double s, double v) {
        _h = h;
        _s = s;
        _v = v;
    }

    public double getH() {
        return _h;
    }

    public double getS() {
        return _s;
    }

    public double getV() {
        return _v;
    }

    public int getColor() {
        // The components are narrowed to float for Color.HSVToColor, which returns a fully opaque
        // colour.
        return Color.HSVToColor(new float[]{(float) _h, (float) _s, (float) _v});
    }
}
