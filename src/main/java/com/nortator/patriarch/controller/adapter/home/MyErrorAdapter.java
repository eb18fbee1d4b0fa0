/*
 * Recycler adapter for MyErrorBean items in which every row, whatever its view type, is a new
 * MyErrorHolder built from the parent.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.MyErrorBean;

public class MyErrorAdapter extends RecyclerArrayAdapter<MyErrorBean> {


    public MyErrorAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new MyErrorHolder(parent);
    }
    
}
