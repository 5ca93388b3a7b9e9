/*
 * Holds one local media item: its id as text, media type, file path, duration in seconds,
 * orientation and a selection flag. Image width and height are read lazily from the file's EXIF
 * tags on first request and kept in fields. Two items count as the same asset when their ids
 * match, ignoring case.
 */
package com.adobe.creativeapps.colorapp.model;

import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.IOException;

public class CCLocalAssetInfo {
    private String mAssetId;
    private int mMediaType;
    private String mLocalPath;
    private double mVideoDuration;
    private boolean selected;
    private int mOrientation;
    /**
     * Zero means not yet read. A file that lacks the tag stays at zero and is read again on every
     * later call.
     */
    private int _width = 0, _height = 0;

    public CCLocalAssetInfo(int assetId, int mediaType, String localPath, long videoDuration, int orientation, boolean isSelected) {
        mAssetId = String.valueOf(assetId);
        mMediaType = mediaType;
        mLocalPath = localPath;
        // In seconds, fractions kept: 2500 becomes 2.5.
        mVideoDuration = videoDuration / 1000.0;
        selected = isSelected;
        mOrientation = orientation;
    }

    public boolean isEqualToAsset(CCLocalAssetInfo otherAsset) {
        // Returns false instead of throwing when the other asset is null.
        return mAssetId != null && otherAsset != null && mAssetId.equalsIgnoreCase(otherAsset.mAssetId);
    }

    public int getImageHeight() {
        if (_height != 0)
            return _height;
        // A read error is ignored and gives 0, the same as a missing tag.
        try {
            ExifInterface exifInterface = new ExifInterface(getAssetPath());
            _height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        } catch (IOException e) {
        }
        return _height;

    }

    public int getImageWidth() {
        if (_width != 0)
            return _width;
        try {
            ExifInterface exifInterface = new ExifInterface(getAssetPath());
            _width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        } catch (IOException e) {
            }
        return _width;
    }

    public String getAssetId() {
        return mAssetId;
    }

    public void setSelected() {
        selected = true;
    }

    public void setUnselected() {
        selected = false;
    }

    /**
     * The primitive flag is autoboxed, so the result is never null.
     */
    public Boolean isSelected() {
        return selected;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public Boolean isVideo() {
        // Any media type other than image counts as video here.
        return mMediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? false : true;
    }

    public String getAssetPath() {
        return mLocalPath;
    }

    public double getVideoDisplayDuration() {
        return mVideoDuration;
    }
}
