/*
 * Binds a MyErrorBean into the same item_myerror layout that MyErrorHolder uses, but fills it from
 * getCreateTime and getTotalNum instead.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.MyErrorBean;

public class MyErrorRptHolder extends BaseViewHolder<MyErrorBean> {
    private TextView tv_date;
    private TextView tv_type;

    public MyErrorRptHolder(ViewGroup parent) {
        super(parent, R.layout.item_myerror);
        tv_date = $(R.id.tv_date);
        tv_type = $(R.id.tv_type);
    }


    @Override
    public void setData(MyErrorBean data) {
        super.setData(data);
        tv_date.setText(data.getCreateTime());
        // The total is converted with String.valueOf and placed after a fixed label, so a total of
        // 5 shows as the label followed by 5.
        tv_type.setText("识别错题数："+String.valueOf(data.getTotalNum()));
    }
}
