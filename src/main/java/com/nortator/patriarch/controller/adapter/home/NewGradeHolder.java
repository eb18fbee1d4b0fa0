/*
 * Renders one NewBookPeriodBean as a tag chip: the text comes from getName, and the selected or
 * unselected look follows isChecked.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.NewBookPeriodBean;

public class NewGradeHolder extends BaseViewHolder<NewBookPeriodBean> {
    private TextView tv_tag_name;

    public NewGradeHolder(ViewGroup parent) {
        super(parent, R.layout.item_error_tag);
        tv_tag_name = $(R.id.tv_tag_name);
    }

    @Override
    public void setData(NewBookPeriodBean data) {
        super.setData(data);
        tv_tag_name.setText(data.getName());
        // Both branches set the text color and the background together. A recycled view that
        // showed a checked bean is therefore fully reset when it is rebound to an unchecked one.
        if (data.isChecked()) {
            tv_tag_name.setTextColor(getContext().getResources().getColor(com.netease.nim.avchatkit.R.color.white));
            tv_tag_name.setBackgroundResource(R.drawable.bg_tag_selected);
        } else {
            tv_tag_name.setTextColor(getContext().getResources().getColor(R.color.grey));
            tv_tag_name.setBackgroundResource(R.drawable.bg_tag_un_selected);
        }
    }
}
