package com.telreza.view.custom.controls.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps items apart: half the space (px) on every side of each item, so neighbours are a full
 * space apart.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int half;

    public SpaceDecoration(int space) {
        half = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
