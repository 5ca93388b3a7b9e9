/*
 * Wraps the shared SDK library manager for the app: it starts that manager once a signed-in user
 * is known, keeps a current library, and turns SDK delegate callbacks into LibraryNotification
 * objects posted to java.util.Observer listeners. Control enters through getNewInstance, whose
 * init may start the manager at once. After that, syncLibrary, the create, delete and rename calls
 * and setCurrentLibrary each start a sync. When a sync finishes, syncFinished runs any pending
 * initial-library step, which picks the most recently modified library or creates one under the
 * default name. The default name, the default-created flag and the three shared notification
 * objects are static, so every instance sees the values last set by getNewInstance or
 * setDefLibCreatedFlag.
 */
package com.adobe.creativeapps.colorapp.controller;

import android.os.Handler;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.adobeinternal.storage.library.AdobeDesignLibraryUtilsInternal;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpService;
import com.adobe.creativesdk.foundation.internal.net.IAdobeNetworkHttpServiceDelegate;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeCollaborationType;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryElementFilter;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryException;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryManager;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryStartupOptions;
import com.adobe.creativesdk.foundation.storage.AdobeLibrarySyncStatus;
import com.adobe.creativesdk.foundation.storage.IAdobeLibraryDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

public class GeneralLibraryManager
implements IAdobeLibraryDelegate, IAdobeNetworkHttpServiceDelegate {
    /**
     * Observable.setChanged is protected, and notifyObservers does nothing unless it was called
     * first, so this subclass exposes it for postNotification.
     */
    private class ObservableWrapper extends Observable {
        public void markChanged() {
            setChanged();
        }
    }

    /**
     * Created by the first addObserver; until then postNotification drops every notification.
     */
    private ObservableWrapper _observable = null;

    /**
     * Shared objects, rebuilt by each getNewInstance and posted again for every matching event, so
     * observers receive the same instance each time; only notificationType is set on them.
     */
    private static LibraryNotification syncCompleteNotification;
    private static LibraryNotification syncErrorNotification;
    private static LibraryNotification updateElementNotification;

    public static final String kSyncIssueNotification =
            "LibrarySyncIssue";

    public static final String kSyncCompleteNotification =
            "SyncCompleteNotification";

    public static final String kUpdateElementNotification =
            "UpdateElementNotification";


    /**
     * True until the initial-library step has found or created a current library; set again by
     * shutDown and whenever that step has to wait.
     */
    private boolean pendingInitialLibraryCreate;
    /**
     * Set by syncFinished and cleared only by init; createInitialLibrary waits until it is true.
     */
    private boolean firstSyncDone;
    private AdobeLibraryManager libraryManager;
    private AdobeLibraryComposite currentLibrary;
    private AdobeLibraryStartupOptions options;
    private AdobeLibraryElementFilter elementFilter;
    private static String defLibName = "My Library";
    /**
     * Static, so its value outlives any one instance; set when createInitialLibrary makes the
     * default library.
     */
    private static boolean bDefLibCreated = false;

    /**
     * notificationType values for the per-event notifications that the delegate callbacks build.
     */
    public static final String kLibraryAdded = "libraryAdded";
    public static final String kLibraryChanged = "libraryChanged";
    public static final String kLibraryDeleted = "libraryDeleted";
    public static final String kElementUpdated = "elementUpdated";
    public static final String kElementAdded = "elementAdded";
    public static final String kElementRemoved = "elementRemoved";
    public static final String kBulkLibraryUpdateFinished = "BulkElementUpdateFinished";


    /**
     * init runs before the static name and notification objects are replaced. This is harmless
     * because firstSyncDone is false during init, so createInitialLibrary only marks itself
     * pending and uses neither.
     */
    public static GeneralLibraryManager getNewInstance(AdobeLibraryStartupOptions startupOptions,
                                                       AdobeLibraryElementFilter elementFilter, String defaultLibraryName) {
        GeneralLibraryManager ret = new GeneralLibraryManager();
        ret.init(startupOptions, elementFilter);
        defLibName = defaultLibraryName;
        syncErrorNotification = new LibraryNotification();
        syncErrorNotification.notificationType = kSyncIssueNotification;
        syncCompleteNotification = new LibraryNotification();
        syncCompleteNotification.notificationType = kSyncCompleteNotification;
        updateElementNotification = new LibraryNotification();
        updateElementNotification.notificationType = kUpdateElementNotification;
        return ret;
    }

    public boolean isbDefLibCreated() {
        return bDefLibCreated;
    }

    public void setDefLibCreatedFlag(boolean flag) {
        bDefLibCreated = flag;
    }

    public void  setOptions( AdobeLibraryStartupOptions startupOptions )
    {
        options = startupOptions;
    }


    public void setElementTypesFilter(AdobeLibraryElementFilter elementFilter1) {
        this.elementFilter = elementFilter1;
    }

    public String getCurrentLibraryName(){
        return getCurrentLibrary().getName();
    }



    /**
     * Returns null when the shared manager cannot start, whether startupWithOptions throws or
     * returns false; libraryManager then stays null and setAdobeID tries again on the next token
     * refresh. This instance is passed as the delegate, and the Handler is bound to the calling
     * thread's looper.
     */
    private AdobeLibraryManager createLibraryManager() {
        AdobeLibraryManager libraryManager = AdobeLibraryManager.getSharedInstance();
        boolean wasStarted = false;
        try {
            AdobeCloud ac = AdobeCloudManager.getSharedCloudManager()
                    .getDefaultCloud();
            AdobeStorageSession storageSession = (AdobeStorageSession) ac
                    .getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypeStorage);
            wasStarted = libraryManager.startupWithOptions(options,
                    storageSession, this, new Handler());
        } catch (AdobeLibraryException e) {
            AdobeLogger.log(ColorApplication.LOG_LEVEL, GeneralLibraryManager.class.getSimpleName(), "Error starting Adobe Library Manager:", e);
        }
        if (!wasStarted) {
            AdobeLogger.log(ColorApplication.LOG_LEVEL, GeneralLibraryManager.class.getSimpleName(), "Error starting Adobe Library Manager:");
            libraryManager = null;
        } else {
            libraryManager.setSyncEnabled(true);
        }

        // A sync already under way at startup is reported through syncStarted, which is empty
        // here.
        if(libraryManager != null && libraryManager.getSyncStatus().isSyncing())
            syncStarted();
        return libraryManager;
    }

    /**
     * Any type other than private counts, so a library shared with the user is included;
     * isCollaboratedWithYou matches only that one type.
     */
    public boolean isCollaborated(AdobeLibraryComposite library) {
        return (library.getCollaboration() != AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_PRIVATE);
    }

    public boolean isCollaboratedWithYou(AdobeLibraryComposite library) {
        return (library.getCollaboration() == AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER);
    }

    /**
     * The observer methods synchronize on this, the same monitor that setCurrentLibrary uses.
     */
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
     * The notification may be a LibraryNotification or, from postRefresh, a plain string, so
     * observers must check its type.
     */
    public synchronized void postNotification(Object notification) {
        if (_observable != null) {
            _observable.markChanged();
            _observable.notifyObservers(notification);
        }
    }


    /**
     * Returns the Adobe ID up to its first '@', for example "abc@xyz" gives "abc"; an ID without
     * '@' comes back whole. Null means there is no profile, which isAuthenticated treats as signed
     * out.
     */
    public String trimmedAdobeId() {
        String ret = null;

        // The user profile may be missing, so check for it explicitly
        if (AdobeUXAuthManager.getSharedAuthManager().getUserProfile() != null) {
            ret = AdobeUXAuthManager.getSharedAuthManager().getUserProfile().getAdobeID().split("@")[0];
        }
        return ret;
    }

    /**
     * The manager is created only once per login. A null ID, or a manager that failed to start,
     * leaves a pending initial library pending.
     */
    private void setAdobeID(String adobeID) {
        if (adobeID != null) {
            if (libraryManager == null) {

                libraryManager = createLibraryManager();
            }

            // Retries an initial-library step left pending; createInitialLibrary still waits until
            // the first sync has finished.
            if (pendingInitialLibraryCreate && libraryManager != null) {
                createInitialLibrary();
            }
        }
    }

    /**
     * Resets state so the next token refresh creates a new manager and runs the initial-library
     * step again; firstSyncDone keeps its value.
     */
    public void shutDown() {
        if (libraryManager != null) {
            libraryManager.shutdown();
        }
        pendingInitialLibraryCreate = true;
        currentLibrary = null;
        libraryManager = null;
    }

    /**
     * Runs only when no sync is under way, a user is signed in and the first sync has finished;
     * otherwise it stays pending for syncFinished or setAdobeID to retry.
     */
    private void createInitialLibrary() {
        AdobeLibrarySyncStatus status = libraryManager.getSyncStatus();
        AdobeLogger.log(ColorApplication.LOG_LEVEL, GeneralLibraryManager.class.getSimpleName(), "Last sync time : " + status.getLastSyncTime());
        if (!status.isSyncing() && isAuthenticated() && firstSyncDone) {
            pendingInitialLibraryCreate = false;

            // When libraries already exist, the most recently modified one is announced as added
            // and becomes current; for example, modified times 5 and 9 pick the second.
            if (currentLibrary == null && libraryManager.getLibraries().size() > 0) {
                libraryWasAdded(getLastModifiedLibrary());
                setCurrentLibrary(getLastModifiedLibrary());
            }

            // With no libraries at all, one is created under the default name and the static flag
            // records it; otherwise observers are told to refresh their elements.
            if (currentLibrary == null) {
                AdobeLibraryComposite lib = libraryManager.createLibraryWithName(defLibName);
                setCurrentLibrary(lib);
                bDefLibCreated = true;
                libraryWasAdded(lib);
            } else {
                postNotification(updateElementNotification);
            }
        } else {
            pendingInitialLibraryCreate = true;
        }
    }

    /**
     * Syncs only when the SDK returns a library; a null result is passed back unchanged.
     */
    public AdobeLibraryComposite createLibraryWithName(String libraryName) {
        AdobeLibraryComposite library = libraryManager.createLibraryWithName(libraryName);
        if (library != null) {
            syncLibrary();
        } else {
            library = null;
        }
        return library;
    }

    /**
     * Returns false, with nothing else changed, if the SDK call throws. On success, observers get
     * libraryDeleted and then an update notification, followed by a sync. A library shared with
     * the user is left, any other is deleted.
     */
    public boolean deleteLibrary(String libraryId) {
        try {
            AdobeLibraryComposite library = libraryManager.getLibraryWithId(libraryId);
            if(library != null && library.getCollaboration() == AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER){
                libraryManager.leaveSharedLibraryWithId(libraryId);
            }
            else {
                libraryManager.deleteLibraryWithId(libraryId);
            }
        } catch (AdobeLibraryException e) {
            AdobeLogger.log(ColorApplication.LOG_LEVEL, GeneralLibraryManager.class.getSimpleName(), "Error deleting Library: " + libraryId, e);
            return false;
        }
        // If the deleted library was current, the last-modified one takes over before observers
        // hear of the deletion.
        if(currentLibrary != null && currentLibrary.getLibraryId().equals(libraryId)){
            setCurrentLibrary(getLastModifiedLibrary());
        }
        libraryWasDeleted(libraryId);
        postNotification(updateElementNotification);
        syncLibrary();
        return true;
    }

    /**
     * A null or empty name changes nothing and skips the sync; the caller gets the existing name
     * back.
     */
    public String renameLibrary(AdobeLibraryComposite library, String newName) {
        if (newName != null && !newName.isEmpty()) {
            AdobeDesignLibraryUtilsInternal.renameLibrary(newName, library);
            syncLibrary();
        } else {
            newName = library.getName();
        }

        return newName;
    }

    /**
     * Syncs whether or not the delete succeeded, then returns the SDK result.
     */
    public boolean deleteElement(AdobeLibraryComposite library,String elementId){
        boolean res = AdobeDesignLibraryUtilsInternal.deleteElement(elementId, library);
        syncLibrary();
        return res;
    }

    /**
     * Accepts any object; anything other than a library composite, null included, gives null.
     */
    public String getLibraryName(Object object) {
        if (object instanceof AdobeLibraryComposite) {
            return ((AdobeLibraryComposite) object).getName();
        } else {
            return null;
        }
    }

    /**
     * Sync stays suspended after an authentication error until the manager is told the status
     * changed. This runs after every token refresh, when a manager has started.
     */
    private void checkAndUnsuspendLibraryManager() {
        if (libraryManager != null && libraryManager.isSyncSuspendedDueToAuthenticationError()) {
            libraryManager.unsuspendSyncDueToNewAuthenticationStatus();
        }
    }

    /**
     * The string notification goes out before setAdobeID, so observers hear of a refresh even if
     * no manager can start. shouldSync is false when called from syncLibrary, which starts its own
     * sync.
     */
    private void postRefresh(boolean shouldSync) {
        postNotification("TokenRefreshedFromDL");

        AdobeAuthIdentityManagementService imsService = AdobeAuthIdentityManagementService
                .getSharedInstance();
        setAdobeID(imsService.getAdobeID());
        checkAndUnsuspendLibraryManager();
        if (shouldSync) {
            syncLibrary();
        }
    }

    /**
     * Signed in means a user profile exists; the library manager does not need to be started.
     */
    private boolean isAuthenticated() {
        return (trimmedAdobeId() != null);
    }

    private void refreshAccessTokenWithSync(boolean shouldSync) {
        if (isAuthenticated()) {
            postRefresh(shouldSync);
        }
    }

    /**
     * Returns null, not an empty list, when no manager exists or it has not started, so callers
     * must check for null.
     */
    public ArrayList<AdobeLibraryComposite> getLibraries() {
        if (libraryManager == null || !libraryManager.isStarted()) {
            return null;
        }
        return libraryManager.getLibraries();
    }

    /**
     * A linear scan that keeps the earlier library on ties, because only a strictly newer time
     * replaces it; returns null when getLibraries gives null or an empty list.
     */
    public AdobeLibraryComposite getLastModifiedLibrary() {
        AdobeLibraryComposite lastModifiedLibrary = null;

        ArrayList<AdobeLibraryComposite> allLibraries = getLibraries();
        if (allLibraries != null && allLibraries.size() != 0) {

            lastModifiedLibrary = allLibraries.get(0);
            for (int i = 1; i < allLibraries.size(); i++) {
                AdobeLibraryComposite current = allLibraries.get(i);
                if (current.getModified() > lastModifiedLibrary.getModified()) {
                    lastModifiedLibrary = current;
                }
            }
        }

        return lastModifiedLibrary;
    }

    // PUBLIC PROPERTIES

    public ArrayList<AdobeLibraryComposite> getSortedLibraries() {
        // Unlike getLibraries, this needs a non-null manager; it sorts the list that the SDK call
        // returns, in place.
        ArrayList<AdobeLibraryComposite> libraries = libraryManager.getLibraries();

        // Most recently modified first
        Collections.sort(libraries, new Comparator<AdobeLibraryComposite>()
        {
            @Override
            public int compare(AdobeLibraryComposite t1, AdobeLibraryComposite t2)
            {
                // The arguments are swapped to give descending order: modified times 3, 7, 5 come
                // out as 7, 5, 3.
                return Long.compare(t2.getModified(), t1.getModified());
            }
        });

        return libraries;

    }

    /**
     * Rechecks currentLibrary against the current list on every call. If it is absent or unset,
     * the most recently modified library takes its place and an update is posted. Returns null
     * when there are no libraries, or no manager (signed out or after shutDown).
     */
    public AdobeLibraryComposite getCurrentLibrary() {
        boolean found=false;
        int N;
        String currentLibId;
        // getSortedLibraries dereferences the manager, so it is skipped when none exists and the
        // list then counts as empty.
        ArrayList<AdobeLibraryComposite> allLibraries = libraryManager != null ? getSortedLibraries() : null;

        if (allLibraries != null){
            N =allLibraries.size();
        } else {
            N = 0;
        }

        if (currentLibrary != null) {
            currentLibId= currentLibrary.getLibraryId();
        } else {
            currentLibId = null;
        }

        // Matches by library id, not by object, and stops at the first hit; a null current id
        // never matches.
        for(int i=0;( i<N) && !found; i++){
            if(currentLibId != null && currentLibId.equals (allLibraries.get(i).getLibraryId())) {
                found = true;
            }
        }

        if(!found) {
            // The update is posted only when a replacement exists, so with no libraries this
            // returns null without notifying anyone.
            currentLibrary = getLastModifiedLibrary();
            if(currentLibrary != null) {
                postNotification(updateElementNotification);
            }
        }
        return currentLibrary;
    }

    /**
     * Does nothing for null or for a library with the current id. The sync starts before the field
     * changes, and the method is synchronized with the observer methods.
     */
    public void setCurrentLibrary(AdobeLibraryComposite library) {
        synchronized (this) {
            if (library != null
                    && (currentLibrary == null || !currentLibrary.getLibraryId()
                    .equals(library.getLibraryId()))) {
                syncLibrary();
                currentLibrary = library;
            }
        }
    }

    public boolean isFirstSyncDone() {
        return firstSyncDone;
    }

    /**
     * -1 stands for signed out or no library, which keeps it distinct from a real count of 0.
     */
    public int countAllAssetsInLibrary(AdobeLibraryComposite library) {
        if (isAuthenticated()) {
            return (library != null) ? library.getCountOfAllElements() : -1;
        }

        return -1;
    }


    /**
     * Uses the filter parameter, not the stored elementFilter field; returns -1 in the same cases
     * as countAllAssetsInLibrary.
     */
    public int countAssetsInLibrary(AdobeLibraryComposite library,
                                    AdobeLibraryElementFilter elementFilter1) {
        if (isAuthenticated()) {
            if (library != null) {
                return library.getElementsWithFilter(elementFilter1).size();
            }
            return -1;
        }
        return -1;
    }

    /**
     * Passes false so that postRefresh does not call syncLibrary back, which would recurse without
     * end; the sync is started directly afterwards. The refresh may create the manager, and a
     * manager must exist by the sync call.
     */
    public void syncLibrary() {
        refreshAccessTokenWithSync(false);
        libraryManager.sync();
    }

    /**
     * Options and the filter are stored before the refresh because starting the manager reads
     * options. Setting firstSyncDone to false keeps createInitialLibrary waiting for the first
     * syncFinished.
     */
    private void init(AdobeLibraryStartupOptions options1, AdobeLibraryElementFilter filter) {
        firstSyncDone = false;
        pendingInitialLibraryCreate = true;
        setOptions(options1);
        setElementTypesFilter(filter);

        if (isAuthenticated()) {
            refreshAccessTokenWithSync(false);
        }
    }

    @Override
    public void elementWasUpdated(AdobeLibraryComposite library, String elementId) {
        // A new object for each event, separate from the shared static notification with the same
        // name.
        LibraryNotification updateElementNotification = new LibraryNotification();
        updateElementNotification.elementId = elementId;
        updateElementNotification.library = library;
        updateElementNotification.notificationType = kElementUpdated;
        postNotification(updateElementNotification);
    }


    @Override
    public void elementWasAdded(AdobeLibraryComposite library, String elementId)
    {
        LibraryNotification addElementNotification = new LibraryNotification();
        addElementNotification.elementId = elementId;
        addElementNotification.library = library;
        addElementNotification.notificationType = kElementAdded;
        postNotification(addElementNotification);
    }

    @Override
    public void elementWasRemoved(AdobeLibraryComposite library, String elementId)
    {
        LibraryNotification delElementNotification = new LibraryNotification();
        delElementNotification.elementId = elementId;
        delElementNotification.library = library;
        delElementNotification.notificationType = kElementRemoved;
        postNotification(delElementNotification);
    }

    @Override
    public void libraryWasUpdated(AdobeLibraryComposite library)
    {
        LibraryNotification libraryUpdateNotification = new LibraryNotification();
        // Library-level events leave elementId null; the added and changed events carry the
        // library object.
        libraryUpdateNotification.elementId = null;
        libraryUpdateNotification.library = library;
        libraryUpdateNotification.notificationType = kLibraryChanged;
        postNotification(libraryUpdateNotification);

    }

    @Override
    public void libraryWasAdded(AdobeLibraryComposite library)
    {
        LibraryNotification libraryAddNotification = new LibraryNotification();
        libraryAddNotification.elementId = null;
        libraryAddNotification.library = library;
        libraryAddNotification.notificationType = kLibraryAdded;
        postNotification(libraryAddNotification);
    }

    @Override
    public void libraryWasDeleted(String libraryId)
    {
        // A deletion carries only the id; library stays null.
        LibraryNotification libraryDeleteNotification = new LibraryNotification();
        libraryDeleteNotification.elementId = null;
        libraryDeleteNotification.libraryId = libraryId;
        libraryDeleteNotification.notificationType = kLibraryDeleted;
        postNotification(libraryDeleteNotification);
    }

    @Override
    public void libraryWasUnshared(String s)
    {

    }

    /**
     * Returns true for every library id without checking it.
     */
    @Override
    public boolean libraryPreDelete(String s)
    {
        return true;
    }

    @Override
    public void syncStarted()
    {

    }

    @Override
    public void syncFinished()
    {
        // Set before createInitialLibrary, which will not run until it is true. The sync-complete
        // notification is posted after any initial library has been announced.
        firstSyncDone = true;

        if (pendingInitialLibraryCreate) {
            createInitialLibrary();
        }
        postNotification(syncCompleteNotification);
    }

    @Override
    public void syncAvailable(AdobeNetworkReachability.AdobeNetworkStatusCode adobeNetworkStatusCode) {

    }

    /**
     * Lost reachability and per-library sync errors both post the same shared sync-issue
     * notification, with no status or library attached.
     */
    @Override
    public void syncUnavailable(AdobeNetworkReachability.AdobeNetworkStatusCode adobeNetworkStatusCode) {
        postNotification(syncErrorNotification);
    }

    @Override
    public void onSyncProgress(AdobeLibraryComposite adobeLibraryComposite, long l)
    {

    }

    @Override
    public void onSyncError(AdobeLibraryComposite adobeLibraryComposite, AdobeCSDKException e)
    {
        postNotification(syncErrorNotification);
    }


    @Override
    public void HTTPServiceIsActive(AdobeNetworkHttpService adobeNetworkHttpService)
    {

    }

    /**
     * Returns false for every service.
     */
    @Override
    public boolean HTTPServiceAuthenticationDidFail(AdobeNetworkHttpService adobeNetworkHttpService)
    {
        return false;
    }

    @Override
    public void HTTPServiceDidDisconnect(AdobeNetworkHttpService adobeNetworkHttpService)
    {

    }
}
