/*
 * Manages the signed-in user's color themes stored in Adobe design libraries. It sets up a
 * GeneralLibraryManager on login, shuts it down on logout and rebuilds it when the default cloud
 * changes. It keeps a local cache of the current library's themes, sorted newest-modified first,
 * and converts themes to and from the JSON colortheme layout the library stores. It listens both
 * to SDK auth/cloud notifications and to library notifications, updates the cache, and re-posts
 * the notifications to its own observers through a private Observable. Methods that reach
 * generalLibraryManager or the cache need the signed-in state that onLogin sets up.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.content.Context;
import android.graphics.Color;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.model.AdobeColor;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXUtils;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryDownloadPolicyType;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElementFilter;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryRepresentation;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryStartupOptions;
import com.adobe.kuler.AdobeKulerClient;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an Observer in two places: on the SDK local notification center for auth and cloud
 * events, and on the GeneralLibraryManager for library events. Both kinds arrive in update, which
 * tells them apart by the type of the data object.
 */
public class LibraryManager implements Observer {
    /**
     * Created lazily by getSharedInstance; the constructor is public, so other instances are
     * possible but only this one is handed out there.
     */
    private static LibraryManager mSharedInstance;
    /**
     * Run at the very end of onLogOut, after the library manager and cache have been released.
     */
    private Runnable m_actionOnLogout;
    /**
     * Null while signed out; set by onLogin, nulled by onLogOut and replaced in handleCloudSwitch.
     */
    private GeneralLibraryManager generalLibraryManager;

    /**
     * Created on the first addObserver call; until then postNotification does nothing.
     */
    private ObservableWrapper _observable = null;
    /**
     * Holds AdobeColorTheme objects of the current library only, ordered by _modifiedDate
     * descending with no two sharing an element id. Created in onLogin and set to null in
     * onLogOut.
     */
    private ArrayList<Object> _currentLibraryColors;

    /**
     * Shared static notice posted each time getColors finishes a reload, including when there is
     * no current library to load from; it is recreated on each construction.
     */
    public static LibraryNotification bulkUpdateNotification;

    /**
     * Startup options and filter are rebuilt in onLogin and handleCloudSwitch; the filter is also
     * reused by getColors and countThemesInLibrary to pick out color theme elements.
     */
    private AdobeLibraryStartupOptions options;
    private AdobeLibraryElementFilter filter;
    /**
     * Default library name, read from resources in onLogin; reused on cloud switch and when
     * addThemeToCurrentLibrary has to create a library.
     */
    private String mDefLibName;

    /**
     * Only sets up the library manager when a profile with an Adobe ID already exists; otherwise
     * setup waits for getSharedInstance to find a profile.
     */
    public LibraryManager()
    {
        bulkUpdateNotification = new LibraryNotification();
        bulkUpdateNotification.notificationType = "BulkElementUpdateFinished";

        if (isAuthenticated())
        {
            onLogin();
        }
    }

    /**
     * Returns true only when the auth manager has a user profile and that profile has an Adobe ID.
     */
    private boolean isAuthenticated()
    {
        return getAdobeID() != null;
    }

    public void setActionOnLogout(Runnable a_action)
    {
        m_actionOnLogout = a_action;
    }

    /**
     * Sets up the library manager and all notification registrations for the signed-in user.
     */
    public void onLogin()
    {
        // The null guard makes repeat calls (several login notifications, or getSharedInstance
        // re-checks) do nothing, so observers are never registered twice.
        if(generalLibraryManager == null) {
            options = new AdobeLibraryStartupOptions();
            filter = new AdobeLibraryElementFilter();

            _currentLibraryColors = new ArrayList<>();
            // Manifest-only download policy: element metadata is synced, content is not fetched
            // automatically.
            options._autoDownloadPolicy = AdobeLibraryDownloadPolicyType.AdobeLibraryDownloadPolicyTypeManifestOnly;

            // Per-user, per-cloud folder; see DesignLibraryFileDirectory, which returns null if
            // the folder cannot be created.
            options._rootFolder = DesignLibraryFileDirectory();
            // Commits are not pushed immediately; syncing happens on forceSync and is allowed over
            // mobile data or Wi-Fi.
            options._syncOnCommit = false;
            options._syncAllowedByNetworkStatusMask = EnumSet.of(AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaMobileData,
                    AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaWiFi);

            ArrayList<String> elementTypesFilter = new ArrayList<String>();
            ArrayList<String> contentTypes = new ArrayList<String>();

            /*
             * Set up the filter for element type and content type
             * Also, note, we are setting MatchAny to be True, since we do not want to match
             * Both element Type and content Type, but rather either or any of them yielding
             * a valid result.
             */
            elementTypesFilter.add("application/vnd.adobe.element.colortheme+dcx");
            // Content types go on the filter used to query elements, while the element types go
            // into the startup options.
            contentTypes.add("application/vnd.adobe.colortheme+json");
            filter.setContentTypes(contentTypes);
            filter.setMatchAny(true);
            options._elementTypesFilter = elementTypesFilter;

            Context context = ColorAppCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
            // The resource string is read once here and kept, so a cloud switch reuses the same
            // default name.
            mDefLibName = context.getResources().getString(R.string.my_library);
            generalLibraryManager = GeneralLibraryManager.getNewInstance(options, filter, mDefLibName);

            // Registering before forceSync ensures the notifications produced by the first sync
            // reach update.
            generalLibraryManager.addObserver(this);
            forceSync();

            // These four registrations are undone one by one in onLogOut.
            AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginExternalNotification, this);
            AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, this);
            AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, this);
            AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeCloudManagerDefaultCloudUpdatedNotification, this);
        }

    }

    /**
     * Tears down the signed-in state; requires generalLibraryManager to be set, since it is
     * dereferenced without a check.
     */
    public void onLogOut()
    {
        generalLibraryManager.removeObserver(this);
        // Once removed from the login notifications, this manager is only brought back up by
        // getSharedInstance seeing a profile again.
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLoginExternalNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeCloudManagerDefaultCloudUpdatedNotification, this);
        // Clears Kuler client state along with the library state so nothing carries over to the
        // next user.
        AdobeKulerClient.resetKulerClient();

        // Observers are removed before shutDown so no library notifications reach update during
        // teardown.
        generalLibraryManager.shutDown();
        generalLibraryManager = null;
        _currentLibraryColors = null;

        // The callback runs after all state is cleared, so it sees a signed-out manager.
        if (m_actionOnLogout != null)
        {
            m_actionOnLogout.run();
        }
    }

    /**
     * Rebuilds the library manager when the default cloud changes, because the root folder
     * includes the cloud GUID. Does nothing unless a manager exists and a profile is present. The
     * auth and cloud registrations from onLogin are kept, not repeated.
     */
    public void handleCloudSwitch()
    {
        if(generalLibraryManager != null && AdobeUXAuthManager.getSharedAuthManager().getUserProfile() != null){
            generalLibraryManager.removeObserver(this);
            generalLibraryManager.shutDown();
            generalLibraryManager = null;

            options = new AdobeLibraryStartupOptions();
            filter = new AdobeLibraryElementFilter();

            options._autoDownloadPolicy = AdobeLibraryDownloadPolicyType.AdobeLibraryDownloadPolicyTypeManifestOnly;

            options._rootFolder = DesignLibraryFileDirectory();
            options._syncOnCommit = false;
            options._syncAllowedByNetworkStatusMask = EnumSet.of(AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaMobileData,
                    AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaWiFi);

            ArrayList<String> elementTypesFilter = new ArrayList<String>();
            ArrayList<String> contentTypes = new ArrayList<String>();

            /*
             * Set up the filter for element type and content type
             * Also, note, we are setting MatchAny to be True, since we do not want to match
             * Both element Type and content Type, but rather either or any of them yielding
             * a valid result.
             */
            elementTypesFilter.add("application/vnd.adobe.element.colortheme+dcx");
            contentTypes.add("application/vnd.adobe.colortheme+json");
            filter.setContentTypes(contentTypes);
            filter.setMatchAny(true);
            options._elementTypesFilter = elementTypesFilter;

            generalLibraryManager = GeneralLibraryManager.getNewInstance(options, filter, mDefLibName);
            generalLibraryManager.addObserver(this);
            // Unlike onLogin, this path also passes the filter to the new manager explicitly.
            generalLibraryManager.setElementTypesFilter(filter);

            // The cache still holds the old cloud's themes, so it is emptied before getColors
            // reloads from the new current library.
            _currentLibraryColors.clear();
            getColors();

            forceSync();
        }

    }


    /**
     * Double-checked locking creates the single instance once; the lock is only taken while it is
     * still null.
     */
    public static LibraryManager getSharedInstance()
    {
        if (mSharedInstance == null)
        {
            synchronized(LibraryManager.class)
            {
                if (mSharedInstance == null)
                {
                    mSharedInstance = new LibraryManager();
                }
            }
        }

        //
        // If the shared instance exists but the underlying library manager was shut down
        // due to logout, and the user is logged in again, ensure that it
        // has been set back up properly.
        //
        if (mSharedInstance.generalLibraryManager == null && mSharedInstance.isAuthenticated())
        {
            // onLogin is a no-op if the manager is already set, so this re-check is cheap when
            // nothing changed.
            mSharedInstance.onLogin();
        }

        return mSharedInstance;
    }

    /**
     * Takes the part of the Adobe ID before the first "@", e.g. "name@host" gives "name"; an ID
     * without "@" is used whole. Requires a signed-in profile.
     */
    private String trimmedAdobeId()
    {
        //
        // Trim the login ID to just get the username portion in order
        // to shorten the directory name
        //

        return AdobeUXAuthManager.getSharedAuthManager().getUserProfile().getAdobeID().split("@")[0];
    }

    private String getAdobeID()
    {
        // No profile while signed out
        AdobeAuthUserProfile profile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
        // Null both when signed out and when the profile carries no ID.
        return profile != null ? profile.getAdobeID() : null;
    }

    //
    // Add existing theme to the library
    //

    public String copyThemeToLibrary(AdobeColorTheme a_srcTheme, AdobeLibraryComposite a_destinationLibrary)
    {
        // Adds the given theme object itself; addThemeToLibrary writes the new element id, library
        // id and dates back into it.
        return addThemeToLibrary(a_srcTheme, a_destinationLibrary);
    }

    /**
     * Copies the theme first, so the caller's theme keeps its own element id and dates. Returns
     * null when the destination is not an AdobeLibraryComposite; otherwise the cast selects the
     * composite overload above.
     */
    public String copyThemeToLibrary(AdobeColorTheme a_srcTheme, Object a_destinationLibrary)
    {
        //
        // Add a copy of the source theme rather than the theme itself.
        //

        AdobeColorTheme newTheme;

        newTheme = new AdobeColorTheme(a_srcTheme);

        if (a_destinationLibrary instanceof AdobeLibraryComposite)
        {
            return copyThemeToLibrary(newTheme, (AdobeLibraryComposite)a_destinationLibrary);
        }
        else {
            return null;
        }
    }

    /**
     * Returns true only when the element is deleted from the current library and then also found
     * and removed from the cache; a null theme gives false.
     */
    public boolean deleteThemeFromCurrentLibrary(AdobeColorTheme a_theme)
    {
        boolean ret_val = false;

        if (a_theme == null){
            ret_val = false;
        }
        else {
            // Uses the theme's element id, so a theme never added to a library cannot be deleted
            // this way.
            ret_val =  generalLibraryManager.deleteElement(generalLibraryManager.getCurrentLibrary(),
                    a_theme.getThemeElementId());
            if (!ret_val){
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "LibraryManager", "Error Deleting Theme: " + a_theme.getThemeElementId());
            }
            else {
                // Posts "elementRemoved" to observers on success, through deleteThemeFromArray.
                ret_val = deleteThemeFromArray(a_theme);
            }
        }

        return ret_val;
    }

    public List<Object> getCurrentLibraryThemes()
    {
        // Returns the cache list itself, not a copy; it is null after logout.
        return _currentLibraryColors;
    }

    /**
     * Finds the theme with indexOf, so matching depends on AdobeColorTheme equality rather than
     * element id. Posts an "elementRemoved" notice with no library or element id set.
     */
    private boolean deleteThemeFromArray(AdobeColorTheme a_theme) {

        boolean ret_val = false;

        int index = getCurrentLibraryThemes().indexOf(a_theme);
        if (index != -1)
        {
            getCurrentLibraryThemes().remove(a_theme);

            LibraryNotification note;
            note = new LibraryNotification();
            note.notificationType = "elementRemoved";

            postNotification(note);

            ret_val = true;
        }

        return ret_val;

    }

    //
    // Observers of this manager receive the library notifications
    //

    public synchronized void addObserver(Observer a_observer)
    {
        // Lazy creation keeps postNotification a no-op until someone listens.
        if (_observable == null)
        {
            _observable = new ObservableWrapper();
        }

        _observable.addObserver(a_observer);
    }

    public synchronized  void removeObserver(Observer a_observer)
    {
        if (_observable != null) {
            _observable.deleteObserver(a_observer);
        }
    }

    /**
     * java.util.Observable only notifies when its changed flag is set, so markChanged must come
     * first; notifyObservers then clears the flag.
     */
    public synchronized void postNotification(Object a_object)
    {
        if (_observable != null)
        {
            _observable.markChanged();
            _observable.notifyObservers(a_object);
        }
    }

    /**
     * Exists because Observable.setChanged is protected and cannot be called from outside a
     * subclass.
     */
    private class ObservableWrapper extends Observable
    {
        public void markChanged()
        {
            setChanged();
        }
    }

    //
    // Add a new theme to the library
    //

    /*
     * Function to construct JSONObject from a color theme item
     */
    private JSONObject convertAdobeColorThemeToDLFormat(AdobeColorTheme a_theme)
    {
        // Builds {"swatches":[[{"mode":"RGB","value":{"r":..,"g":..,"b":..}}], ...], "tags":[...],
        // "baseSwatchIndex":n}. Each swatch is a one-element array holding one RGB object;
        // packageTheme reads the same shape back. Example: an opaque pure red color gives r 255, g
        // 0, b 0.
        JSONArray swatches = new JSONArray();

        for (int i = 0; i < a_theme._colors.size(); i++)
        {
            AdobeColor col = a_theme._colors.get(i);

            JSONArray swatch = new JSONArray();


            // Color.red/green/blue each extract one 0–255 channel from the packed int color; alpha
            // is not stored.
            int red = Color.red(col.getColor());

            int green =Color.green(col.getColor());
            int blue = Color.blue(col.getColor());
            JSONObject swatchItem = null;
            String swatchItemStr;
            try {
                swatchItemStr = String.format("{ \"mode\": \"RGB\", \"value\": { \"r\": %d, \"g\": %d, \"b\": %d }}", red, green, blue);

                swatchItem = new JSONObject(swatchItemStr);

            } catch (JSONException e) {
                // If parsing fails, swatchItem stays null and the swatch array still gets an entry
                // for this color.
                AdobeLogger.log(ColorApplication.LOG_LEVEL, LibraryManager.class.getSimpleName(), null, e);
            }
            swatch.put(swatchItem);
            swatches.put(swatch);
        }

        JSONArray tags = new JSONArray();

        // Tags are optional; with none, an empty array is written.
        if (a_theme.getThemeTags() != null)
        {
            // for each tag
            for (int i = 0; i < a_theme.getThemeTags().size(); i++)
            {
                try {
                    tags.put(i, a_theme.getThemeTags().get(i));
                } catch (JSONException e) {
                }
            }
        }

        JSONObject themeData = new JSONObject();
        try {
            themeData.put("swatches",   swatches);
            themeData.put("tags",       tags);
            // Stored so the base color survives a round trip; packageTheme falls back to 2 if it
            // is missing.
            themeData.put("baseSwatchIndex", a_theme._baseColorIndex);
        } catch (JSONException e) {
            ;
        }

        return themeData;
    }

    /**
     * Inserts into the cache keeping newest-modified first. A theme whose element id is already
     * cached is skipped. Example: cached dates [30, 20, 10], new theme 25: the second loop stops
     * at index 1 (first older entry), giving [30, 25, 20, 10]; a theme older than all goes at the
     * end.
     */
    private void addThemeToCurrentArray(AdobeColorTheme a_theme, boolean a_suppressNotification)
    {
        // A theme older than every listed one goes last.
        int index = getCurrentLibraryThemes().size();

        // First see if the item is already there, in this case, simply return

        for (int i = 0; i < getCurrentLibraryThemes().size(); i++)
        {
            // The duplicate check must finish over the whole list before inserting, which is why
            // the position is found again in the loop below.
            AdobeColorTheme th = (AdobeColorTheme)getCurrentLibraryThemes().get(i);
            if (a_theme.getThemeElementId().equals(th.getThemeElementId())) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, LibraryManager.class.getSimpleName(), "Duplicate Theme Found in Current Array");
                return;
            }
            if (a_theme._modifiedDate > th._modifiedDate) {
                index = i;
            }
        }

        // Otherwise, find the index where to add the new item into our "normalized"
        // version of the cloud library array.

        for (int i = 0; i < getCurrentLibraryThemes().size(); i++)
        {
            AdobeColorTheme th = (AdobeColorTheme)getCurrentLibraryThemes().get(i);

            if (a_theme._modifiedDate > th._modifiedDate)
            {
                index = i;
                break;
            }
        }

        getCurrentLibraryThemes().add(index, a_theme);

        // Bulk loads suppress this so observers get one bulkUpdateNotification instead of one
        // notice per theme.
        if (!a_suppressNotification)
        {
            LibraryNotification note;
            note = new LibraryNotification();
            note.notificationType = "elementAdded";

            postNotification(note);
        }
    }

    /*
     * Function wrapper to add a theme element to my library
     */

    String addThemeToLibrary(AdobeColorTheme a_theme, AdobeLibraryComposite a_destLib)
    {
        // Writes the theme as a new element in the destination library and returns its element id,
        // or null if the SDK throws or returns no element. Requires a current library, since its
        // id is compared below.
        AdobeLibraryElement newElement = null;

        JSONObject themeData = convertAdobeColorThemeToDLFormat(a_theme);
        try {
            newElement = AdobeDesignLibraryUtilsInternal.addColorTheme(themeData,  a_theme._label, a_destLib);
        } catch (AdobeLibraryException e) {
            ;
        }
        if (newElement == null) {
            AdobeLogger.log(ColorApplication.LOG_LEVEL, LibraryManager.class.getSimpleName(), "unable to create new element");
            return null;
        }

        // The new element's id, library and dates are written back into the theme, so the caller's
        // object now refers to the stored element.
        a_theme.setThemeElementId(newElement.getElementId());
        a_theme._libraryId = a_destLib.getLibraryId();
        a_theme._creationDate = newElement.getCreated();
        a_theme._modifiedDate = newElement.getModified();

        // Only themes added to the current library enter the cache; adding to another library
        // leaves it unchanged.
        if (a_destLib.getLibraryId().equals(getCurrentLibrary().getLibraryId()))
        {
            addThemeToCurrentArray(a_theme,  false);
        }

        return a_theme.getThemeElementId();
    }


    public boolean isDefaultLibCreated()
    {
        return generalLibraryManager.isbDefLibCreated();
    }

    /**
     * Adds to the current library, creating the default library first when there is none. Returns
     * the new element id, or null if either the library or the element cannot be created.
     */
    public String addThemeToCurrentLibrary(AdobeColorTheme a_theme)
    {

        AdobeLibraryComposite currentLib = getCurrentLibrary();

        if (currentLib == null)
        {
            AdobeLibraryComposite newLib;

            AdobeLogger.log(ColorApplication.LOG_LEVEL, LibraryManager.class.getSimpleName(), "No current library found, so creating 'My Library'");

            newLib = createLibraryWithName(mDefLibName);

            if (newLib == null) {
                return null;
            }
            // Records that the default library now exists; isDefaultLibCreated reads this flag.
            generalLibraryManager.setDefLibCreatedFlag(true);

            //
            // Set the "Default" lib to My Library Lib
            //
            setCurrentLibrary(newLib);

            // Update the UI upon library "Add"
            LibraryNotification libraryAddNotification = new LibraryNotification();
            libraryAddNotification.elementId = null;
            libraryAddNotification.library = newLib;
            libraryAddNotification.notificationType = "libraryAdded";
            postNotification(libraryAddNotification);

        }

        // Re-reads the current library, since it may have just been replaced above.
        return addThemeToLibrary(a_theme, getCurrentLibrary());
    }

    //
    // Add a new theme to the current library; themes without a label
    // are not added
    //

    public String addNewTheme(AdobeColorTheme a_theme)
    {
        // A theme with a null label is not added and null is returned.
        if (a_theme._label == null) {
            ;
        }
        else {
            return addThemeToCurrentLibrary(a_theme);
        }

        return null;
    }


    public AdobeLibraryComposite createLibraryWithName(String a_name)
    {
        return generalLibraryManager.createLibraryWithName(a_name);
    }


    public boolean deleteLibrary(String a_id)
    {
        return generalLibraryManager.deleteLibrary(a_id);
    }

    public String renameLibrary(Object a_library, String a_newName)
    {

        if (a_library instanceof AdobeLibraryComposite)
        {
            return generalLibraryManager.renameLibrary((AdobeLibraryComposite)a_library, a_newName);
        } else {
            return null;
        }
    }

    /**
     * Linear scan over all libraries by id; each entry is cast to AdobeLibraryComposite. Returns
     * null when no id matches.
     */
    public Object getLibraryById(String a_id)
    {
        ArrayList<?> libs = getLibraries();

        int N = libs.size();

        for (int i = 0; i < N; i++)
        {
            if (((AdobeLibraryComposite)libs.get(i)).getLibraryId().equals(a_id))
            {
                return libs.get(i);
            }
        }

        return null;
    }

    /**
     * Searches only the cached themes of the current library, not the cloud; a null id or a theme
     * from another library gives null.
     */
    public AdobeColorTheme getLocalThemeById(String a_themeElementId)
    {

        if (a_themeElementId != null)
        {
            int N = _currentLibraryColors.size();
            for (int i = 0; i < N; i++)
            {
                AdobeColorTheme colorTheme;


                colorTheme = (AdobeColorTheme)_currentLibraryColors.get(i);

                if (a_themeElementId.equals(colorTheme.getThemeElementId()))
                {
                    return colorTheme;
                }
            }
        }

        return null;
    }

    public AdobeColorTheme getColorThemeObject(String themeElementId) {

        return getLocalThemeById(themeElementId);
    }


    /**
     * Builds filesDir/<trimmed id>/<default cloud GUID>/Design Libraries, or filesDir/<trimmed id>
     * when there is no default cloud. Creates missing folders and returns null if that fails.
     */
    private String DesignLibraryFileDirectory()
    {
        /*
         * Create the directory path for the design library storage
         * of the user's account
         */

        Context context = ColorAppCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext();
        String supportDir = context.getFilesDir().getPath();

        String libraryDirectory;

        libraryDirectory = AdobeDCXUtils.stringByAppendingLastPathComponent(supportDir, trimmedAdobeId());
        if (AdobeCloudManager.getSharedCloudManager().getDefaultCloud() != null) { // Without a default cloud the user directory itself is used

            libraryDirectory = AdobeDCXUtils.stringByAppendingLastPathComponent(libraryDirectory, AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getGUID());
            // The last component is appended as a directory path.
            libraryDirectory = AdobeDCXUtils.stringByAppendingLastPathComponentAndLastPathComponentIsDir(libraryDirectory, "Design Libraries");

        }

        File libDir = new File(libraryDirectory);

        boolean dirExists = libDir.exists();
        if (!dirExists) {
            boolean ret = libDir.mkdirs();
            if (!ret) {

                AdobeLogger.log(ColorApplication.LOG_LEVEL, LibraryManager.class.getSimpleName(), "Failed to create design library directory" + libraryDirectory);
                libraryDirectory = null;
            }
        }

        return libraryDirectory;
    }

    //
    // Return all the libraries
    //

    public ArrayList<?> getLibraries()
    {

        return generalLibraryManager.getLibraries();
    }

    public void forceSync()
    {
        // Does nothing while signed out.
        if(generalLibraryManager != null)
        {
            generalLibraryManager.syncLibrary();
        }

    }

    public ArrayList<AdobeLibraryComposite> getSortedLibraries()
    {
        return generalLibraryManager.getSortedLibraries();
    }

    /*
     * Function to construct Adobe ColorTheme object from a JSON Dictionary
     */
    AdobeColorTheme packageTheme(JSONObject dictResponse)
    {
        // Turns stored colortheme JSON, as written by convertAdobeColorThemeToDLFormat, into a
        // theme with colors, tags and base index; label, ids and dates are set by the caller.
        double r, g, b;
        JSONArray dictResponseSwatches;
        JSONArray dictResponseTags;

        //
        // Create a color theme container
        //

        AdobeColorTheme theme = new AdobeColorTheme();

        //
        // Get the swatches array from the JSON Response
        //
        dictResponseSwatches = dictResponse.optJSONArray("swatches");


        // Copy the theme color values from the JSON Response into the theme object
        if (dictResponseSwatches != null)
        {
            for (int i = 0; i < dictResponseSwatches.length(); i++)
            {
                /*
					 * Extract the RGB values from the JSON object
					 */
                r = dictResponseSwatches.optJSONArray(i).optJSONObject(0).optJSONObject("value").optDouble("r");
                g = dictResponseSwatches.optJSONArray(i).optJSONObject(0).optJSONObject("value").optDouble("g");
                b = dictResponseSwatches.optJSONArray(i).optJSONObject(0).optJSONObject("value").optDouble("b");

                AdobeColor col = new AdobeColor();

                col.setRGB(r, g, b);

                theme._colors.add(col);
            }
        }

        //
        // Now get the tags objects from the JSON Response
        //

        dictResponseTags = dictResponse.optJSONArray("tags");
        if (dictResponseTags != null)
        {

            for (int i = 0; i < dictResponseTags.length(); i++)
            {
                // Each tag is stored as its string form at the same index.
                theme.getThemeTags().add(i,dictResponseTags.opt(i).toString());
            }

        }

        //
        // Now get the base swatch index from the JSON Response
        //
        try
        {
            // A missing or non-integer baseSwatchIndex goes to the catch and becomes 2.
            theme._baseColorIndex = dictResponse.getInt("baseSwatchIndex");
        }
        catch (JSONException e)
        {
            // If we get an exception for baseSwatchIndex, then set it to default
            theme._baseColorIndex = 2;
        }

        return theme;
    }


    /**
     * Appends the current library's color themes to the cache, then posts bulkUpdateNotification.
     * It does not clear the cache, so callers clear first; any theme already cached is skipped by
     * id.
     */
    public void getColors() {
        if (getCurrentLibrary() == null) {
            AdobeLogger.log(ColorApplication.LOG_LEVEL, LibraryManager.class.getSimpleName(), "library does not exist");
            postNotification(bulkUpdateNotification);
        }

        else if (getCurrentLibrary() != null) {
            // The filter matches on content type, with match-any set in onLogin or
            // handleCloudSwitch.
            ArrayList<AdobeLibraryElement> elements = getCurrentLibrary().getElementsWithFilter(filter);
            int N = elements.size();
            AdobeLibraryElement currentElement = null;

            JSONObject themeData = null;
            AdobeLibraryRepresentation rep = null;
            AdobeColorTheme theme;

            for (int i = 0; i < N; i++) {
                currentElement = elements.get(i);

                rep =  getCurrentLibrary().getFirstRepresentationOfType("application/vnd.adobe.colortheme+json", currentElement);

                // Elements without a colortheme JSON representation are skipped.
                if (rep != null) {

                    // The theme JSON sits under key "data" in the "colortheme" namespace of the
                    // representation.
                    themeData = (JSONObject) rep.getValueForKey("data", "colortheme");

                    theme = packageTheme(themeData);
                    theme._label = currentElement.getName();
                    theme.setThemeElementId(currentElement.getElementId());
                    theme._libraryId = getCurrentLibrary().getLibraryId();
                    theme._creationDate = currentElement.getCreated();
                    theme._modifiedDate = currentElement.getModified();


                    //
                    // Add to the array in a sorted order
                    // But, suppress the notification since this is just a multi-add operation
                    //
                    addThemeToCurrentArray(theme, true);
                }
            }

            postNotification(bulkUpdateNotification);
        }
    }

    public AdobeLibraryComposite getCurrentLibrary()
    {
        return generalLibraryManager.getCurrentLibrary();
    }

    /**
     * Non-composite arguments are ignored; otherwise the cache is cleared and reloaded from the
     * new library.
     */
    public void setCurrentLibrary(Object a_library)
    {
        if (a_library instanceof AdobeLibraryComposite) {
            generalLibraryManager.setCurrentLibrary((AdobeLibraryComposite)a_library);
            _currentLibraryColors.clear();
            getColors();
        }
    }

    public boolean isCollaborated(Object a_library)
    {
        if (a_library instanceof AdobeLibraryComposite)
        {
            return generalLibraryManager.isCollaborated((AdobeLibraryComposite)a_library);
        }
        return false;
    }



    public boolean isCollaboratedWithYou(Object a_library)
    {
        if (a_library instanceof AdobeLibraryComposite)
        {
            return generalLibraryManager.isCollaboratedWithYou((AdobeLibraryComposite)a_library);
        }
        return false;
    }

    public String getCurrentLibraryName()
    {
        // Null when no library is current.
        return (generalLibraryManager.getCurrentLibrary() != null) ?
                generalLibraryManager.getCurrentLibrary().getName() : null;
    }

    public String getLibraryName(Object a_library)
    {
        if (a_library instanceof AdobeLibraryComposite)
        {
            return ((AdobeLibraryComposite)a_library).getName();
        }

        return null;
    }

    public int countThemesInCurrentLibrary()
    {
        // Counts the cache, which may differ from countThemesInLibrary, as that asks the library
        // manager directly using the same filter.
        return _currentLibraryColors.size();
    }


    public int countThemesInLibrary(Object a_library)
    {
        if (a_library instanceof AdobeLibraryComposite)
        {
            return generalLibraryManager.countAssetsInLibrary((AdobeLibraryComposite)a_library, filter);
        }

        return 0;
    }

    public int getCountOfAllElements(Object a_library)
    {
        if (a_library instanceof AdobeLibraryComposite)
        {
            // Counts every element, not just color themes.
            return generalLibraryManager.countAllAssetsInLibrary((AdobeLibraryComposite)a_library);
        }

        return 0;
    }

    public String getLibraryId(Object a_library)
    {
        if (a_library instanceof AdobeLibraryComposite)
        {
            return ((AdobeLibraryComposite)a_library).getLibraryId();
        }

        return null;
    }



    //
    // Process an inbound to add an Element
    //

    private void addElement(String a_elementId)
    {

        // Loads one element of the current library into the cache; an id not found there is
        // ignored. Requires a current library.
        AdobeLibraryElement element = getCurrentLibrary().getElementWithId(a_elementId);


        if (element != null) {


            AdobeLibraryRepresentation rep;
            JSONObject themeData;
            AdobeColorTheme theme;

            rep =  getCurrentLibrary().getFirstRepresentationOfType("application/vnd.adobe.colortheme+json", element);

            if (rep == null) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, LibraryManager.class.getSimpleName(), "representation not found");
            }
            else {


                themeData = (JSONObject) rep.getValueForKey("data", "colortheme");

                theme = packageTheme(themeData);
                theme._label = element.getName();
                theme.setThemeElementId(element.getElementId());
                theme._libraryId = getCurrentLibrary().getLibraryId();
                theme._creationDate = element.getCreated();
                theme._modifiedDate = element.getModified();


                //
                // Add to the array in a sorted order
                //
                addThemeToCurrentArray(theme, true);
            }
        }
    }

    //
    // Process an inbound to remove an Element
    //

    private void removeElement(String a_elementId)
    {
        // Removes at most one entry; element ids in the cache are unique because
        // addThemeToCurrentArray skips duplicates.
        for (int i = 0; i < _currentLibraryColors.size(); i++)
        {
            if ((((AdobeColorTheme) _currentLibraryColors.get(i)).getThemeElementId()).equals(a_elementId))
            {
                _currentLibraryColors.remove(i);
                break;
            }
        }

    }


    //
    // Process inbound Notification/Update
    //


    @Override
    public void update(Observable observable, Object data) {

        //
        // SDK AUTH NOTIFICATIONS
        //

        if (data instanceof AdobeNotification) {
            // SDK notifications are compared by id; each id gets its own check below.
            AdobeNotification not = (AdobeNotification) data;

            // Published from the SDK to indicate login success

            if ((not.getId() == AdobeInternalNotificationID.AdobeAuthLoginExternalNotification) ||
                    (not.getId() == AdobeInternalNotificationID.AdobeAuthLoginNotification)) {
                // A login notice is acted on only when it carries an info map without an "Error"
                // key; onLogin ignores repeats.
                if (not.getInfo() != null) {
                    if (!not.getInfo().containsKey("Error")) {
                        onLogin();
                    }
                }
            }

            // Published from the SDK to indicate successful LOGOUT
            if (not.getId() == AdobeInternalNotificationID.AdobeAuthLogoutNotification) {
                // Unregisters from all notifications and clears library state, then runs the
                // logout action.
                onLogOut();
            }

            // The library manager is rebuilt before observers are told, so they can read the new
            // cloud's libraries right away.
            if (not.getId().equals(AdobeInternalNotificationID.AdobeCloudManagerDefaultCloudUpdatedNotification)) {

                // Switch your view when the Default Cloud is switched

                handleCloudSwitch();

                // Pass the notification on to this manager's observers

                postNotification(not);
            }
        }

        //
        // Library Notifications
        //


        if (data instanceof LibraryNotification) {
            // These come from the GeneralLibraryManager this object observes.
            LibraryNotification libNot = (LibraryNotification) data;
            // A bulk element update reloads the whole cache, which ends with
            // bulkUpdateNotification.
            if( libNot.notificationType.equals("UpdateElementNotification"))
            {
                _currentLibraryColors.clear();
                getColors();
            }


            else if (libNot.notificationType.equals("SyncCompleteNotification"))
            {
                // Sync completion and sync failure are forwarded unchanged so the UI can react.
                postNotification(libNot);
            }
            else if (libNot.notificationType.equals("LibrarySyncIssue"))
            {
                // Notification to inform UI that libs have failed to sync
                postNotification(libNot);
            }

            else if (libNot.notificationType.equals("libraryDeleted"))
            {
                // A deleted library comes with its id only, not the library.
                postNotification(libNot);
            }
            else if (libNot.library != null) {

                // Check for Adds/Removes at the library
                String notifiedLibId = libNot.library.getLibraryId();
                // With no current library, currentLibId is null, so equals below is false and
                // element notices are ignored.
                AdobeLibraryComposite currentLib = generalLibraryManager.getCurrentLibrary();
                String currentLibId = currentLib != null ? currentLib.getLibraryId() : null;

                // Library-level adds and changes are forwarded for any library, not just the
                // current one.
                if (libNot.notificationType.equals("libraryAdded")) {
                    postNotification(libNot);
                } else if (libNot.notificationType.equals("libraryChanged")) {
                    postNotification(libNot);
                } else if (libNot.notificationType.equals("elementAdded") && (notifiedLibId.equals(currentLibId))) {
                    // The cache is updated before observers are told, so they see the new theme
                    // when notified.
                    addElement(libNot.elementId);
                    postNotification(libNot);
                } else if ((libNot.notificationType.equals("elementRemoved")) && (notifiedLibId.equals(currentLibId))) {
                    removeElement(libNot.elementId);
                    postNotification(libNot);
                } else if ((libNot.notificationType.equals("elementUpdated")) && (notifiedLibId.equals(currentLibId))) {

                    // An updated element is removed and loaded again, so it moves to its new
                    // position by modified date.
                    removeElement(libNot.elementId);
                    addElement(libNot.elementId);
                    postNotification(libNot);

                }
            }
        }
    }


    /**
     * Replaces a theme by deleting its element and adding it as a new one; the add runs whatever
     * the delete returns. Returns the new element id, which differs from the old one.
     */
    public String updateTheme(AdobeColorTheme a_theme)
    {
        deleteThemeFromCurrentLibrary(a_theme);

        //
        // Add the theme with new properties back to my library
        //

        return addThemeToCurrentLibrary(a_theme);
    }

    public boolean isFirstSyncDone()
    {
        // Delegates to the library manager, so this requires the signed-in state.
        return generalLibraryManager.isFirstSyncDone();
    }

}
