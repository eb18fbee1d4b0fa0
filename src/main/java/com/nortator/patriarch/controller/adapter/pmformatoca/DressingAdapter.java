/*
 * Feeds selectable title items to a recycler list, making a DressingHolder for each row; the
 * viewType argument is not used because every row has the same layout.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.DressingBean;

public class DressingAdapter extends RecyclerArrayAdapter<DressingBean> {
    public DressingAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new DressingHolder(parent);
    }
}
