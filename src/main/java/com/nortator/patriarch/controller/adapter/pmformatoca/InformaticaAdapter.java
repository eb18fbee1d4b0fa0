/*
 * Lists notice items in a recycler list; the isSystem flag given at construction is passed to
 * every InformaticaHolder and decides which of two arrangements of the same row layout is used.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.InformationBean;

public class InformaticaAdapter extends RecyclerArrayAdapter<InformationBean> {

    private boolean isSystem;
    public InformaticaAdapter(Context context, boolean isSystem) {
        super(context);
        this.isSystem = isSystem;
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new InformaticaHolder(parent,isSystem);
    }
}
