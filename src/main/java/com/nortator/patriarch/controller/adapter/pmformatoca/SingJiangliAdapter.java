/*
 * Lists sign-in reward tiers in a recycler list, creating a SingJiangliHolder for each row; there
 * is one row type, so viewType is not consulted.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.MySingBean;

public class SingJiangliAdapter extends RecyclerArrayAdapter<MySingBean.ActivityListBean> {
    public SingJiangliAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new SingJiangliHolder(parent);
    }
}
