// Stand-in for the Creative SDK's design-library helpers (the SDK is not served): edits a library of the local store; each change is written at once.
package com.adobe.creativesdk.foundation.adobeinternal.storage.library;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryRepresentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each helper hands its change to the library composite. Rename and delete log an
 * AdobeLibraryException and swallow it. The colour-theme helpers let the exception propagate, and
 * a JSONException raised while wrapping the theme data is turned into one. renameElement passes no
 * representation, only the new name.
 */
public class AdobeDesignLibraryUtilsInternal {
    static final String COLOR_THEME_ELEMENT_TYPE = "application/vnd.adobe.element.colortheme+dcx";
    static final String COLOR_THEME_CONTENT_TYPE = "application/vnd.adobe.colortheme+json";

    public static void renameLibrary(String newName, AdobeLibraryComposite lib) {
        try {
            lib.rename(newName);
        } catch (AdobeLibraryException e) {
            AdobeLogger.log(Level.ERROR, "AdobeDesignLibraryUtilsInternal", "Cannot rename library", e);
        }
    }

    /** false when the library has no such element or cannot be written. */
    public static boolean deleteElement(String elementId, AdobeLibraryComposite lib) {
        try {
            return lib.removeElement(elementId);
        } catch (AdobeLibraryException e) {
            AdobeLogger.log(Level.ERROR, "AdobeDesignLibraryUtilsInternal", "Cannot delete element " + elementId, e);
            return false;
        }
    }

    /** A new colour-theme element whose representation holds themeData under colortheme/data. */
    public static AdobeLibraryElement addColorTheme(JSONObject themeData, String name, AdobeLibraryComposite lib)
            throws AdobeLibraryException {
        return lib.addElement(name, COLOR_THEME_ELEMENT_TYPE, themeRepresentation(themeData));
    }

    public static AdobeLibraryElement updateColorTheme(JSONObject themeData, String name, String elementId,
                                                       AdobeLibraryComposite lib) throws AdobeLibraryException {
        return lib.updateElement(elementId, name, themeRepresentation(themeData));
    }

    public static AdobeLibraryElement renameElement(String newName, String elementId, AdobeLibraryComposite lib)
            throws AdobeLibraryException {
        return lib.updateElement(elementId, newName, null);
    }

    private static AdobeLibraryRepresentation themeRepresentation(JSONObject themeData) throws AdobeLibraryException {
        try {
            return new AdobeLibraryRepresentation(COLOR_THEME_CONTENT_TYPE,
                    new JSONObject().put("colortheme", new JSONObject().put("data", themeData)));
        } catch (JSONException e) {
            throw new AdobeLibraryException("Bad theme data", e);
        }
    }
}
