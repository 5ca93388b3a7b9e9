// Stand-in for the Creative SDK's image rendition size (the SDK is not served).
package com.adobe.creativesdk.foundation.storage;

public class AdobeAssetImageDimensions {
    private final float width;
    private final float height;

    public AdobeAssetImageDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
