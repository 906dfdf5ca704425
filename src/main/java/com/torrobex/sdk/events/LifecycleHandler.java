package com.torrobex.sdk.events;

import android.os.Bundle;
import android.os.Message;

import com.torrobex.sdk.ads.EventTracker;
import com.torrobex.sdk.ads.SdkEvent;
import com.torrobex.sdk.ads.TaskScheduler;
import com.torrobex.sdk.config.AssetConfig;
import com.torrobex.sdk.config.PlacementHierarchyConfig;
import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.config.ServingConfig;
import com.torrobex.sdk.model.LoadState;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.IoUtils;
import com.torrobex.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * The SDK check: fetches the serving config from the metadata url, then the UI resource pack and the
 * placement groups it names; for the ad preview (TASK_ADPREVIEW), the preview's ad list. Runs on the
 * scheduler's thread.
 */
public class LifecycleHandler implements TaskScheduler.MessageHandler {

    private TaskScheduler manager = null;

    public LifecycleHandler(TaskScheduler manager) {
        this.manager = manager;
    }

    @Override
    public void handle(Message msg) {
        Bundle bundle = msg.getData();
        // The type arrives as an ordinal of SdkEvent.EventType, so reordering the enum changes
        // what senders mean. An out-of-range value throws here.
        SdkEvent.EventType type = SdkEvent.EventType.values()[bundle.getInt("type")];
        switch (type) {
            case SDK_INIT:
                if (manager.getDebugConsole() != null) {
                    manager.getDebugConsole().connect();
                }
                break;
            case SDK_FINI:
                if (manager.getDebugConsole() != null) {
                    manager.getDebugConsole().disconnect();
                }
                break;
            case TASK_ADPREVIEW:
                preview();
                break;
            default:
                break;
        }
    }

    // the preview api answers an ad list (the ad list's layout) of the ads to preview: it stands for the ad list
    private void preview() {
        EventTracker tracker = EventTracker.getInstance(manager.getContext());
        try {
            String url = SdkConfig.adPreviewUrl + "/" + manager.getConfig().getDeviceId();
            manager.getConfig().saveAdList(new JSONObject(get(url)));
            tracker.setPreviewStatus(LoadState.COMPLETE_ADLIST);
        } catch (IOException e) {
            tracker.setPreviewStatus(LoadState.NETWORK_ERROR);
        } catch (Exception e) {
            tracker.setPreviewStatus(LoadState.ERROR);
        }
    }

    /**
     * Steps run in order and the first failure is logged and skips the rest. The serving config is
     * saved before the resources and placements it names are fetched.
     */
    public void init() {
        try {
            manager.getConfig().saveServingConfig(new JSONObject(get(SdkConfig.metadataUrl)));
            ServingConfig serving = manager.getConfig().getServingConfig();
            if (manager.getDebugConsole() != null) {
                manager.getDebugConsole().connect();
            }
            updateResources(serving.getAssetConfig());
            PlacementHierarchyConfig ph = serving.getPlacementHierarchy();
            if (ph != null && ph.getUrl() != null) {
                manager.getConfig().savePlacementConfig(new JSONObject(get(ph.getUrl())));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // the pack is a zip of the files ResourceLoader reads; fetched again when its updated_time changes
    private void updateResources(AssetConfig asset) throws Exception {
        if (asset == null || asset.getUrl() == null) {
            return;
        }
        // The stamp file holds the updated_time of the pack last unpacked. It is written only
        // after every entry is copied, so an interrupted update is fetched again on the next init.
        String stamp = CachePaths.getResourceDir() + ".updated";
        String updated = String.valueOf(asset.getUpdatedTime());
        if (updated.equals(IoUtils.read(stamp))) {
            return;
        }
        HttpURLConnection conn = open(asset.getUrl());
        ZipInputStream zip = new ZipInputStream(conn.getInputStream());
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // Only the entry's base name is kept: folders in the zip are flattened into the
            // resource dir, and entries sharing a name overwrite one another.
            File file = new File(CachePaths.getResourceDir(), new File(entry.getName()).getName());
            if (entry.isDirectory()) {
                continue;
            }
            FileOutputStream out = new FileOutputStream(file);
            // The copy stops at the end of the current zip entry, not at the end of the whole
            // stream.
            IoUtils.copy(zip, out);
            out.close();
        }
        zip.close();
        conn.disconnect();
        IoUtils.write(stamp, updated, false);
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = IoUtils.open(url);
        // A null connection becomes an exception so every caller takes its failure path.
        if (conn == null) {
            throw new Exception("HTTP error for " + url);
        }
        return conn;
    }

    private String get(String url) throws Exception {
        HttpURLConnection conn = open(url);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(in, out);
        in.close();
        conn.disconnect();
        // The response body is decoded as UTF-8.
        return out.toString("UTF-8");
    }
}
