/*
 * Shows one sign-in reward tier: the run of consecutive sign-in days and the printing paper it
 * awards.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.MySingBean;

public class SingJiangliHolder extends BaseViewHolder<MySingBean.ActivityListBean> {


    private TextView tv_name;
    private TextView tv_value;

    public SingJiangliHolder(ViewGroup parent) {
        super(parent, R.layout.item_singjiangli);
        tv_name = $(R.id.tv_name);
        tv_value = $(R.id.tv_value);
    }

    @Override
    public void setData(MySingBean.ActivityListBean data) {
        super.setData(data);
        // E.g. signDay 7 and rewardPrintNum 2 give "连续签到7" and "+2打印纸".
        tv_name.setText("连续签到" + data.getSignDay());
        tv_value.setText("+" + data.getRewardPrintNum() + "打印纸");
    }
}
