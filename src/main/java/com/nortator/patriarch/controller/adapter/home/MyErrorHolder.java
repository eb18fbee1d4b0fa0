/*
 * Binds one MyErrorBean into an item_myerror row, putting its day time in tv_date and its day
 * count, after a fixed label, in tv_type.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.MyErrorBean;

public class MyErrorHolder extends BaseViewHolder<MyErrorBean> {
    private TextView tv_date;
    private TextView tv_type;

    public MyErrorHolder(ViewGroup parent) {
        super(parent, R.layout.item_myerror);
        tv_date = $(R.id.tv_date);
        tv_type = $(R.id.tv_type);
    }


    @Override
    public void setData(MyErrorBean data) {
        super.setData(data);
        tv_date.setText(data.getDayTime());
        // String.valueOf turns the numeric count into text, so a count of 3 shows as the label
        // followed by 3.
        tv_type.setText("错题数："+String.valueOf(data.getDayNum()));
    }
}
