/*
 * Adapter for NewBookPeriodBean rows built by NewGradeHolder. It also stores a selected position
 * that callers set and read back.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.NewBookPeriodBean;

public class NewGradeAdapter extends RecyclerArrayAdapter<NewBookPeriodBean> {
    /**
     * Starts at -1, so no row counts as selected until setSelectedPosition is called.
     * NewGradeHolder styles rows from each bean's isChecked, not from this field.
     */
    private int position = -1;

    public NewGradeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new NewGradeHolder(parent);
    }

    public int getSelectedPosition( ) {
        return position;
    }

    public void setSelectedPosition(int position) {
        this.position = position;
    }
}
