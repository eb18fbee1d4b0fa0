/*
 * Reads a whole asset file into a String.
 */
package com.telreza.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * Reads a file under assets/ as UTF-8 text. Gives "" when it cannot be read.
     */
    public static String getFromAssets(Context context, String fileName) {
        // try-with-resources closes the stream on every path.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads stays intact.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
