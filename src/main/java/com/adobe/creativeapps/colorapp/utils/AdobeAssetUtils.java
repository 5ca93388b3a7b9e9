package com.adobe.creativeapps.colorapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.creativesdk.foundation.storage.AdobeAssetFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetImageDimensions;
import com.adobe.creativesdk.foundation.storage.AdobeSelection;
import com.adobe.creativesdk.foundation.storage.AdobeSelectionAsset;

/**
 * Loads the image picked in the Creative Cloud files browser as a bitmap.
 */
public class AdobeAssetUtils {

    public interface OnBitmapHandler {
        void onBitmapArrived(Bitmap bitmap);

        void onBitmapError();
    }

    /**
     * Reads and decodes the selected file on a worker thread; the handler is called on that
     * thread. The bitmap is subsampled by the largest power of two that keeps it at least as large
     * as dims in both directions. Anything other than a decodable picked file is an error.
     */
    public static void processSelection(final AdobeSelection selection, final AdobeAssetImageDimensions dims, final OnBitmapHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (selection instanceof AdobeSelectionAsset
                            && ((AdobeSelectionAsset) selection).getSelectedItem() instanceof AdobeAssetFile) {
                        byte[] data = ((AdobeAssetFile) ((AdobeSelectionAsset) selection).getSelectedItem()).getData();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        int sampleSize = 1;
                        while (options.outWidth / (sampleSize * 2) >= dims.getWidth()
                                && options.outHeight / (sampleSize * 2) >= dims.getHeight()) {
                            sampleSize *= 2;
                        }
                        options = new BitmapFactory.Options();
                        options.inSampleSize = sampleSize;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    handler.onBitmapArrived(bitmap);
                } else {
                    handler.onBitmapError();
                }
            }
        }).start();
    }
}
