/*
 * Opens a full-screen popup that shows one image in a zoomable PhotoView, loaded either from the
 * web or from a local file.
 */
package com.telreza.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.telreza.view.utils.GlideUtils;
import com.telreza.vschoolpatriarch.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LookBigImgUtils {

    /**
     * Shows the image full screen on black, zoomable; a tap on it closes it. type 1: url is a web
     * address, otherwise a local file path. The context must be an Activity.
     */
    public static void showBigImg(Context context, String url, int type) {
        View view = View.inflate(context, R.layout.popup_default, null);
        PhotoView photoView = view.findViewById(R.id.photoView);
        if (type == 1) {
            GlideUtils.display(context, photoView, url);
        } else {
            // Any type other than 1 is taken as a file path, and Glide loads that File directly.
            Glide.with(context).load(new File(url)).into(photoView);
        }
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // The system bars are hidden through the popup's own content view, so the image can cover
        // the whole screen.
        AppStyleUtils.getInstance().hideSystemUI(view);
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                popupWindow.dismiss();
            }
        });
        // The cast throws ClassCastException for a context that is not an Activity, after the
        // image load has already started.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
