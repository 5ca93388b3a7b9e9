// Stand-in for the Creative SDK's library element (the SDK is not served): an element of a local library with its representations.
package com.adobe.creativesdk.foundation.storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holds one library element with its representations and converts it to and from a library file's
 * JSON object; on reading, a missing created time becomes defaultTime and a missing modified time
 * becomes created.
 */
public class AdobeLibraryElement {
    final String id;
    String name;
    final String type;
    final long created;
    long modified;
    ArrayList<AdobeLibraryRepresentation> representations = new ArrayList<>();

    AdobeLibraryElement(String id, String name, String type, long created, long modified) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.created = created;
        this.modified = modified;
    }

    public String getElementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Element type, e.g. "application/vnd.adobe.element.colortheme+dcx". */
    String getType() {
        return type;
    }

    /** Milliseconds since the epoch. */
    public long getCreated() {
        return created;
    }

    /** Milliseconds since the epoch. */
    public long getModified() {
        return modified;
    }

    JSONObject toJSON() throws JSONException {
        JSONArray reps = new JSONArray();
        for (AdobeLibraryRepresentation rep : representations) {
            reps.put(rep.toJSON());
        }
        return new JSONObject().put("id", id).put("name", name).put("type", type)
                .put("created", created).put("modified", modified).put("representations", reps);
    }

    static AdobeLibraryElement fromJSON(JSONObject json, long defaultTime) throws JSONException {
        long created = json.optLong("created", defaultTime);
        AdobeLibraryElement e = new AdobeLibraryElement(json.getString("id"), json.optString("name", ""),
                json.optString("type", ""), created, json.optLong("modified", created));
        JSONArray reps = json.optJSONArray("representations");
        for (int i = 0; reps != null && i < reps.length(); i++) {
            e.representations.add(AdobeLibraryRepresentation.fromJSON(reps.getJSONObject(i)));
        }
        return e;
    }
}
