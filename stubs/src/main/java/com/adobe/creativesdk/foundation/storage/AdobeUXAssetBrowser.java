// Stand-in for the Creative SDK's CC files browser (the SDK is not served): opens AdobeUXAssetBrowserActivity, which lists the image files of the folder named by csdk.files.dir.
package com.adobe.creativesdk.foundation.storage;

import android.app.Activity;
import android.content.Intent;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.io.File;
import java.util.ArrayList;

public class AdobeUXAssetBrowser {
    /** Result extra: path of the picked file. */
    public static final String EXTRA_SELECTED_PATH = "com.adobe.creativesdk.foundation.storage.SELECTED_PATH";

    private static AdobeUXAssetBrowser sharedInstance;

    public static synchronized AdobeUXAssetBrowser getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdobeUXAssetBrowser();
        }
        return sharedInstance;
    }

    /** Starts the browser for a result; fails when there is no cloud to browse. */
    public void popupFileBrowser(Activity activity, int requestCode, AdobeUXAssetBrowserConfiguration cfg)
            throws AdobeCSDKException {
        if (cfg == null || cfg.cloud == null) {
            throw new AdobeCSDKException("No cloud to browse");
        }
        activity.startActivityForResult(new Intent(activity, AdobeUXAssetBrowserActivity.class), requestCode);
    }

    public static class ResultProvider {
        private final ArrayList<AdobeSelection> selection = new ArrayList<>();

        /** Reads the browser's result extras (they may have been copied into another Intent). */
        public ResultProvider(Intent resultData) {
            String path = resultData == null ? null : resultData.getStringExtra(EXTRA_SELECTED_PATH);
            if (path != null) {
                selection.add(new AdobeSelectionAsset(new AdobeAssetFile(new File(path))));
            }
        }

        public ArrayList<AdobeSelection> getSelectionAssetArray() {
            return selection;
        }
    }
}
