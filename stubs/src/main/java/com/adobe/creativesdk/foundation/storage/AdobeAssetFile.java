// Stand-in for the Creative SDK's cloud file (the SDK is not served): a file of the folder named by csdk.files.dir.
package com.adobe.creativesdk.foundation.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AdobeAssetFile {
    private final File file;

    AdobeAssetFile(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    /** The file's bytes, read from disk at each call. */
    public byte[] getData() throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
