package com.telreza.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * Size of the file in bytes (0 when it does not exist).
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * Size of the file as text, e.g. "512B", "12.30KB", "1.05MB".
     */
    public static String getFileSizeNew(File file) {
        return formatSize(file.length());
    }

    /**
     * Size of a file, or of a folder with everything in it, in the unit sizeType names:
     * 1 B, 2 KB, 3 MB, 4 GB.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        return sizeOf(new File(filePath)) / Math.pow(1024, sizeType - 1);
    }

    static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }
}
