package com.telreza.utils;

import org.devio.takephoto.app.TakePhotoActivity;

/**
 * Base activity for screens that take a photo with the system camera or pick from the gallery
 * through TakePhoto; results come back to takeSuccess / takeFail / takeCancel.
 */
public class TakePhotoSystemActivity extends TakePhotoActivity {

    /** Hook for subclasses that wire their click listeners here. */
    public void setListener() {
    }
}
