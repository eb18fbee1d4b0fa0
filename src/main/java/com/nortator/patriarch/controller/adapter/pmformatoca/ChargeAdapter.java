/*
 * Lists charge and payment records in a recycler list, creating a ChargeHolder for every row;
 * there is a single view type, so viewType is ignored.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.ChargeBean;

public class ChargeAdapter extends RecyclerArrayAdapter<ChargeBean> {
    public ChargeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new ChargeHolder(parent);
    }
}
