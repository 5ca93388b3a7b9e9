/*
 * Checks whether a URI leads to decodable image data by opening it through the application's
 * ContentResolver and decoding only the image bounds. Any failure to open yields false instead of
 * an exception.
 */
package com.adobe.creativeapps.colorapp.utils;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.adobe.creativeapps.colorapp.ColorApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for path
 */
public class PathUtil {

    /**
     * Checks if given URI is valid image url
     */
    public static boolean isValidImageURI(Uri imageURI) {
        boolean isValidImageURI = false;

        BitmapFactory.Options bmpOption = new BitmapFactory.Options();

        InputStream inputStream;
        try {
            inputStream = ColorApplication.getContext()
                    .getContentResolver().openInputStream(imageURI);

            if (inputStream == null)
                return isValidImageURI;

        } catch (Exception e) {
            // Covers missing files, unsupported schemes and permission errors alike by reporting
            // the URI as not an image.
            return isValidImageURI;
        }

        // Try to decode stream
        bmpOption.inJustDecodeBounds = true;
        // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled,
        // and they stay -1 when the data cannot be decoded.
        BitmapFactory.decodeStream(inputStream, null, bmpOption);
        try {
            // A failure while closing is ignored because the bounds are already read.
            inputStream.close();
        } catch (IOException e) {
        }

        // Both sides must be positive, so a failed decode with -1 values returns false.
        if ((bmpOption.outHeight > 0) && (bmpOption.outWidth > 0))
            isValidImageURI = true;

        return isValidImageURI;
    }

}
