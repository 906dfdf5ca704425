package com.torrobex.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the SDK under the app's files dir: creatives and the UI resource pack.
 */
public class CachePaths {

    private static final long MAX_STORAGE = 314572800L;
    private static String rootPath = null;

    public static void init(Context context) {
        rootPath = new File(context.getFilesDir(), "torrobex").getAbsolutePath() + "/";
        new File(getCacheDir()).mkdirs();
        new File(getResourceDir()).mkdirs();
    }

    // creatives, each under its file name, beside <adid>.time
    public static String getCacheDir() {
        return rootPath + "cache/";
    }

    // the UI resource pack
    public static String getResourceDir() {
        return rootPath + "res/";
    }

    public static long getMaxStorage() {
        return MAX_STORAGE;
    }

    public static long getFolderSize(String path) {
        long size = 0;
        File[] files = new File(path).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            size += files[i].isDirectory() ? getFolderSize(files[i].getPath()) : files[i].length();
        }
        return size;
    }

    public static boolean isStorageAvailable() {
        return rootPath != null && new File(rootPath).canWrite();
    }
}
