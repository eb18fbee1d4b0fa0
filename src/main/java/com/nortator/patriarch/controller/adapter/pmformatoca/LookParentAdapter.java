/*
 * Lists parent contacts in a recycler list, building a LookParentHolder for each row; viewType is
 * ignored since every row shares one layout.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.LookParentsBean;

public class LookParentAdapter extends RecyclerArrayAdapter<LookParentsBean> {

    public LookParentAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new LookParentHolder(parent);
    }
}
