// Stand-in for the Creative SDK's library store (the SDK is not served): a local store of libraries kept as JSON files under the startup options' _rootFolder.
package com.adobe.creativesdk.foundation.storage;

import android.os.Handler;
import android.os.Looper;

import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeCollaborationType;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * On disk: one file per library, {@code <_rootFolder>/<libraryId>.json} (any other *.json file in the folder is
 * read as a library too):
 * <pre>
 * {"id": "uuid", "name": "My Library", "created": 1700000000000, "modified": 1700000000000,
 *  "collaboration": "private" | "sharedwithuser",
 *  "elements": [{"id": "uuid", "name": "Theme", "type": "application/vnd.adobe.element.colortheme+dcx",
 *                "created": ms, "modified": ms,
 *                "representations": [{"type": "application/vnd.adobe.colortheme+json",
 *                                     "values": {"colortheme": {"data": {...theme JSON...}}}}]}]}
 * </pre>
 * Only "elements[].id" and "representations[].type" are required; the rest default (id and name: the file name
 * without ".json", times: the file's time, collaboration: private). Changes made through the API are written at once
 * and not reported to the delegate. sync() compares the folder with what the store last wrote or read and reports
 * each library or element added, changed or removed there, between syncStarted and syncFinished, on the Handler.
 */
public class AdobeLibraryManager {
    private static AdobeLibraryManager sharedInstance;

    private final LinkedHashMap<String, AdobeLibraryComposite> libraries = new LinkedHashMap<>();
    private final AdobeLibrarySyncStatus status = new AdobeLibrarySyncStatus();
    private File root;
    private List<String> elementTypes;
    private IAdobeLibraryDelegate delegate;
    private Handler handler;
    private boolean started;
    private boolean syncEnabled;
    private boolean syncPending;
    /** Counts startups, so that a sync posted before a shutdown does not run after it. */
    private int generation;

    public static synchronized AdobeLibraryManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdobeLibraryManager();
        }
        return sharedInstance;
    }

    /** Loads every library file of options._rootFolder (creating the folder). A null handler means the main looper. */
    public synchronized boolean startupWithOptions(AdobeLibraryStartupOptions options, AdobeStorageSession session,
                                                   IAdobeLibraryDelegate libDelegate, Handler h) throws AdobeLibraryException {
        if (started) {
            throw new AdobeLibraryException("The library manager is already started");
        }
        if (options == null || options._rootFolder == null || libDelegate == null) {
            throw new AdobeLibraryException("No library root folder or delegate");
        }
        File folder = new File(options._rootFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new AdobeLibraryException("Cannot create library folder " + folder);
        }
        libraries.clear();
        ArrayList<AdobeLibraryComposite> loaded = new ArrayList<>();
        for (File f : libraryFiles(folder)) {
            try {
                loaded.add(AdobeLibraryComposite.parse(read(f), f, options._elementTypesFilter));
            } catch (IOException | JSONException e) {
                AdobeLogger.log(Level.WARN, "AdobeLibraryManager", "Skipping unreadable library file " + f, e);
            }
        }
        loaded.sort((a, b) -> Long.compare(a.getModified(), b.getModified()));
        for (AdobeLibraryComposite lib : loaded) {
            libraries.put(lib.getLibraryId(), lib);
        }
        root = folder;
        elementTypes = options._elementTypesFilter;
        delegate = libDelegate;
        handler = h != null ? h : new Handler(Looper.getMainLooper());
        syncEnabled = false;
        syncPending = false;
        status.syncing = false;
        generation++;
        started = true;
        return true;
    }

    public synchronized void shutdown() {
        started = false;
        generation++;
        libraries.clear();
        delegate = null;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    public AdobeLibrarySyncStatus getSyncStatus() {
        return status;
    }

    /** Posts one sync to the handler; a call while one is still waiting there adds nothing. */
    public synchronized void sync() {
        if (!started || !syncEnabled || syncPending) {
            return;
        }
        syncPending = true;
        final int gen = generation;
        handler.post(() -> runSync(gen));
    }

    /** The local store never loses its sign-in. */
    public boolean isSyncSuspendedDueToAuthenticationError() {
        return false;
    }

    public void unsuspendSyncDueToNewAuthenticationStatus() {
    }

    /** A new list (callers may sort it) of all libraries, oldest change first. */
    public synchronized ArrayList<AdobeLibraryComposite> getLibraries() {
        return new ArrayList<>(libraries.values());
    }

    public synchronized AdobeLibraryComposite getLibraryWithId(String id) {
        return libraries.get(id);
    }

    /** A new private library, written at once; null when the store is not started or the file cannot be written. */
    public synchronized AdobeLibraryComposite createLibraryWithName(String name) {
        if (!started || name == null) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        AdobeLibraryComposite lib = new AdobeLibraryComposite(id, name, System.currentTimeMillis(),
                AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_PRIVATE, new File(root, id + ".json"), elementTypes);
        try {
            lib.save();
        } catch (AdobeLibraryException e) {
            AdobeLogger.log(Level.ERROR, "AdobeLibraryManager", "Cannot create library " + name, e);
            return null;
        }
        libraries.put(id, lib);
        return lib;
    }

    /** Deletes a library owned by the user, with its file. */
    public synchronized void deleteLibraryWithId(String id) throws AdobeLibraryException {
        removeLibrary(id, false);
    }

    /** Drops a library someone else shared with the user, with its local file. */
    public synchronized void leaveSharedLibraryWithId(String id) throws AdobeLibraryException {
        removeLibrary(id, true);
    }

    private void removeLibrary(String id, boolean shared) throws AdobeLibraryException {
        AdobeLibraryComposite lib = started ? libraries.get(id) : null;
        if (lib == null) {
            throw new AdobeLibraryException("No library " + id);
        }
        if ((lib.getCollaboration() == AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER) != shared) {
            throw new AdobeLibraryException(shared ? "Library " + id + " is not shared with the user"
                    : "Library " + id + " belongs to another user; leave it instead");
        }
        synchronized (lib) {
            if (lib.file.exists() && !lib.file.delete()) {
                throw new AdobeLibraryException("Cannot delete library file " + lib.file);
            }
            lib.file = null;
        }
        libraries.remove(id);
    }

    private void runSync(int gen) {
        IAdobeLibraryDelegate d;
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            if (!started || gen != generation) {
                return;
            }
            syncPending = false;
            status.syncing = true;
            d = delegate;
        }
        d.syncStarted();
        synchronized (this) {
            scan(events, d);
        }
        for (Runnable event : events) {
            event.run();
        }
        synchronized (this) {
            status.syncing = false;
            status.lastSyncTime = System.currentTimeMillis();
        }
        d.syncFinished();
    }

    /** Compares the folder with the libraries in memory, takes over what changed and queues the matching events. */
    private void scan(List<Runnable> events, final IAdobeLibraryDelegate d) {
        for (Iterator<AdobeLibraryComposite> it = libraries.values().iterator(); it.hasNext(); ) {
            final AdobeLibraryComposite lib = it.next();
            if (!lib.file.exists()) {
                it.remove();
                lib.file = null;
                events.add(() -> d.libraryWasDeleted(lib.getLibraryId()));
            }
        }
        for (File f : libraryFiles(root)) {
            AdobeLibraryComposite known = null;
            for (AdobeLibraryComposite lib : libraries.values()) {
                if (f.equals(lib.file)) {
                    known = lib;
                }
            }
            try {
                String text = read(f);
                if (known != null && text.equals(known.savedText)) {
                    continue;
                }
                final AdobeLibraryComposite fresh = AdobeLibraryComposite.parse(text, f, elementTypes);
                if (known != null) {
                    known.mergeFrom(fresh, events, d);
                } else if (libraries.containsKey(fresh.getLibraryId())) {
                    AdobeLogger.log(Level.WARN, "AdobeLibraryManager", "Skipping " + f + ": its library id is taken");
                } else {
                    libraries.put(fresh.getLibraryId(), fresh);
                    events.add(() -> d.libraryWasAdded(fresh));
                }
            } catch (IOException | JSONException e) {
                AdobeLogger.log(Level.WARN, "AdobeLibraryManager", "Skipping unreadable library file " + f, e);
            }
        }
    }

    private static List<File> libraryFiles(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
