/*
 * Plain holder for one observer event: a type string and, depending on the type, an element id, a
 * library id or a library.
 */
package com.adobe.creativeapps.colorapp.controller;

import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;

public class LibraryNotification {
    public String elementId = null;
    public String libraryId = null;
    public String notificationType = null;
    public AdobeLibraryComposite library = null;
}
