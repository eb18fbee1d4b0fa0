/*
 * Shows one item's title, colored blue when the item is checked and grey otherwise; setting the
 * color in both branches keeps a reused row from keeping a previous item's highlight.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.DressingBean;

public class DressingHolder extends BaseViewHolder<DressingBean> {

    private TextView tvTitle;
    public DressingHolder(ViewGroup parent) {
        super(parent, R.layout.item_dressing);
        tvTitle = $(R.id.tv_title);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void setData(DressingBean data) {
        super.setData(data);
        if(data.isCheck()){
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.new_blue));
        }else{
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.color_grey_999999));
        }
        tvTitle.setText(data.getTitle());
    }
}
