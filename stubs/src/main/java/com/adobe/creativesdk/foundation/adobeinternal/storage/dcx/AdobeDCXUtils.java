// Stand-in for the Creative SDK's composite path helpers (the SDK is not served): joins path components.
package com.adobe.creativesdk.foundation.adobeinternal.storage.dcx;

public class AdobeDCXUtils {
    /** "a/b" + "c" gives "a/b/c"; a trailing separator on the path is not doubled. */
    public static String stringByAppendingLastPathComponent(String path, String component) {
        if (path.isEmpty()) {
            return component;
        }
        return path.endsWith("/") ? path + component : path + "/" + component;
    }

    /** As above, and the result names a directory, so it ends with "/". */
    public static String stringByAppendingLastPathComponentAndLastPathComponentIsDir(String path, String component) {
        String joined = stringByAppendingLastPathComponent(path, component);
        return joined.endsWith("/") ? joined : joined + "/";
    }
}
