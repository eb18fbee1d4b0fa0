package com.telreza.utils;

import android.content.Context;

import java.io.File;

/**
 * Measures and clears the app's cache folders (internal and external).
 */
public class CleanMessageUtil {

    public static String getTotalCacheSize(Context context) {
        long size = FileSizeUtil.sizeOf(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            size += FileSizeUtil.sizeOf(external);
        }
        return FileSizeUtil.formatSize(size);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir().getPath());
        File external = context.getExternalCacheDir();
        if (external != null) {
            delete(external.getPath());
        }
    }

    /**
     * Deletes the file, or the folder with everything in it. True when nothing is left.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        return file.delete() || !file.exists();
    }
}
