/*
 * Mutable width and height pair; the no-argument constructor leaves both at zero.
 */
package com.adobe.creativeapps.colorapp.utils;

public class ViewDimension {

    public float width = 0, height = 0;
    public ViewDimension() {
    }

    public ViewDimension(float w, float h) {
        this.width = w;
        this.height = h;
    }
}
