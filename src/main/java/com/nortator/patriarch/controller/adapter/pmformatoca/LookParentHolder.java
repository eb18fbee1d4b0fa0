/*
 * Shows one parent's name, nickname and mobile number in a row, copying each field straight into
 * its text view on every bind with no formatting.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.LookParentsBean;

public class LookParentHolder extends BaseViewHolder<LookParentsBean> {


    private TextView tv_name;
    private TextView tv_nick_name;
    private TextView tv_phone;

    public LookParentHolder(ViewGroup parent) {
        super(parent, R.layout.item_lookparent);
        tv_name = $(R.id.tv_name);
        tv_nick_name = $(R.id.tv_nick_name);
        tv_phone = $(R.id.tv_phone);
    }


    @Override
    public void setData(LookParentsBean data) {
        super.setData(data);
        tv_name.setText(data.getName());
        tv_nick_name.setText(data.getNickname());
        tv_phone.setText(data.getMobile());
    }
}
