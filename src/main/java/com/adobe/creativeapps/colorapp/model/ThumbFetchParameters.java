/*
 * Mutable pair of an asset id and a list position. AssetRequestCache builds one for each thumbnail
 * fetch it starts and passes it as the task's argument.
 */
package com.adobe.creativeapps.colorapp.model;

public class ThumbFetchParameters{
    private String _assetId;
    private int _position;

    public ThumbFetchParameters(String id, int position) {
        _assetId = id;
        _position = position;
    }

    public String getAssetID()
    {
        return _assetId;
    }
    public int getPosition()
    {
        return _position;
    }

    public void setAssetId(String newAssetID)
    {
        _assetId = newAssetID;
    }
    public void setPosition(int position)
    {
        _position = position;
    }

}
