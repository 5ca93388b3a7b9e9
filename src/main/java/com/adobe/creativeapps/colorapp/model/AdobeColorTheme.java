package com.adobe.creativeapps.colorapp.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class AdobeColorTheme {

    private String _elementId = null;

    public String getThemeName() {
        return _label;
    }

    public void setThemeName(String themeName) {
        _label = themeName;
    }

    public List<String> getThemeTags() {
        return _tags;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in this theme.
     */
    public void setThemeTags(List<String> _tags) {
        this._tags = _tags;
    }

    public String getThemeElementId() {
        return _elementId;
    }

    public void setThemeElementId(String _elementId) {
        this._elementId = _elementId;
    }

    public int getThemeId() {
        return _themeId;
    }

    public void setThemeId(int themeId) {
        this._themeId = themeId;
    }

    public boolean isPublishedToKuler() {
        // Only a positive id counts as published, so both the default -1 and 0 read as
        // unpublished.
        return getThemeId() > 0;
    }

    /**
     * Theme save location.
     */
    public static enum ThemeSaveLocation {
        /**
         * Most sensible save location.
         */
        kSaveDefault(0),

        /**
         * Save the theme to disk.
         */
        kSaveToDisk(1),

        /**
         * Save the theme to the Adobe color backend.
         */
        kSaveToAdobeColorBackend(2),


        /**
         * Delete this theme.
         */
            kDeleteTheme(4);

        /**
         * Create theme save location.
         *
         * @param val The native integer value.
         */
        ThemeSaveLocation(int val) {
            _val = val;
        }

        /**
         * Create theme save location from a native interger value.
         *
         * @param from The native integer value
         * @return The theme save location, kSaveDefault if no value matches
         */
        public static ThemeSaveLocation fromVal(int from) {
            // Linear search over the enum; an unmatched value such as 3 falls back to kSaveDefault
            // instead of throwing.
            ThemeSaveLocation[] locations = values();
            for (ThemeSaveLocation location : locations) {
                if (location.nativeVal() == from) {
                    return location;
                }
            }
            return kSaveDefault;
        }

        /**
         * Native value.
         *
         * @return The internal enum value
         */
        int nativeVal() {
            return _val;
        }

        private int _val;
    }

    public String _libraryId;

    /**
     * The theme id, -1 if unknown.
     */
    public int _themeId;

    /**
     * Indicates whether theme is/would be public. Default is true, or a public theme.
     */
    public boolean _isPublic;

    /**
     * The current save location.
     */
    public ThemeSaveLocation _currentSaveLocation;

    /**
     * The expected save location.
     */
    public ThemeSaveLocation _expectedSaveLocation;

    /**
     * The creation date.
     */
    public double _creationDate;

    /**
     * The modification date.
     */
    public double _modifiedDate;

    /**
     * The index of the base color.
     */
    public int _baseColorIndex;

    /**
     * the selected index.
     */
    public int _selectedIndex;

    /**
     * The theme GUID.
     */
    public String _guid;
    public String _label;
    private List<String> _tags;

    /**
     * Color mode.
     */
    public boolean _colorMode;

    public ArrayList<AdobeColor> _colors;

    /**
     * Create an empty color theme.
     */
    public AdobeColorTheme() {
        _isPublic = true;
        _themeId = -1;
        _currentSaveLocation = ThemeSaveLocation.kSaveDefault;
        _expectedSaveLocation = ThemeSaveLocation.kSaveDefault;
        _creationDate = 0.0;
        _modifiedDate = 0.0;
        // Points at the third color, but the color list starts empty, so this index is only valid
        // once at least three colors are added.
        _baseColorIndex = 2;
        _selectedIndex = 0;
        _guid = null;
        _label = "";
        _colors = new ArrayList<AdobeColor>();
        _tags = new ArrayList<String>();
    }

    /**
     * Contruct a Color Theme by making a copy.
     *
     * @param theme - existing AdobeColorTheme object
     */
    public AdobeColorTheme(AdobeColorTheme theme) {
        // Each color is copied, so editing the copy never changes the source theme's colors.
        _colors = new ArrayList<AdobeColor>();
        int N = theme._colors.size();
        for (int i = 0; i < N; i++) {
            _colors.add(new AdobeColor(theme._colors.get(i)));
        }

        _isPublic = theme._isPublic;
        // The copy gets a fresh identity: id -1, no GUID and zeroed dates, so it reads as a new,
        // unpublished theme.
        _themeId = -1;
        _currentSaveLocation = theme._currentSaveLocation;
        _expectedSaveLocation = theme._expectedSaveLocation;
        _creationDate = 0.0;
        _modifiedDate = 0.0;
        _baseColorIndex = theme._baseColorIndex;
        _selectedIndex = theme._selectedIndex;
        _guid = null;
        _label = theme._label;
        // Tags go into a new list, so the two themes never share one; a null tag list in the
        // source throws NullPointerException.
        _tags = new ArrayList<String>();
        _tags.addAll(theme._tags);
    }

    /**
     * Create theme from color ints.
     *
     * @param colors - array of color ints
     * @param bRGB   - store the colors as RGB values or as HSV
     */
    public AdobeColorTheme(int[] colors, boolean bRGB) {
        // Runs the default constructor first for the default fields and an empty color list.
        this();
        if (bRGB) {
            for (int i = 0; i < colors.length; i++) {
                AdobeColor c = new AdobeColor();
                // Channels are stored on the 0-255 scale that Color.red/green/blue return.
                c.setRGB(Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
                _colors.add(c);
            }
        } else {
            // One array is reused, since colorToHSV overwrites all three slots: hue 0-360,
            // saturation and value 0-1.
            float[] hsv = new float[3];
            for (int i = 0; i < colors.length; i++) {
                Color.colorToHSV(colors[i], hsv);
                AdobeColor c = new AdobeColor();
                c.setHSV(hsv[0], hsv[1], hsv[2]);
                _colors.add(c);
            }
        }
    }

}
