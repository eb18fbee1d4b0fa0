/*
 * Renders one charge record: a name line made of a purchase-kind label plus the student's name,
 * the creation time as given, the amount shown as a spend, and a label for how it was paid.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.ChargeBean;

public class ChargeHolder extends BaseViewHolder<ChargeBean> {


    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_money;
    private TextView tv_type;

    public ChargeHolder(ViewGroup parent) {
        super(parent, R.layout.item_chaege);
        tv_name = $(R.id.tv_name);
        tv_date = $(R.id.tv_date);
        tv_money = $(R.id.tv_money);
        tv_type = $(R.id.tv_type);

    }


    @Override
    public void setData(ChargeBean data) {
        super.setData(data);
        // Type picks the label prefix: 0 printing top-up, 1 call top-up, 2 VIP activation, 3 video
        // top-up, 4 package top-up; e.g. type 2 for student X gives "VIP激活-X". Other types leave
        // the name line unchanged.
        if (data.getType() == 0) {
            tv_name.setText("充值(打印)-" + data.getStudentName());
        } else if (data.getType() == 1) {
            tv_name.setText("充值(通话)-" + data.getStudentName());
        } else if (data.getType() == 2) {
            tv_name.setText("VIP激活-" + data.getStudentName());
        } else if (data.getType() == 3) {
            tv_name.setText("充值(视频)-" + data.getStudentName());
        }else if (data.getType() == 4) {
            tv_name.setText("充值(套餐)-" + data.getStudentName());
        }
        tv_date.setText(data.getCreateTime());
        // The amount is shown with a leading minus and yuan sign, e.g. money 30 shows "-¥ 30".
        tv_money.setText("-¥ " + data.getMoney());
        // Ways 0 and 1 select the two payment-service labels and 2 shows the label for none; other
        // values keep the old text.
        if (data.getWay() == 0) {
            tv_type.setText("微信");
        } else if (data.getWay() == 1) {
            tv_type.setText("支付宝");
        } else if (data.getWay() == 2) {
            tv_type.setText("无");
        }
    }
}
