/*
 * Indexes local assets by folder name and also adds every asset to a combined "All Images" folder
 * kept outside the named-folder map. addAssetToFolder creates a folder on first use, then adds the
 * asset to it and to the combined folder. allFolderNames rebuilds the name list with the combined
 * folder last and records its index. getFolder by index reads that list, so allFolderNames must
 * run first and again after folders change.
 */
package com.adobe.creativeapps.colorapp.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CCLocalFolderAssetListModel {

    /**
     * Position of "All Images" in allFoldersList. It stays 0 until allFolderNames runs.
     */
    private int _allImagesindex;
    private HashMap<String, CCLocalFolderAssetInfo> _mapNameFolder = new HashMap<String, CCLocalFolderAssetInfo>();
    private CCLocalFolderAssetInfo _allAssetFolder = new CCLocalFolderAssetInfo("All Images");
    private HashMap<String, CCLocalAssetInfo> _mapAssetIDAsset;

    private List<String> allFoldersList = new ArrayList<String>();

    public CCLocalFolderAssetListModel() {
    }


    public int getSize() {
        // Counts named folders only and leaves out the combined folder.
        return _mapNameFolder.size();
    }

    public CCLocalAssetInfo findAsset(String assetID) {
        // Searches only the combined folder, which holds every added asset.
        return _allAssetFolder.getAsset(assetID);
    }

    public CCLocalFolderAssetInfo getFolder(String name) {
        // The name "All Images" always gives the combined folder. Any other name goes to the map,
        // and an unknown name gives null.
        return name.equals("All Images")? _allAssetFolder : _mapNameFolder.get(name);
    }

    private CCLocalFolderAssetInfo addFolder(String name) {
        CCLocalFolderAssetInfo folderAsset = new CCLocalFolderAssetInfo(name);
        _mapNameFolder.put(name, folderAsset);
        return folderAsset;
    }

    public void addAssetToFolder(String folderName, CCLocalAssetInfo asset) {
        CCLocalFolderAssetInfo folder;
        folder = _mapNameFolder.get(folderName);
        if (folder == null) {
            folder = addFolder(folderName);
        }
        folder.addAsset(asset);
        // The combined folder is keyed by asset id too, so an asset added to two folders appears
        // once there.
        _allAssetFolder.addAsset(asset);
    }


    public boolean removeAssetFromFolder(CCLocalAssetInfo asset, String folderName) {
        // Removes the asset from the named folder only. It stays in the combined folder unless
        // "All Images" is the folder named. The method returns false only for an unknown name.
        CCLocalFolderAssetInfo folder = getFolder(folderName);
        if (folder == null) {
            return false;
        }
        folder.removeAsset(asset);
        return true;
    }

    public CCLocalFolderAssetInfo getFolder(int index) {
        CCLocalFolderAssetInfo folder;
        // With folders A and B the list is A, B, All Images, with A and B in map order. Index 2
        // gives the combined folder, and 0 or 1 is looked up by name. An index outside the list
        // throws.
        if(index == _allImagesindex) {
            folder = _allAssetFolder;
        } else {
            String folderName = allFoldersList.get(index);
            folder = getFolder(folderName);
        }
        return folder;
    }

    public List<String> allFolderNames() {
        // The same list object is cleared, refilled and returned each call, so a caller still
        // holding it sees it change.
        allFoldersList.clear();
        Set<String> setOfFolders = _mapNameFolder.keySet();
        allFoldersList.addAll(setOfFolders);
        allFoldersList.add("All Images");
        _allImagesindex = allFoldersList.indexOf("All Images");

        return allFoldersList;

    }

    public List<CCLocalFolderAssetInfo> getFolderList() {
        List<CCLocalFolderAssetInfo> folderList = new ArrayList<CCLocalFolderAssetInfo>();
        folderList.addAll(_mapNameFolder.values());
        // Builds a fresh list each call, with named folders in map order and the combined folder
        // last.
        folderList.add(_allAssetFolder);
        return folderList;
    }


}
