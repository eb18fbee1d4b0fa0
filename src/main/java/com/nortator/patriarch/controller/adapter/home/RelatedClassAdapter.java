/*
 * Adapter for NewClassListBean rows, each built as a RelatedClassHolder. The holder's constructor
 * is package-private, so this adapter can create it from within the same package.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.NewClassListBean;

public class RelatedClassAdapter extends RecyclerArrayAdapter<NewClassListBean> {

    public RelatedClassAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new RelatedClassHolder(parent);
    }
}
