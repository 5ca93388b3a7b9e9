package com.adobe.creativesdkColor;

public class Color {
    private int m_index;

    public Color(int valueIndex) {
        m_index = valueIndex;
    }

      /** The color space description has changed; save the new space
      as both the valid set and the last changed space.
      */
     protected void valueChanged (int which) {
        // Assignment, not OR: every other space drops out of the valid set, so its accessor
        // rebuilds it on next use.
        validSpaces = which;        // fill in the "good" spaces
        lastChanged = which;        // remember the space source
     }


     // space types enum for color spaces
     static final int RGB = 0x01;
     static final int HSV = 0x04;

     // the set of color formats we can deal with
     private int validSpaces = 0;
     private int lastChanged = 0;

     // The color spaces we know about
     private HSVColor _hsv = null;
     private RGBColor _rgb = null;

     private void create_HSV () {
        if (_hsv == null) {
           _hsv = new HSVColor(this);
        }
     }

     /** creates the hsv color if needed and marks the space valid */
     protected void update_HSV () {
         // Only the first call constructs; later calls just set the HSV bit again.
         create_HSV();

        // mark valid space
        validSpaces |= HSV;
     }

     /** returns the hsv color, updating it first if the space is not valid */
     public HSVColor hsv () {
        // A clear HSV bit means stale or never built.
        if ( (validSpaces & HSV) == 0 )
           update_HSV();

        return _hsv;
     }



}
