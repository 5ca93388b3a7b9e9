/*
 * Keeps the signed-in user's colour themes in step with a cloud design-library manager and holds
 * the themes of one current library in an in-memory list, newest first. Auth state drives
 * everything: a non-null access token creates and starts the manager, and a null token shuts it
 * down and resets the flags. The first pick or creation of a current library waits until the first
 * sync has finished, and syncFinished retries it then. The manager's element and library callbacks
 * keep the cached list in step. Changes are passed to registered observers as strings or
 * XDCDesignLibraryNotification objects.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.graphics.Color;
import android.util.Log;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.model.AdobeColor;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.adobeinternal.storage.dcx.AdobeDCXUtils;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkHttpServiceDelegate;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeCollaborationType;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryDownloadPolicyType;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElement;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElementFilter;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryManager;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryRepresentation;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryStartupOptions;
import com.adobe.creativesdk.foundation.storage.AdobeLibrarySyncStatus;
import com.adobe.creativesdk.foundation.storage.IAdobeLibraryDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the manager's delegate for library and sync events, as the HTTP service delegate for
 * authentication failures, and as an Observer of the login and logout notifications registered in
 * init.
 */
public class XDCDesignLibrary implements IAdobeLibraryDelegate, IAdobeNetworkHttpServiceDelegate, Observer {
    /**
     * Exists only while an access token is set: setAccessToken creates it and clears it on logout.
     * Many methods here dereference it without a null check, so they need a signed-in user.
     */
    private AdobeLibraryManager _libraryManager;
    /**
     * Set by syncFinished and cleared on logout; createInitialLibrary does nothing until it is
     * true.
     */
    private boolean _firstSyncDone;
    /**
     * getColors returns early while this is null.
     */
    private String _accessToken;
    /**
     * Stays true until createInitialLibrary has picked or created a current library. Each call
     * that cannot proceed sets it true again, so the work is retried on the next syncFinished or
     * token set.
     */
    private boolean _pendingInitialLibraryCreate;
    /**
     * Cached current library; getCurrentLibrary checks it against the manager's list on every call
     * before returning it.
     */
    private AdobeLibraryComposite _currentLibrary;
    private boolean _syncEnabled;
    /**
     * Tracks the span between syncStarted and syncFinished.
     */
    private boolean _isSyncing;
    /**
     * Holds AdobeColorTheme objects for the current library only, ordered by descending
     * _modifiedDate. Logout sets it to null, and getCurrentLibraryThemes recreates it lazily.
     */
    private ArrayList<Object> _currentLibraryColors;
    /**
     * Holds the part of the Adobe ID before "@", refreshed in init and on each login notification.
     */
    private String _currentAdobeId;

    public static final String XDCDesignLibraryChangedNotification = "XDCDesignLibraryChangedNotification";

    /**
     * Plain string notifications. syncStarted posts kSyncBeganNotification and syncFinished posts
     * kSyncCompleteNotification.
     */
    public static final String kSyncBeganNotification = "LibrarySyncBegan";
    public static final String kSyncCompleteNotification = "LibrarySyncComplete";
    public static final String kSyncIssueNotification = "LibrarySyncIssue";
    public static final String kLibraryNotificationKey = "library";
    public static final String kIssueNotificationKey = "issue";
    public static final String kSortNotificationKey = "sort";
    public static final String kUserLoginNotification = "UserLoggedIn";
    public static final String kColorAddedNotification = "ColorAddedToLibrary";
    public static final String kColorDeletedNotification = "ColorDeletedFromLibrary";
    public static final String kColorNotificationKey = "color";
    public static final String kLibraryNameChange = "LibraryNameChange";
    public static final String kLibraryChangeUser = "LibraryChangeUser";
    public static final String kLibraryChangeApp = "LibraryChangeApp";
    /**
     * setCurrentLibrary and getColors post these around bulk reloads of the cached list.
     */
    public static final String kBulkLibraryUpdateStarted = "BulkColorStarted";
    public static final String kBulkLibraryUpdateFinished = "BulkColorFinished";
    public static final String kColorRefreshServerData = "PullToRefreshActivated";

    /**
     * The two asset types countAssetsInLibrary accepts; any other type string counts as zero.
     */
    public static final String kOtherAssetType = "otherAsset";

    public static final String kColorThemeAssetType = "colorTheme";
    /**
     * Keys of the info map inside XDCDesignLibraryNotification. A deleted library carries only its
     * id, because the composite is gone.
     */
    public static final String kDesignLibraryKey = "library";
    public static final String kDesignLibraryChangeTypeKey = "changeType";
    public static final String kDesignLibraryDeletedLibraryIdKey = "libraryId";

    /**
     * kElementAdded is posted when a theme is inserted without suppression, and kElementRemoved
     * when a theme leaves the cached list.
     */
    public static final String kElementAdded = "elementAdded";
    public static final String kElementRemoved = "elementRemoved";
    public static final String kElementUpdated = "elementUpdated";


    /**
     * Created on the first addObserver, so postNotification does nothing until some observer has
     * registered.
     */
    private ObservableWrapper _observable = null;

    public synchronized void addObserver(Observer observer) {
        if (_observable == null) {
            _observable = new ObservableWrapper();
        }
        _observable.addObserver(observer);
    }

    public synchronized void removeObserver(Observer observer) {
        if (_observable != null) {
            _observable.deleteObserver(observer);
        }
    }

    /**
     * java.util.Observable delivers only when its changed flag is set, so markChanged must come
     * right before notifyObservers. The flag is cleared again after delivery.
     */
    public synchronized void postNotification(Object notification) {
        if (_observable != null) {
            _observable.markChanged();
            _observable.notifyObservers(notification);
        }
    }

    /**
     * Volatile so that the unlocked first check in getSharedInstance sees only a fully initialised
     * instance.
     */
    private static volatile XDCDesignLibrary _sharedInstance = null;
    /**
     * Values stored under kDesignLibraryChangeTypeKey in the notification map.
     */
    public static enum XDCDesignLibraryChangeType {
        XDCDesignLibraryChanged,
        XDCDesignLibraryAdded,
        XDCDesignLibraryDeleted,
    }
    public boolean isFirstSyncDone() {
        return _firstSyncDone;
    }

    String trimmedAdobeId() {
        String adobeId = AdobeUXAuthManager.getSharedAuthManager().getUserProfile() .getAdobeID();
        // split yields the text before the first "@"; an ID without "@" comes back whole.
        return adobeId.split("@")[0];
    }

    private void init() {
        // Starts out pending, so the first completed sync picks or creates the current library.
        _pendingInitialLibraryCreate = true;
        _firstSyncDone = false;

        _currentLibraryColors = new ArrayList<Object>();
        if (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            _currentAdobeId = trimmedAdobeId();
            // Setting the token here also creates and starts the library manager when the user is
            // already signed in.
            refreshAccessTokenWithSync(false);

        }
        // getColors returns early when there is no manager or no current library, so this fills
        // the list only if a library is already available.
        getColors();

        // Each of these three auth events ends up in update(), which rebuilds or tears down the
        // manager.
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginExternalNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLoginNotification, this);
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification, this);
    }

    private void postRefresh(boolean shouldSync) {
        // Observers are told before the new token is read and applied.
        postNotification("TokenRefreshedFromDL");
        // get new access token
        AdobeAuthIdentityManagementService imsService = AdobeAuthIdentityManagementService.getSharedInstance();
        String accessToken = imsService.getAccessToken();
        // Must run before checkAndUnsuspendLibraryManager, because setAccessToken is what creates
        // _libraryManager when it is missing.
        setAccessToken(accessToken);
        checkAndUnsuspendLibraryManager();

        if (shouldSync) {
            syncLibrary();
        }
    }


    private void checkAndUnsuspendLibraryManager() {
        // Only a suspension caused by an authentication error is lifted, now that a new token has
        // been applied.
        if (_libraryManager.isSyncSuspendedDueToAuthenticationError()) {
            _libraryManager.unsuspendSyncDueToNewAuthenticationStatus();
        }
    }

    private void refreshAccessTokenWithSync(boolean shouldSync) {
        // Does nothing while signed out, so the token and manager are left unchanged.
        if (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated() ) {
            postRefresh(shouldSync);
        }
    }


    /**
     * The instance is created and initialised inside the class lock, so init runs only once per
     * process, and it is published only once init is done.
     */
    public static XDCDesignLibrary getSharedInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads from both building one.
        if (_sharedInstance == null) {
            synchronized (XDCDesignLibrary.class) {
                if (_sharedInstance == null) {
                    // init runs on a local reference and is assigned to the volatile field only
                    // afterwards.
                    XDCDesignLibrary instance = new XDCDesignLibrary();
                    instance.init();
                    _sharedInstance = instance;
                }
            }
        }
        return _sharedInstance;
    }

    @Override
    public void elementWasUpdated(AdobeLibraryComposite library, String elementId) {
        // An update is mirrored as remove then add, so the element is re-read from the library and
        // moved by its new modified date. Observers get kElementRemoved and then kElementAdded.
        if(library.getLibraryId().equals(getCurrentLibrary().getLibraryId())){
            elementWasRemoved(library, elementId);
            elementWasAdded(library, elementId);
        }
    }

    @Override
    public void elementWasAdded(AdobeLibraryComposite library, String elementId) {
        // Only elements of the current library are mirrored into the cached list; events for other
        // libraries are ignored.
        if(library.getLibraryId().equals(getCurrentLibrary().getLibraryId())){
            AdobeLibraryElement currentElement =  this.getCurrentLibrary().getElementWithId(elementId);
            // An element without a colortheme JSON representation is logged and left out of the
            // list.
            AdobeLibraryRepresentation rep = this.getCurrentLibrary().getFirstRepresentationOfType("application/vnd.adobe.colortheme+json", currentElement);
            if(rep == null) {
                Log.e(XDCDesignLibrary.class.getSimpleName(), "representation not found");
            } else {
                // The theme payload sits under the "data" key of the "colortheme" representation,
                // in the swatch format that packageTheme parses.
                JSONObject themeData = (JSONObject) rep.getValueForKey("data", "colortheme");
                AdobeColorTheme theme = packageTheme(themeData);
                theme._label = currentElement.getName();
                theme.setThemeElementId(currentElement.getElementId());
                theme._libraryId = this.getCurrentLibrary().getLibraryId();
                theme._creationDate = currentElement.getCreated();
                theme._modifiedDate = currentElement.getModified();
                // Passing false posts kElementAdded. An element id already in the list is skipped
                // inside addThemeToCurrentArray.
                addThemeToCurrentArray(theme, false);
            }
        }
    }

    @Override
    public void elementWasRemoved(AdobeLibraryComposite library, String elementId) {
        if(library.getLibraryId().equals(getCurrentLibrary().getLibraryId())){
            for(int i = 0; i < this.getCurrentLibraryThemes().size(); i++){
                // Matches by element id; deleteThemeFromCurrentArray removes the theme and posts
                // kElementRemoved.
                if(  ((AdobeColorTheme) this.getCurrentLibraryThemes().get(i)).getThemeElementId().equals(elementId)){
                    deleteThemeFromCurrentArray((AdobeColorTheme) this.getCurrentLibraryThemes().get(i));
                }
            }
        }
    }

    @Override
    public void libraryWasUpdated(AdobeLibraryComposite library) {
        // Updates and additions both post an XDCDesignLibraryNotification that holds the composite
        // and the change type.
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put(kDesignLibraryKey, library);
        info.put(kDesignLibraryChangeTypeKey, XDCDesignLibraryChangeType.XDCDesignLibraryChanged);
        postNotification(new XDCDesignLibraryNotification(info));
    }

    @Override
    public void libraryWasAdded(AdobeLibraryComposite library) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put(kDesignLibraryKey, library);
        info.put(kDesignLibraryChangeTypeKey, XDCDesignLibraryChangeType.XDCDesignLibraryAdded);
        postNotification(new XDCDesignLibraryNotification(info));
    }

    @Override
    public void libraryWasDeleted(String libraryId) {
        // When no libraries remain, or the manager is not started, a default library is requested.
        // createInitialLibrary defers it to syncFinished if sync conditions do not yet hold.
        if(getLibraries() == null || getLibraries().size() == 0) {
            _pendingInitialLibraryCreate = true;
            createInitialLibrary();
        }

        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put(kDesignLibraryDeletedLibraryIdKey, libraryId);
        info.put(kDesignLibraryChangeTypeKey, XDCDesignLibraryChangeType.XDCDesignLibraryDeleted);
        postNotification(new XDCDesignLibraryNotification(info));
        // setCurrentLibrary ignores null, so when no library is left, a deleted current library
        // stays cached until getCurrentLibrary fails to find it.
        if (_currentLibrary == null || _currentLibrary.getLibraryId().equals(libraryId)) {
            setCurrentLibrary(getLastModifiedLibrary());
        }

    }

    @Override
    public void libraryWasUnshared(String libraryId) {
    }

    @Override
    public boolean libraryPreDelete(String libraryId) {
        return true;
    }

    @Override
    public void syncStarted() {
        // Also called from createLibraryManager when the manager is already syncing at startup.
        _isSyncing = true;
        postNotification(kSyncBeganNotification);
    }

    @Override
    public void syncFinished() {
        _isSyncing = false;
        // Must be set before the pending check, because createInitialLibrary requires
        // _firstSyncDone.
        _firstSyncDone = true;


        Log.i(XDCDesignLibrary.class.getSimpleName(), "Syncing Libraries - Complete");
        // Runs the default-library pick that was deferred while the first sync was still in
        // progress.
        if (_pendingInitialLibraryCreate) {
            createInitialLibrary();
        }
        postNotification(kSyncCompleteNotification);
    }

    @Override
    public void syncAvailable(AdobeNetworkReachability.AdobeNetworkStatusCode networkStatus) {
    }

    @Override
    public void syncUnavailable(AdobeNetworkReachability.AdobeNetworkStatusCode networkStatus) {
    }

    @Override
    public void onSyncProgress(AdobeLibraryComposite library, long percentComplete) {
    }

    @Override
    public void onSyncError(AdobeLibraryComposite library, AdobeCSDKException error) {
    }

    @Override
    public boolean HTTPServiceAuthenticationDidFail(AdobeNetworkHttpService service) {
        // Refreshes the token, which lifts an auth-error suspension, then asks for a sync. It
        // returns true in every case.
        refreshAccessTokenWithSync(true);
        return true;
    }

    @Override
    public void HTTPServiceDidDisconnect(AdobeNetworkHttpService service) {
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called for all three auth notifications, with no check of which one arrived. The
        // signed-in state is read again instead.
        cleanupDesignLibraryFolder();
        if (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            _currentAdobeId = trimmedAdobeId();
            refreshAccessTokenWithSync(false);

        } else {
            // On logout the manager is shut down first. The list is then emptied in place, so any
            // caller still holding the old list reference sees it empty, and then dropped.
            setAccessToken(null);
            getCurrentLibraryThemes().clear();
            setCurrentLibraryThemes(null);

        }
    }

    public List<Object> getCurrentLibraryThemes() {
        // Never returns null; a list dropped on logout is replaced by a new empty one.
        if (_currentLibraryColors != null) {
            return _currentLibraryColors;

        } else {
            _currentLibraryColors = new ArrayList<Object>();
            return _currentLibraryColors;
        }
    }

    /**
     * Linear search by element id; a null id, or no list (after logout), gives null.
     */
    public AdobeColorTheme getLocalThemeById(String themeId) {
        if (themeId != null && _currentLibraryColors != null) {
            // Linear scan; the first theme whose element id matches wins.
            final int N = _currentLibraryColors.size();
            for (int i = 0; i < N; i++) {
                AdobeColorTheme theme = (AdobeColorTheme) _currentLibraryColors.get(i);
                if (themeId.equals(theme.getThemeElementId())) {
                    return theme;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public void setCurrentLibraryThemes(ArrayList<Object> set) {
        // Accepts null; the next getCurrentLibraryThemes call then starts a fresh list.
        _currentLibraryColors = set;
    }

    private void setAccessToken(String accessToken) {
        if (accessToken != null) {
            // A non-null token also ensures the manager exists and retries the pending
            // initial-library step.
            _accessToken = new String(accessToken);
            if (_libraryManager == null) {
                _libraryManager = createLibraryManager();
            }

            // createInitialLibrary defers again, leaving the flag set, unless the first sync has
            // already finished.
            if (_pendingInitialLibraryCreate) {
                createInitialLibrary();
            }

        } else {
            _accessToken = null;
            if (_libraryManager != null) {
                // A null token tears the session down, and the flags are reset so the next login
                // runs the first-sync and initial-library steps again.
                _libraryManager.shutdown();
            }
            _firstSyncDone = false;
            _pendingInitialLibraryCreate = true;

            _currentLibrary = null;
            _libraryManager = null;
        }
    }

    private String designLibraryFileDirectory() {
        // Builds a per-user folder: <app files dir>/<ID before "@">/Design Libraries.
        String appSuppportDir = ColorAppCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext().getFilesDir().getPath();
        appSuppportDir = AdobeDCXUtils.stringByAppendingLastPathComponent(appSuppportDir, trimmedAdobeId());
        String designLibraryDir =  AdobeDCXUtils.stringByAppendingLastPathComponentAndLastPathComponentIsDir(appSuppportDir, "Design Libraries");
        File libDir = new File(designLibraryDir);
        boolean dirExists = libDir.exists();
        if (!dirExists) {
            // Returns null when the folder is missing and cannot be created. That null then
            // becomes the manager's root folder.
            boolean created = libDir.mkdirs();
            if (!created) {
                Log.e(XDCDesignLibrary.class.getSimpleName(), "Failed to create design library directory" + designLibraryDir);
                designLibraryDir = null;
            }
        }
        return designLibraryDir;
    }

    private AdobeLibraryManager createLibraryManager() {

        AdobeLibraryStartupOptions options = new AdobeLibraryStartupOptions();

        // Only manifests are auto-downloaded, only colour-theme elements are handled, and sync is
        // allowed on mobile data or Wi-Fi.
        options._autoDownloadPolicy = AdobeLibraryDownloadPolicyType.AdobeLibraryDownloadPolicyTypeManifestOnly;
        options._rootFolder = designLibraryFileDirectory();
        // Edit paths in this class (rename, delete, create) call syncLibrary themselves after
        // making changes.
        options._syncOnCommit = false;
        ArrayList<String> elementTypesFilter = new ArrayList<String>();
        elementTypesFilter.add("application/vnd.adobe.element.colortheme+dcx");
        options._elementTypesFilter = elementTypesFilter;
        options._syncAllowedByNetworkStatusMask = EnumSet.of(
                AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaMobileData,
                AdobeNetworkReachability.AdobeNetworkStatusCode.AdobeNetworkReachableViaWiFi);


        // The manager is a shared singleton; this class starts it with itself as the library
        // delegate.
        AdobeLibraryManager libraryManager = AdobeLibraryManager.getSharedInstance();
        boolean wasStarted = false;
        try {
            // A thrown AdobeLibraryException leaves wasStarted false, so both failure paths below
            // return null.
            wasStarted = libraryManager.startupWithOptions(options,  AdobeStorageSession.getSharedInstance() , this, null);
        } catch (AdobeLibraryException e) {
            Log.e(XDCDesignLibrary.class.getSimpleName(), "Error starting Adobe Library Manager:", e);
        }
        if (!wasStarted) {
            Log.e(XDCDesignLibrary.class.getSimpleName(), "Error starting Adobe Library Manager:");
            libraryManager = null;
        } else {
            libraryManager.setSyncEnabled(true);
        }

        // A sync already running at startup is reported through syncStarted so that _isSyncing and
        // observers catch up.
        if (libraryManager != null && libraryManager.getSyncStatus().isSyncing()) {
            this.syncStarted();
        }

        return libraryManager;
    }

    private void cleanupDesignLibraryFolder() {
    }

    private void createInitialLibrary() {

        // Needs a non-null _libraryManager; every caller reaches this with a token set or after a
        // sync callback.
        AdobeLibrarySyncStatus status = _libraryManager.getSyncStatus();
        Log.i(XDCDesignLibrary.class.getSimpleName(), "Last sync time : " + status.getLastSyncTime());
        // Proceeds only when idle, signed in and after the first sync. Otherwise the flag is set
        // again and syncFinished or the next token set tries again.
        if(!status.isSyncing() && AdobeUXAuthManager.getSharedAuthManager().isAuthenticated() && _firstSyncDone) {
            _pendingInitialLibraryCreate = false;

            String defaultLibraryId = ColorAppSettingsManager.defaultLibraryId();
            Log.i(XDCDesignLibrary.class.getSimpleName(), "Default Library id is " + defaultLibraryId);

            // Takes the library saved as default in settings. Assigning the field directly loads
            // nothing yet; getColors below fills the list.
            for (AdobeLibraryComposite library : this._libraryManager.getLibraries()) {

                if ((defaultLibraryId != null) && defaultLibraryId.equals(library.getLibraryId())) {
                    _currentLibrary = library;
                }
            }

            // With no saved default, the most recently modified library becomes current through
            // setCurrentLibrary, which also loads its themes.
            if (_currentLibrary == null && _libraryManager.getLibraries().size() > 0) {
                setCurrentLibrary(getLastModifiedLibrary());
            }

            if (getCurrentLibrary() == null) {
                String defLibName = ColorAppCommonApplicationContextHolder.getSharedApplicationContextHolder().getApplicationContext().getResources().getString(R.string.my_library);
                // With no libraries at all, a library named from the my_library string resource is
                // created. If creation returns null, setCurrentLibrary ignores it and the current
                // library stays null.
                setCurrentLibrary(_libraryManager.createLibraryWithName(defLibName));
            } else {
                getColors();
            }
        } else {
            _pendingInitialLibraryCreate = true;
        }
    }

    public AdobeLibraryComposite createLibraryWithName(String libraryName) {
        // Returns the manager's result; only a non-null library triggers a sync.
        AdobeLibraryComposite library = _libraryManager.createLibraryWithName(libraryName);
        if (library != null) {
            syncLibrary();
        } else {
            library = null;
        }

        return library;
    }

    /**
     * Returns false only when the manager throws. A library shared with the user is left, any
     * other is deleted. If the deleted library was current, the last modified one becomes current.
     */
    public boolean deleteLibrary(String libraryId) {
        try {
            AdobeLibraryComposite library = _libraryManager.getLibraryWithId(libraryId);
            if(library != null && library.getCollaboration() == AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER) {
                _libraryManager.leaveSharedLibraryWithId(libraryId);
            } else {
                _libraryManager.deleteLibraryWithId(libraryId);
            }
        } catch (AdobeLibraryException e) {
            Log.e(XDCDesignLibrary.class.getSimpleName(),"Error deleting Library: " + libraryId, e);
            return false;
        }

        // The replacement is picked after the manager has removed or left the library, so it is
        // not picked again.
        if (this._currentLibrary != null && this._currentLibrary.getLibraryId().equals(libraryId)) {
            setCurrentLibrary(getLastModifiedLibrary());
        }
        // syncLibrary refreshes the token and then asks the manager to sync the change.
        syncLibrary();
        return true;
    }

    public String setNameForLibraryId(String libraryId, String newName) {
        // Returns newName exactly as given. No sync is started here, unlike renameLibrary.
        AdobeLibraryComposite lib = _libraryManager.getLibraryWithId(libraryId);
        AdobeDesignLibraryUtilsInternal.renameLibrary(newName, lib);
        return newName;
    }

    public void setCurrentLibrary(AdobeLibraryComposite currentLibrary) {
        synchronized (this) {
            // A null library is ignored, and so is a library with the same id as the current one.
            // In both cases the list is not reloaded.
            if (currentLibrary == null) {
                return;
            }

            boolean isDifferentLibrary = (_currentLibrary == null || !_currentLibrary.getLibraryId().equals(currentLibrary.getLibraryId()));
            if (isDifferentLibrary) {
                // Saving the id makes this library the one getCurrentLibrary and
                // createInitialLibrary pick the next time.
                ColorAppSettingsManager.setDefaultLibraryId(currentLibrary.getLibraryId());

                postNotification(kBulkLibraryUpdateStarted);

                syncLibrary();

                // The old themes are cleared before the field changes, so the list never mixes two
                // libraries. getColors then posts its own bulk start and finish around the reload.
                getCurrentLibraryThemes().clear();

                _currentLibrary = currentLibrary;
                getColors();
            }
        }
    }

    public boolean isCollaborated(AdobeLibraryComposite library) {

        // Anything other than private counts, both shared by the user and shared with the user.
        boolean isCollabrated = library.getCollaboration() != AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_PRIVATE;
        return isCollabrated;
    }

    public boolean isCollaboratedWithYou(AdobeLibraryComposite library) {
        boolean isCollaboratedWithYou = library.getCollaboration() == AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER;
        return isCollaboratedWithYou;
    }
    public void getColors() {
        if (getCurrentLibrary() == null) {
            Log.i(XDCDesignLibrary.class.getSimpleName(), "library does not exist");
            return;
        } else if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            Log.i(XDCDesignLibrary.class.getSimpleName(), "user is not authenticated");
        }

        if (getCurrentLibrary() == null || (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) || _accessToken == null) {
            return;
        }

        postNotification(kBulkLibraryUpdateStarted);

        // Selects colour-theme elements that carry a colortheme JSON representation.
        AdobeLibraryElementFilter colorThemeFilter = new AdobeLibraryElementFilter();
        colorThemeFilter.setType("application/vnd.adobe.element.colortheme+dcx");
        ArrayList<String> contentTypes = new ArrayList<String>();
        contentTypes.add("application/vnd.adobe.colortheme+json");
        colorThemeFilter.setContentTypes(contentTypes);
        colorThemeFilter.setMatchAny(true);

        // getCurrentLibrary is called again for each element, and each call re-validates the
        // cached library.
        ArrayList<AdobeLibraryElement> elements = getCurrentLibrary().getElementsWithFilter(colorThemeFilter);
        for(int i = 0 ; i < elements.size(); i++){
            AdobeLibraryElement currentElement = elements.get(i);
            AdobeLibraryRepresentation rep = getCurrentLibrary().getFirstRepresentationOfType("application/vnd.adobe.colortheme+json", currentElement);
            if(rep != null) {
                JSONObject themeData = (JSONObject) rep.getValueForKey("data", "colortheme");
                AdobeColorTheme theme = packageTheme(themeData);
                theme._label = currentElement.getName();
                theme.setThemeElementId(currentElement.getElementId());
                theme._libraryId = getCurrentLibrary().getLibraryId();
                theme._creationDate = currentElement.getCreated();
                theme._modifiedDate = currentElement.getModified();
                // Per-element notices are suppressed during a bulk load, and duplicates already in
                // the list are skipped. Calling getColors again therefore adds only elements that
                // are missing.
                addThemeToCurrentArray(theme, true);
            }
        }
        postNotification(kBulkLibraryUpdateFinished);
    }


    public int countAssetsInLibrary(AdobeLibraryComposite library, String assetType) {
        // Returns 0 when signed out and for an unknown asset type.
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            return 0;
        } else if (assetType.equals(kColorThemeAssetType) || assetType.equals(kOtherAssetType)) {
            AdobeLibraryElementFilter colorThemeFilter = new AdobeLibraryElementFilter();
            colorThemeFilter.setType("application/vnd.adobe.element.colortheme+dcx");
            ArrayList<String> contentTypes = new ArrayList<String>();
            contentTypes.add("application/vnd.adobe.color+json");
            colorThemeFilter.setContentTypes(contentTypes);
            colorThemeFilter.setMatchAny(true);
            // The filter matches on the colour-theme element type with any-match content types.
            ArrayList<AdobeLibraryElement>  colorThemeList = library.getElementsWithFilter(colorThemeFilter);
            int colorThemeCount = colorThemeList.size();
            if (assetType.equals(kColorThemeAssetType)) {
                return colorThemeCount;
            } else {
                // The other-asset count is the total minus the colour-theme count; for example, 12
                // elements with 5 themes gives 7.
                int allCount = library.getCountOfAllElements();
                return allCount - colorThemeCount;
            }
        }
        return 0;
    }

    public int countAssetsInCurrentLibrary() {
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            // -1 marks the signed-out state, so callers can tell it from an empty library.
            return -1;
        } else {
            // With a token but no current library, the most recently modified one is made current
            // first, which also loads its themes.
            if ( _currentLibrary == null && (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated() ) && _accessToken != null) {
                AdobeLibraryComposite library = getLastModifiedLibrary();
                setCurrentLibrary(library);
            }
        }
        return countAssetsInLibrary(getCurrentLibrary(), kColorThemeAssetType);
    }

    public int countAssetsInLibrary(AdobeLibraryComposite library) {
        // Needs a non-null library when signed in; it is dereferenced without a check.
        if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            return -1;
        }
        return library.getCountOfAllElements();

    }

    // Skips duplicates and inserts the theme before the first older one.
    private void addThemeToCurrentArray(AdobeColorTheme theme, boolean bSuppressNotification) {
        // Keeps the list newest first by _modifiedDate. With dates 30, 20, 10, a theme dated 25
        // lands at index 1. When no listed theme is older, it goes last.
        int newBestIndex = this.getCurrentLibraryThemes().size();

        // Any element id already in the list ends the call, so each element is listed once. This
        // loop only guards against duplicates.
        for (int i = 0; i < this.getCurrentLibraryThemes().size(); i++) {
            AdobeColorTheme collectionTheme = (AdobeColorTheme) this.getCurrentLibraryThemes().get(i);
            if (theme.getThemeElementId().equals(collectionTheme.getThemeElementId())) {
                Log.i(XDCDesignLibrary.class.getSimpleName(), "Duplicate Theme Found in Current Array");
                return;
            }

            if(theme._modifiedDate > collectionTheme._modifiedDate) {
                newBestIndex = i;
            }
        }

        // Finds the first older theme, using a strict comparison. With dates 30, 20, 10, a new
        // theme dated 20 lands at index 2, after the existing 20, so among equal dates the earlier
        // insert stays first.
        for (int i = 0; i < getCurrentLibraryThemes().size(); i++) {
            AdobeColorTheme collectionTheme = (AdobeColorTheme) getCurrentLibraryThemes().get(i);
            if(theme._modifiedDate > collectionTheme._modifiedDate) {
                newBestIndex = i;
                break;
            }
        }
        getCurrentLibraryThemes().add(newBestIndex, theme);

        // Bulk loads pass true and post one kBulkLibraryUpdateFinished at the end instead of a
        // notice for each theme.
        if (!bSuppressNotification) {
            this.postNotification(kElementAdded);
        }
    }

    AdobeColorTheme packageTheme(JSONObject dictResponse) {
        AdobeColorTheme theme = new AdobeColorTheme();

        // Each swatch is an array whose first entry holds "value" with r, g and b. optDouble
        // yields NaN for a missing channel, and that NaN is passed on to setRGB.
        JSONArray dictResponseSwatches = dictResponse.optJSONArray("swatches");
        if (dictResponseSwatches != null) {
            for (int i = 0; i < dictResponseSwatches.length(); i++) {
                double r = dictResponseSwatches.optJSONArray(i).optJSONObject(0).optJSONObject("value").optDouble("r");
                double g = dictResponseSwatches.optJSONArray(i).optJSONObject(0).optJSONObject("value").optDouble("g");
                double b = dictResponseSwatches.optJSONArray(i).optJSONObject(0).optJSONObject("value").optDouble("b");

                AdobeColor color = new AdobeColor();
                color.setRGB(r, g, b);

                theme._colors.add(color);
            }
        }

        JSONArray dictResponseTags = dictResponse.optJSONArray("tags");
        if (dictResponseTags != null) {

            for (int i = 0; i < dictResponseTags.length(); i++) {
                // Each tag is stored as the string form of its JSON value.
                theme.getThemeTags().add(i, dictResponseTags.opt(i).toString());
            }
        }
        try {
            // getInt throws when the key is missing or not numeric, so _baseColorIndex keeps its
            // default from AdobeColorTheme.
            int baseColorIndex = dictResponse.getInt("baseSwatchIndex");
            theme._baseColorIndex = baseColorIndex;
        } catch (JSONException e) {
            // ignore
        }

        return theme;
    }

    public void syncLibrary() {
        // The token refresh also lifts an auth-error suspension before sync is requested.
        // _libraryManager is dereferenced without a check, so a signed-in user is required.
        refreshAccessTokenWithSync(false);
        _libraryManager.sync();
    }

    public AdobeLibraryComposite getCurrentLibrary() {
        boolean found = false;
        if (_libraryManager == null) {
            // Signed out: no libraries
            return null;
        }
        // With no cached library, the one saved as default in settings is looked up by id.
        if (_currentLibrary == null) {
            String defaultLibraryId = ColorAppSettingsManager.defaultLibraryId();
            for (int i = 0; i < _libraryManager.getLibraries().size(); i++) {
                if (defaultLibraryId != null && defaultLibraryId.equals(_libraryManager.getLibraries().get(i).getLibraryId())) {
                    _currentLibrary = _libraryManager.getLibraries().get(i);
                    found = true;
                }
            }
        }

        String currentLibId = null;
        if (_currentLibrary != null) {
            currentLibId = _currentLibrary.getLibraryId();
        }

        // Confirms that the cached id is still in the manager's list, so a deleted or left library
        // is not returned.
        for (int i = 0; i < _libraryManager.getLibraries().size() && !found; i++) {
            if (currentLibId != null && currentLibId.equals(_libraryManager.getLibraries().get(i).getLibraryId())) {
                found = true;
            }
        }

        // The fallback assigns the field directly, so unlike setCurrentLibrary it neither reloads
        // the themes nor posts notices. It is null when there are no libraries or the manager is
        // not started.
        if (!found) {
            _currentLibrary = getLastModifiedLibrary();
        }
        return _currentLibrary;
    }

    public String renameLibrary(AdobeLibraryComposite library, String newName) {
        // A null or empty name leaves the library as it is and returns its current name; only a
        // real rename is synced.
        if ( (newName == null) || newName.isEmpty() ) {
            newName = library.getName();
        } else {
            AdobeDesignLibraryUtilsInternal.renameLibrary(newName, library);
            this.syncLibrary();
        }

        return newName;
    }

    public ArrayList<AdobeLibraryComposite> getLibraries() {
        // Returns null both without a manager and before the manager has started; callers must
        // check for null.
        if ( _libraryManager == null ) {
            return null;
        } else if (!_libraryManager.isStarted()) {
            return null;
        } else {
            return _libraryManager.getLibraries();
        }
    }

    /**
     * Picks the greatest getModified; ties keep the earlier entry. With modified values 5, 9, 9
     * the library at index 1 is returned.
     */
    AdobeLibraryComposite getLastModifiedLibrary() {
        ArrayList<AdobeLibraryComposite> libraries = getLibraries();
        AdobeLibraryComposite lastModifiedComposite = null;
        if (libraries == null || libraries.size() == 0) {
            return null;
        }
        lastModifiedComposite = libraries.get(0);
        for (int i = 1; i < libraries.size(); i++) {
            AdobeLibraryComposite libraryComposite = libraries.get(i);
            if (libraryComposite.getModified() > lastModifiedComposite.getModified()) {
                lastModifiedComposite = libraryComposite;
            }
        }
        return lastModifiedComposite;
    }

    /**
     * Builds the payload that packageTheme reads back: swatches as one-entry arrays of {mode,
     * value{r, g, b}}, plus tags and baseSwatchIndex.
     */
    private JSONObject convertAdobeColorThemeToDLFormat(AdobeColorTheme theme) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < theme._colors.size(); i++) {
            AdobeColor col = theme._colors.get(i);
            JSONArray colorArray = new JSONArray();
            JSONObject swatchItem = null;
            try {
                // Color.red, green and blue extract the 0 to 255 channels from the packed int, so
                // each channel is written as an integer.
                String jsonColorsAsStr = String.format("{ \"mode\": \"RGB\", \"value\": { \"r\": %d, \"g\": %d, \"b\": %d }}", Color.red(col.getColor()), Color.green(col.getColor()), Color.blue(col.getColor()));
                swatchItem = new JSONObject(jsonColorsAsStr);
            } catch (JSONException e) {
                Log.e(XDCDesignLibrary.class.getSimpleName(), null, e);
            }

            colorArray.put(swatchItem);
            array.put(colorArray);
        }

        JSONArray tags = new JSONArray();
        if (theme.getThemeTags() != null) {
            for (int i = 0; i < theme.getThemeTags().size(); i++) {
                try {
                    // Tags keep their list order because each one is put at its own index.
                    tags.put(i, theme.getThemeTags().get(i));
                } catch (JSONException e) {
                }
            }

        }
        JSONObject themeData = new JSONObject();
        try {
            themeData.put("swatches", array);
            themeData.put("tags", tags);
            themeData.put("baseSwatchIndex", theme._baseColorIndex);

        } catch (JSONException e) {
        }
        // return the converted json element
        return themeData;
    }

    String addThemeToLibrary(AdobeColorTheme theme, AdobeLibraryComposite destLibrary) {
        AdobeLibraryElement newElement = null;
        try {
            // A thrown AdobeLibraryException leaves newElement null, so the method returns null
            // with only a log line.
            newElement = AdobeDesignLibraryUtilsInternal.addColorTheme(convertAdobeColorThemeToDLFormat(theme), theme._label, destLibrary);
        } catch (AdobeLibraryException e) {
            // do nothing
        }
        String createdElementId = null;
        if(newElement == null) {
            Log.e(XDCDesignLibrary.class.getSimpleName(), "unable to create new element");
        } else {
            // On success the passed theme itself takes on the new element's id, library id and
            // dates.
            theme.setThemeElementId(newElement.getElementId());
            theme._libraryId = destLibrary.getLibraryId();
            theme._creationDate = newElement.getCreated();
            theme._modifiedDate = newElement.getModified();

            // The theme is mirrored into the cached list, with a kElementAdded notice, only when
            // the destination is the current library.
            if (destLibrary.getLibraryId().equals(getCurrentLibrary().getLibraryId())) {
                addThemeToCurrentArray(theme, false);

            }
            createdElementId = theme.getThemeElementId();
        }
        return createdElementId;
    }

    public String addThemeToCurrentLibrary(AdobeColorTheme theme) {
        String elementId = null;
        // Returns null when there is no current library.
        if (getCurrentLibrary() == null) {
            Log.e(XDCDesignLibrary.class.getSimpleName(), "No current library found");
        } else {
            elementId = addThemeToLibrary(theme, getCurrentLibrary());
        }
        return elementId;
    }

    public String updateThemeToCurrentLibrary(AdobeColorTheme colorTheme) {
        String elementId = null;
        // A theme without an element id cannot be updated, and null is returned.
        if (colorTheme.getThemeElementId() == null) {
            Log.e(XDCDesignLibrary.class.getSimpleName(), "Can't update. Element id not found");
        } else {
            // Replace existing color definition with the new one.
            AdobeLibraryElement element = null;
            try {
                element = AdobeDesignLibraryUtilsInternal.updateColorTheme(convertAdobeColorThemeToDLFormat(colorTheme),colorTheme._label ,colorTheme.getThemeElementId(), getCurrentLibrary());
            } catch (AdobeLibraryException e) {
                Log.e(XDCDesignLibrary.class.getSimpleName(), "Updation of library failed", e);
                return elementId;
            }
            // Only _modifiedDate is refreshed from the updated element. The remove and re-add then
            // move the theme to its new date position and post kElementRemoved followed by
            // kElementAdded.
            colorTheme._modifiedDate = element.getModified();
            deleteThemeFromCurrentArray(colorTheme);
            addThemeToCurrentArray(colorTheme, false);
            elementId = colorTheme.getThemeElementId();
        }
        return elementId;
    }

    private void deleteThemeFromCurrentArray(AdobeColorTheme theme) {
        // List.indexOf and remove match through equals. kElementRemoved is posted only when the
        // theme was present.
        if (getCurrentLibraryThemes().indexOf(theme) != -1) {
            getCurrentLibraryThemes().remove(theme);
            this.postNotification(kElementRemoved);
        }
    }

    private void deleteThemeFromCurrentArray(String themeId) {
        for(int i = 0 ; i < this.getCurrentLibraryThemes().size() ; i++) {
            // Removes every cached theme whose element id equals themeId.
            if( ((AdobeColorTheme) this.getCurrentLibraryThemes().get(i)).getThemeElementId().equals(themeId)) {
                deleteThemeFromCurrentArray( (AdobeColorTheme) this.getCurrentLibraryThemes().get(i));
            }
        }
    }

    public String renameTheme(AdobeColorTheme colorTheme, String newName) {
        AdobeLibraryElement descElement = null;
        try {
            // An AdobeLibraryException leaves descElement null, so the old _label is returned. A
            // sync is requested either way, and colorTheme._label is not changed here.
            descElement = AdobeDesignLibraryUtilsInternal.renameElement(newName,colorTheme.getThemeElementId(),getCurrentLibrary());
        } catch (AdobeLibraryException e) {
            // do nothing
        }
        this.syncLibrary();
        return descElement == null ? colorTheme._label : newName;
    }

    public String copyThemeToLibrary(AdobeColorTheme theme, AdobeLibraryComposite toLibrary) {
            // addThemeToLibrary rewrites the passed theme's element id, library id and dates to
            // those of the new copy.
            return addThemeToLibrary(theme, toLibrary);

    }
    public boolean deleteThemeFromCurrentLibrary(AdobeColorTheme colorTheme) {
        // A missing id is only logged; the delete is still attempted with that null id.
        if (colorTheme.getThemeElementId() == null) {
            Log.e(XDCDesignLibrary.class.getSimpleName(), "elementId not found in shape element. Shape not saved");
        }
        boolean res = AdobeDesignLibraryUtilsInternal.deleteElement(colorTheme.getThemeElementId(), getCurrentLibrary());
        // The cached copy is removed and a sync requested whatever deleteElement returned.
        deleteThemeFromCurrentArray(colorTheme);
        this.syncLibrary();
        return res;
    }
    /**
     * Observable.setChanged is protected, so this subclass exposes it for postNotification.
     */
    private class ObservableWrapper extends Observable {
        public void markChanged() {
            setChanged();
        }
    }

}
