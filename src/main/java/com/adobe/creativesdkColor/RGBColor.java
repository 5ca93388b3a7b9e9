/*
 * Declares an empty class that has no fields or methods.
 */
package com.adobe.creativesdkColor;

public class RGBColor {
}
