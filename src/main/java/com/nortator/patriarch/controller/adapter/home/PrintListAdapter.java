/*
 * Adapter for PrintListBean rows that keeps a ClickItemButton callback and hands it to each
 * PrintListHolder it creates.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.PrintListBean;

public class PrintListAdapter extends RecyclerArrayAdapter<PrintListBean> {
    /**
     * Each holder copies this value when it is constructed. setClickItemButton therefore has to be
     * called before rows are created for the callback to reach them, and holders that already
     * exist keep the old value.
     */
    PrintListHolder.ClickItemButton clickItemButton;


    public void setClickItemButton(PrintListHolder.ClickItemButton clickItemButton) {
        this.clickItemButton = clickItemButton;
    }

    public PrintListAdapter(Context context) {
        super(context);
    }
    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new PrintListHolder(parent, clickItemButton);
    }
}
