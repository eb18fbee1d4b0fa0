package com.telreza.view.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide: plain, at a given size, with rounded corners or as a circle, with
 * a placeholder while loading and an image shown on failure.
 */
public class GlideUtils {

    public static void display(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    public static void display(Context context, ImageView view, String url, int loadingRes, int errorRes) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(loadingRes).error(errorRes)).into(view);
    }

    /** Loads the image scaled to fit a square of width px. */
    public static void display(Context context, String url, ImageView view, int width) {
        Glide.with(context).load(url).apply(new RequestOptions().override(width)).into(view);
    }

    /** Rounded corners of radius px. */
    public static void displayRound(Context context, ImageView view, String url, int loadingRes, int errorRes, int radius) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(loadingRes).error(errorRes)
                .transforms(new CenterCrop(), new RoundedCorners(radius))).into(view);
    }

    public static void displayCircle(Context context, ImageView view, String url, int loadingRes, int errorRes) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(loadingRes).error(errorRes).circleCrop()).into(view);
    }
}
