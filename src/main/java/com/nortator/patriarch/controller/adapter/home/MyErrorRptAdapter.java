/*
 * Adapter for MyErrorBean lists that builds every row as a MyErrorRptHolder. Those rows show each
 * bean's creation time and total count, not the day time and day count that MyErrorHolder reads.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.MyErrorBean;

public class MyErrorRptAdapter extends RecyclerArrayAdapter<MyErrorBean> {

    public MyErrorRptAdapter(Context context) {
        super(context);
    }
    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new MyErrorRptHolder(parent);
    }
}
