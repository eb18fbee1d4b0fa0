package com.telreza.camare;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saving camera pictures into the gallery, and turning them upright.
 */
public class CamareUtils {

    /** The camera folder pictures are saved in. */
    public static final String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";

    /** @return source turned clockwise by orientation degrees (source itself when 0). */
    public static Bitmap rotateBitmap(int orientation, Bitmap source) {
        if (orientation % 360 == 0 || source == null) return source;
        Matrix m = new Matrix();
        m.postRotate(orientation);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /**
     * Saves the picture as directory/filename in the media store: the bitmap as JPEG, else the
     * jpeg bytes as they are. From Android 10 the store writes the file itself.
     *
     * @return the new media store entry (the file itself when the store refuses it), or null when
     * the picture could not be written
     */
    public static Uri insertImage(ContentResolver cr, String title, long dateTaken, String directory,
                                  String filename, Bitmap source, byte[] jpegData) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= 29) {
            String root = Environment.getExternalStorageDirectory().getPath() + "/";
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    directory.startsWith(root) ? directory.substring(root.length()) : Environment.DIRECTORY_DCIM);
            try {
                Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    write(cr.openOutputStream(uri), source, jpegData);
                    return uri;
                }
            } catch (Exception e) {
                // Falls back to writing the file below.
                e.printStackTrace();
            }
        }
        try {
            File file = new File(directory, filename);
            file.getParentFile().mkdirs();
            write(new FileOutputStream(file), source, jpegData);
            Uri uri = null;
            if (Build.VERSION.SDK_INT < 29) {
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return uri != null ? uri : Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void write(OutputStream out, Bitmap source, byte[] jpegData) throws IOException {
        try {
            if (source != null) {
                source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(jpegData);
            }
        } finally {
            out.close();
        }
    }
}
