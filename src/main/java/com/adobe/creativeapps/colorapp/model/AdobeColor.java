/*
 * Holds a color in RGB or HSV form; each setter builds a fresh component bound to this color and
 * clears the other form, so at most one form is ever set.
 */
package com.adobe.creativeapps.colorapp.model;

import android.graphics.Color;

public class AdobeColor {
    private AdobeColorRGB _rgb;
    private AdobeColorHSV _hsv;

    public AdobeColor() {
        _rgb = null;
        _hsv = null;
    }

    /**
     * Rebuilds through the setters, so the copy gets its own component in the source's form.
     */
    public AdobeColor(AdobeColor color) {
        if (null != color._rgb) {
            setRGB(color._rgb.getR(), color._rgb.getG(), color._rgb.getB());
        }
        if (null != color._hsv) {
            setHSV(color._hsv.getH(), color._hsv.getS(), color._hsv.getV());
        }
    }

    public void setRGB(double R, double G, double B) {
        _rgb = new AdobeColorRGB(this);
        _rgb.setRGB(R, G, B);
        _hsv = null;
    }

    public void setHSV(double H, double S, double V) {
        _hsv = new AdobeColorHSV(this);
        _hsv.setHSV(H, S, V);
        _rgb = null;
    }

    /**
     * An unset color yields white.
     */
    public int getColor() {
        if (_hsv != null) {
            return _hsv.getColor();
        } else if (_rgb != null) {
            return _rgb.getColor();
        } else {
            return Color.WHITE;
        }
    }
}
