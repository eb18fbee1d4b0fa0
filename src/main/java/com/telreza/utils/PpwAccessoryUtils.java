/*
 * Shows a popup at the bottom of the anchor's window offering the camera or the photo album, and
 * passes the choice on to the listener.
 */
package com.telreza.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telreza.view.custom.SelectPhotoWindow;
import com.telreza.vschoolpatriarch.R;

/**
 * Bottom popup choosing where a photo comes from: camera, album, or cancel.
 */
public class PpwAccessoryUtils {

    public interface OnAccessoryClickListener {
        void onPhotoClick();

        void onCameraClick();
    }

    public static void showPpWin(Context context, View anchor, final OnAccessoryClickListener listener) {
        final SelectPhotoWindow window = new SelectPhotoWindow(context);
        View view = window.getContentView();
        // The popup's layout views are reused under other ids and get their labels here: tv_chakan
        // becomes the camera item and dayin the album item.
        TextView camera = view.findViewById(R.id.tv_chakan);
        TextView album = view.findViewById(R.id.dayin);
        camera.setText("拍照");
        album.setText("从相册选择");
        // Each choice closes the popup before calling the listener, so the popup is already gone
        // while the listener runs.
        camera.setOnClickListener(v -> {
            window.dismiss();
            listener.onCameraClick();
        });
        album.setOnClickListener(v -> {
            window.dismiss();
            listener.onPhotoClick();
        });
        // The back item only closes the popup; the listener is not told of a cancel.
        view.findViewById(R.id.back).setOnClickListener(v -> window.dismiss());
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
