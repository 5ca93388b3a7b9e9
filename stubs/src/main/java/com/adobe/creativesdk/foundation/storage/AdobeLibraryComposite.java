// Stand-in for the Creative SDK's library (the SDK is not served): one library of the local store, kept in one JSON file (see AdobeLibraryManager).
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeCollaborationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class AdobeLibraryComposite {
    private String id;
    private String name;
    private long created;
    private long modified;
    private AdobeCollaborationType collaboration;
    private ArrayList<AdobeLibraryElement> elements = new ArrayList<>();
    private final List<String> elementTypes;
    /** The library's file; null once the library is deleted. */
    File file;
    /** The file's text as last written or read here; a sync reports changes only when the file differs. */
    String savedText;

    AdobeLibraryComposite(String id, String name, long created, AdobeCollaborationType collaboration, File file,
                          List<String> elementTypes) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.modified = created;
        this.collaboration = collaboration;
        this.file = file;
        this.elementTypes = elementTypes;
    }

    public synchronized String getName() {
        return name;
    }

    public String getLibraryId() {
        return id;
    }

    /** Milliseconds since the epoch of the last change to the library or its elements. */
    public synchronized long getModified() {
        return modified;
    }

    public synchronized AdobeCollaborationType getCollaboration() {
        return collaboration;
    }

    /** Every element of the library, whatever its type. */
    public synchronized int getCountOfAllElements() {
        return elements.size();
    }

    /** Elements of the startup options' element types that pass the filter (null passes all). */
    public synchronized ArrayList<AdobeLibraryElement> getElementsWithFilter(AdobeLibraryElementFilter filter) {
        ArrayList<AdobeLibraryElement> result = new ArrayList<>();
        for (AdobeLibraryElement e : elements) {
            if ((elementTypes == null || elementTypes.isEmpty() || elementTypes.contains(e.getType()))
                    && (filter == null || filter.matches(e))) {
                result.add(e);
            }
        }
        return result;
    }

    public synchronized AdobeLibraryElement getElementWithId(String elementId) {
        for (AdobeLibraryElement e : elements) {
            if (e.id.equals(elementId)) {
                return e;
            }
        }
        return null;
    }

    public AdobeLibraryRepresentation getFirstRepresentationOfType(String contentType, AdobeLibraryElement element) {
        for (AdobeLibraryRepresentation rep : element.representations) {
            if (rep.getType().equals(contentType)) {
                return rep;
            }
        }
        return null;
    }

    // Changes made on this device: each is written to the library's file at once.

    public synchronized void rename(String newName) throws AdobeLibraryException {
        name = newName;
        modified = System.currentTimeMillis();
        save();
    }

    public synchronized AdobeLibraryElement addElement(String elementName, String elementType,
                                                       AdobeLibraryRepresentation rep) throws AdobeLibraryException {
        long now = System.currentTimeMillis();
        AdobeLibraryElement e = new AdobeLibraryElement(UUID.randomUUID().toString(), elementName, elementType, now, now);
        e.representations.add(rep);
        elements.add(e);
        modified = now;
        save();
        return e;
    }

    /** Sets the name and, when rep is not null, replaces the element's representation of rep's type. */
    public synchronized AdobeLibraryElement updateElement(String elementId, String elementName,
                                                          AdobeLibraryRepresentation rep) throws AdobeLibraryException {
        AdobeLibraryElement e = getElementWithId(elementId);
        if (e == null) {
            throw new AdobeLibraryException("No element " + elementId + " in library " + id);
        }
        e.name = elementName;
        if (rep != null) {
            AdobeLibraryRepresentation old = getFirstRepresentationOfType(rep.getType(), e);
            if (old != null) {
                e.representations.set(e.representations.indexOf(old), rep);
            } else {
                e.representations.add(rep);
            }
        }
        e.modified = modified = System.currentTimeMillis();
        save();
        return e;
    }

    public synchronized boolean removeElement(String elementId) throws AdobeLibraryException {
        AdobeLibraryElement e = getElementWithId(elementId);
        if (e == null) {
            return false;
        }
        elements.remove(e);
        modified = System.currentTimeMillis();
        save();
        return true;
    }

    synchronized void save() throws AdobeLibraryException {
        if (file == null) {
            throw new AdobeLibraryException("Library " + id + " was deleted");
        }
        try {
            String text = toJSON().toString(2);
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            savedText = text;
        } catch (JSONException | IOException e) {
            throw new AdobeLibraryException("Cannot write library file " + file, e);
        }
    }

    private JSONObject toJSON() throws JSONException {
        JSONArray list = new JSONArray();
        for (AdobeLibraryElement e : elements) {
            list.put(e.toJSON());
        }
        return new JSONObject().put("id", id).put("name", name).put("created", created).put("modified", modified)
                .put("collaboration", collaboration == AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER
                        ? "sharedwithuser" : "private")
                .put("elements", list);
    }

    /** Reads a library file's text; missing fields get defaults (id: file name without ".json", times: the file's). */
    static AdobeLibraryComposite parse(String text, File file, List<String> elementTypes) throws JSONException {
        JSONObject json = new JSONObject(text);
        long time = file.lastModified();
        String fileId = file.getName().substring(0, file.getName().length() - ".json".length());
        AdobeLibraryComposite lib = new AdobeLibraryComposite(json.optString("id", fileId), json.optString("name", fileId),
                json.optLong("created", time),
                "sharedwithuser".equals(json.optString("collaboration"))
                        ? AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_SHAREDWITHUSER
                        : AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_PRIVATE,
                file, elementTypes);
        lib.modified = json.optLong("modified", lib.created);
        JSONArray list = json.optJSONArray("elements");
        for (int i = 0; list != null && i < list.length(); i++) {
            lib.elements.add(AdobeLibraryElement.fromJSON(list.getJSONObject(i), lib.created));
        }
        lib.savedText = text;
        return lib;
    }

    /** Takes over the state read from disk and queues the delegate calls that describe the difference. */
    synchronized void mergeFrom(AdobeLibraryComposite fresh, List<Runnable> events, final IAdobeLibraryDelegate d) {
        if (!name.equals(fresh.name) || collaboration != fresh.collaboration) {
            events.add(() -> d.libraryWasUpdated(this));
        }
        LinkedHashMap<String, AdobeLibraryElement> old = new LinkedHashMap<>();
        for (AdobeLibraryElement e : elements) {
            old.put(e.id, e);
        }
        for (AdobeLibraryElement e : fresh.elements) {
            AdobeLibraryElement before = old.remove(e.id);
            final String eid = e.id;
            if (before == null) {
                events.add(() -> d.elementWasAdded(this, eid));
            } else if (!text(before).equals(text(e))) {
                events.add(() -> d.elementWasUpdated(this, eid));
            }
        }
        for (final String eid : old.keySet()) {
            events.add(() -> d.elementWasRemoved(this, eid));
        }
        name = fresh.name;
        created = fresh.created;
        modified = fresh.modified;
        collaboration = fresh.collaboration;
        elements = fresh.elements;
        savedText = fresh.savedText;
    }

    private static String text(AdobeLibraryElement e) {
        try {
            return e.toJSON().toString();
        } catch (JSONException ex) {
            return "";
        }
    }
}
