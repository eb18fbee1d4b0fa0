// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): the crop screen's options.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

public class CropImageOptions {
    public Rect initialCropWindowRectangle;
    public int initialRotation = -1;
    public boolean noOutputImage;
    public Uri outputUri = Uri.EMPTY;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int rotationDegrees = 90;

    /**
     * Checks only the rotation; the library validates many more options.
     */
    public void validate() {
        if (rotationDegrees < 0 || rotationDegrees > 360) {
            throw new IllegalArgumentException("Cannot set rotation degrees value to a number < 0 or > 360");
        }
    }
}
