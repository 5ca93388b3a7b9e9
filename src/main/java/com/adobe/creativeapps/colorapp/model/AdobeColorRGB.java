/*
 * Stores the channels as doubles exactly as setRGB gives them, so fractions and out-of-range
 * values last until getColor rounds, clamps and packs them into an opaque colour int.
 */
package com.adobe.creativeapps.colorapp.model;

import android.graphics.Color;

/**
 * RGB form of an AdobeColor, channels 0..255.
 */
public class AdobeColorRGB {
    private final AdobeColor _owner;
    private double _r;
    private double _g;
    private double _b;

    public AdobeColorRGB(AdobeColor owner) {
        _owner = owner;
    }

    public void setRGB(double r, double g, double b) {
        _r = r;
        _g = g;
        _b = b;
    }

    public double getR() {
        return _r;
    }

    public double getG() {
        return _g;
    }

    public double getB() {
        return _b;
    }

    public int getColor() {
        return Color.rgb(channel(_r), channel(_g), channel(_b));
    }

    /**
     * Rounds to the nearest integer, then clamps into 0..255: 127.5 gives 128, 300.2 gives 255 and
     * -3.7 gives 0.
     */
    private static int channel(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
