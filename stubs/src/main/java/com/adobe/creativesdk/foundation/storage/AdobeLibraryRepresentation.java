// Stand-in for the Creative SDK's library element representation (the SDK is not served): a content type and namespaced values.
package com.adobe.creativesdk.foundation.storage;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeLibraryRepresentation {
    private final String type;
    private final JSONObject values;

    /** values maps namespace to an object of key/value pairs, e.g. {"colortheme": {"data": {...}}}. */
    public AdobeLibraryRepresentation(String contentType, JSONObject values) {
        this.type = contentType;
        this.values = values;
    }

    String getType() {
        return type;
    }

    /** The value stored under namespace/key (a JSONObject, JSONArray, String, Number or Boolean), or null. */
    public Object getValueForKey(String key, String namespace) {
        JSONObject ns = values.optJSONObject(namespace);
        return ns == null ? null : ns.opt(key);
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("type", type).put("values", values);
    }

    static AdobeLibraryRepresentation fromJSON(JSONObject json) throws JSONException {
        JSONObject values = json.optJSONObject("values");
        return new AdobeLibraryRepresentation(json.getString("type"), values != null ? values : new JSONObject());
    }
}
