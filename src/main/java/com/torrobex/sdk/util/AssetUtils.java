package com.torrobex.sdk.util;

import com.torrobex.sdk.model.ADProfile;

import java.io.File;

public class AssetUtils {

    public enum AssetState {
        MISSING,
        DOWNLOADED
    }

    // an asset is downloaded once its file stands in the cache dir under its file name
    public static AssetState getAssetState(ADProfile.Asset asset) {
        if (asset.getType() == ADProfile.Asset.AssetType.TEXT) {
            return AssetState.DOWNLOADED;
        }
        File file = new File(CachePaths.getCacheDir() + asset.getFileName());
        return file.isFile() ? AssetState.DOWNLOADED : AssetState.MISSING;
    }

    public static boolean isDownloaded(ADProfile.AssetSet assets) {
        for (ADProfile.AssetSlot slot : assets.getSlots()) {
            if (getAssetState(assets.getAsset(slot)) != AssetState.DOWNLOADED) {
                return false;
            }
        }
        return true;
    }
}
