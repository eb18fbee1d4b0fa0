/*
 * Supplies attendance records to a recycler list and builds each row with TurnWorkHolder, handing
 * it the display mode chosen at construction; mode 1 shows temperature results, any other value
 * shows card entry and exit.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.TurnWorkBean;

public class TurnWorkAdapter extends RecyclerArrayAdapter<TurnWorkBean.StudentAttendsBean> {


    private int type;

    public TurnWorkAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new TurnWorkHolder(parent, type);
    }
}
