/*
 * Adapter for NewErrorBookDjbListBean rows, each built as a NewRecordHolder. That holder formats
 * the upload date and counts and stripes alternate rows.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.NewErrorBookDjbListBean;

public class NewRecordAdapter extends RecyclerArrayAdapter<NewErrorBookDjbListBean> {

    public NewRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new NewRecordHolder(parent);
    }
}
