/*
 * Two static helpers for picked files: an extension check against the print list, and getPath,
 * which resolves a Uri to a file path by scheme and document authority. Most routes in getPath end
 * in a query of the MediaStore DATA column through getDataColumn.
 */
package com.telreza.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    /** Extensions the print service takes (pictures, Word, Excel, PowerPoint, PDF). */
    private static final List<String> PRINT_TYPES = Arrays.asList(
            "jpg", "jpeg", "png", "bmp", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf");

    public static boolean canAddprint(File file) {
        String name = file.getName();
        // Takes the text after the last dot and lower-cases it: "Report.PDF" matches "pdf". With
        // no dot, lastIndexOf gives -1, so the whole name is compared.
        return PRINT_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    /**
     * File system path behind a file:// or content:// uri (media, downloads and external storage
     * documents included), or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest", for example "image:42", and are split on the
            // colon.
            String[] split = id.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps to a path; other volumes return null.
                    return "primary".equalsIgnoreCase(split[0])
                            ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    // The downloads id is parsed as a number; a non-numeric id throws
                    // NumberFormatException to the caller.
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                case "com.android.providers.media.documents":
                    // "image" and "video" select their tables and anything else falls back to
                    // audio; the row is then found by _id.
                    Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        // Other content uris are queried directly for their DATA column.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        // try-with-resources closes the cursor. A failed query or an empty result gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
