/*
 * Adapter over NewErrorBookMySbjMsgBean items with a single view type. onCreateViewHolders builds
 * a NewErrorBookHolder for each row, and that holder binds the count, the subject text and the
 * icon.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.NewErrorBookMySbjMsgBean;

public class NewErrorBookAdapter extends RecyclerArrayAdapter<NewErrorBookMySbjMsgBean> {

    public NewErrorBookAdapter(Context context) {
        super(context);
    }
    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new NewErrorBookHolder(parent);
    }
}
