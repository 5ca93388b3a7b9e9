/*
 * Groups local assets under a folder name in a map keyed by asset id, so adding an asset whose id
 * is already present replaces the earlier one. The count mirrors the map size after every add and
 * remove. The recorded first-asset id is set by the first add to an empty folder. When that asset
 * is removed, the id moves to whichever key the map's iterator yields first. getFirstAsset and
 * getBitmapID always take the iterator's first entry, which need not be the recorded one.
 */
package com.adobe.creativeapps.colorapp.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CCLocalFolderAssetInfo{
    private int _count;
    private String _folderName;
    private String _firstAssetId = null;
    /**
     * HashMap iteration order is unspecified, so "first" below means whichever entry iteration
     * yields, not the one added first.
     */
    private HashMap<String, CCLocalAssetInfo> _listOfAssets;

    public CCLocalFolderAssetInfo(String folderName) {
        _folderName = folderName;
        _listOfAssets = new HashMap<String, CCLocalAssetInfo>();
        _firstAssetId = null;
        _count = 0;
    }

    public CCLocalAssetInfo getAsset(String assetID) {
        return _listOfAssets.get(assetID);
    }

    public void addAsset(CCLocalAssetInfo asset) {
        _listOfAssets.put(asset.getAssetId(), asset);
        // _count is the number of distinct ids: a repeated id replaces the stored asset.
        _count = _listOfAssets.size();
        if(_count == 1) {
            // The first asset added to an empty folder sets _firstAssetId.
            setFirstAssetID(asset.getAssetId());
        }

    }
    public CCLocalAssetInfo getFirstAsset() {
        if (_listOfAssets == null || _listOfAssets.size() == 0)
            return null;
        // Returns null for an empty folder.
        return _listOfAssets.entrySet().iterator().next().getValue();

    }
    private void setFirstAssetID(String id)
    {
        _firstAssetId = id;
    }

    private void setFirstAssetID()
    {
        if (_listOfAssets.size() > 0) {
            // If the folder is now empty, the id stays null, because removeAsset clears it before
            // calling this.
            _firstAssetId = _listOfAssets.entrySet().iterator().next().getKey();
        }
    }

    public String getFirstAssetID()
    {
        return _firstAssetId;
    }

    public String getFolderName() {
        return _folderName;
    }

    public boolean isAssetPresent(CCLocalAssetInfo asset) {
        return _listOfAssets.containsKey(asset.getAssetId());
    }

    public String getBitmapID() {
        // Returns null when empty. Emptiness is tested with the count, not the map, so the two
        // must stay in step.
        return _count > 0 ? _listOfAssets.entrySet().iterator().next().getKey() : null;
    }

    public void removeAsset(CCLocalAssetInfo asset) {
        // A null asset is ignored. Removing an id that is not present changes nothing, though the
        // count is set again.
        if (asset != null) {
            _listOfAssets.remove(asset.getAssetId());
            _count = _listOfAssets.size();
            // A removed first asset hands its place to one still in the folder, if any.
            if (asset.getAssetId().equals(_firstAssetId)) {
                _firstAssetId = null;
                setFirstAssetID();
            }
        }
    }

    public void changeFolderName(String newName) {
        _folderName = newName;
    }

    public List<CCLocalAssetInfo> getAssetList() {
        // Copies the values into a new list, so changing the list leaves the folder unchanged. The
        // order follows map iteration.
        ArrayList<CCLocalAssetInfo> listAssets = Collections.list(Collections.enumeration(_listOfAssets.values()));
        return listAssets;
    }

    public int getCount() {
        return _count;
    }

    @Override
    public String toString() {
        return _folderName;
    }
}
