package com.telreza.view.custom.controls.easyrecyclerview.menger;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Layout managers for the lists: a vertical list, or a grid of spanCount columns.
 */
public class RecyclerViewManger {

    public static RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public static RecyclerView.LayoutManager getLayoutManager(Context context, int spanCount) {
        return new GridLayoutManager(context, spanCount);
    }
}
