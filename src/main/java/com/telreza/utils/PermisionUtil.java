/*
 * Requests the external storage permissions at runtime from an Activity.
 */
package com.telreza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermisionUtil {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Asks for storage read/write access when it has not been granted yet.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only the write permission is checked, but read and write are requested together; the
        // answer arrives in the Activity's onRequestPermissionsResult with request code 1.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
