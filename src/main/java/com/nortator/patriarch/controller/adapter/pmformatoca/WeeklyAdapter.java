/*
 * Lists weekly items in a recycler list and passes a check listener to each WeeklyHolder it
 * creates.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.WeeklyBean;

public class WeeklyAdapter extends RecyclerArrayAdapter<WeeklyBean> {
    /**
     * Read only when a holder is created, so the listener must be set before rows are built;
     * holders made earlier keep the value they got, null if none was set.
     */
    WeeklyHolder.OnCheckListener onCheckListener=null;
    public void setOnCheckListener(WeeklyHolder.OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public WeeklyAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new WeeklyHolder(parent,onCheckListener);
    }
}
