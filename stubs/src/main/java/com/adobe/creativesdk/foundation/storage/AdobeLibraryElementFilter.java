// Stand-in for the Creative SDK's library element filter (the SDK is not served): matches elements by element type and representation content types.
package com.adobe.creativesdk.foundation.storage;

import java.util.ArrayList;

public class AdobeLibraryElementFilter {
    private String type;
    private ArrayList<String> contentTypes;
    private boolean matchAny;

    public AdobeLibraryElementFilter() {
    }

    public void setType(String elementType) {
        type = elementType;
    }

    public void setContentTypes(ArrayList<String> types) {
        contentTypes = types;
    }

    /** true: an element passes when either set criterion matches; false: it must match every set criterion. */
    public void setMatchAny(boolean any) {
        matchAny = any;
    }

    boolean matches(AdobeLibraryElement element) {
        boolean typeSet = type != null;
        boolean contentSet = contentTypes != null && !contentTypes.isEmpty();
        if (!typeSet && !contentSet) {
            return true;
        }
        boolean typeOk = typeSet && type.equals(element.getType());
        boolean contentOk = false;
        if (contentSet) {
            for (AdobeLibraryRepresentation rep : element.representations) {
                contentOk |= contentTypes.contains(rep.getType());
            }
        }
        if (matchAny) {
            return typeOk || contentOk;
        }
        return (!typeSet || typeOk) && (!contentSet || contentOk);
    }
}
